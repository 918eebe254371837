/*
 * Rewrites a throwable's stack trace in place and returns that same object with its own type, so
 * the call can sit directly in a throw statement.
 */
package app.error;

import java.util.Arrays;

/**
 * Cleans a throwable before the caller throws it.
 */
public class ErrorReporter {

    /**
     * Drops the leading stack frames that belong to this class, so the trace starts at the
     * caller. Returns t.
     */
    public static <T extends Throwable> T trimStackTrace(T t) {
        StackTraceElement[] trace = t.getStackTrace();
        int first = 0;
        // Stops at the first frame of another class, so frames of this class deeper down stay; if
        // every frame matches, the trace becomes empty.
        while (first < trace.length && ErrorReporter.class.getName().equals(trace[first].getClassName())) {
            first++;
        }
        t.setStackTrace(Arrays.copyOfRange(trace, first, trace.length));
        return t;
    }
}
