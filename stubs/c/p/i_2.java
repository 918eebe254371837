// Stand-in for androidx.lifecycle.LifecycleObserver (obfuscated): marker for lifecycle observers.
package c.p;

public interface i_2 {
}
