// Stand-in for androidx.collection.ArraySet (obfuscated): a Set with an initial capacity.
package c.f;

import java.util.HashSet;

public class c_2<E> extends HashSet<E> {
    public c_2(int capacity) {
        super(capacity);
    }
}
