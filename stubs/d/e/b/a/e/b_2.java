// Stand-in for datatransport's Function (obfuscated d.e.b.a.e.b_2): the call that VpnUtils.retry repeats.
package d.e.b.a.e;

public interface b_2<TInput, TResult, TException extends Throwable> {
    TResult a(TInput input) throws TException;
}
