// Stand-in for androidx.lifecycle.Lifecycle (obfuscated): a lifecycle that observers join; only ON_START is used.
package c.p;

public abstract class f_2 {
    /** Lifecycle.Event. */
    public enum a {
        ON_START
    }

    /** addObserver. */
    public abstract void a(i_2 observer);
}
