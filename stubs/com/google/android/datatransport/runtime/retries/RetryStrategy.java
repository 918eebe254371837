// Stand-in for datatransport's RetryStrategy; VpnUtils.retry follows redirects itself and calls none of it.
package com.google.android.datatransport.runtime.retries;

public interface RetryStrategy<TInput, TResult> {
}
