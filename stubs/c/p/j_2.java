// Stand-in for androidx.lifecycle.LifecycleOwner (obfuscated): the owner handed to generated adapters.
package c.p;

public interface j_2 {
}
