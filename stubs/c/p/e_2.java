// Stand-in for androidx.lifecycle.GeneratedAdapter (obfuscated): what a <Observer>_LifecycleAdapter implements.
package c.p;

public interface e_2 {
    /** callMethods. */
    void a(j_2 owner, f_2.a event, boolean onAny, n logger);
}
