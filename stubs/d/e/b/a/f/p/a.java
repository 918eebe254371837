// Stand-in for datatransport's RetryStrategy (obfuscated d.e.b.a.f.p.a); VpnUtils.retry follows redirects itself and calls none of it.
package d.e.b.a.f.p;

public interface a<TInput, TResult> {
}
