// Stand-in for datatransport's Function: the call that VpnUtils.retry repeats.
package com.google.android.datatransport.runtime.retries;

public interface Function<TInput, TResult, TException extends Throwable> {
    TResult apply(TInput input) throws TException;
}
