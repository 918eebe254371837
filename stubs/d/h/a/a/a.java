// Stand-in for an unidentified library call (obfuscated d.h.a.a.a.a()) at the start of ConnectionStats.uploadConnections; it does nothing.
package d.h.a.a;

public class a {
    public static void a() {
    }
}
