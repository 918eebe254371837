// Stand-in for androidx.lifecycle.MethodCallsLogger (obfuscated): lets each method run once per call type within one dispatch.
package c.p;

import java.util.HashMap;
import java.util.Map;

public class n {
    private final Map<String, Integer> calledMethods = new HashMap<>();

    /** approveCall: true the first time the name is seen with this call type. */
    public boolean a(String name, int type) {
        Integer mask = calledMethods.get(name);
        int was = mask != null ? mask : 0;
        calledMethods.put(name, was | type);
        return (was & type) == 0;
    }
}
