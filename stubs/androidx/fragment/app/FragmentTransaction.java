// Stand-in for androidx.fragment.app.FragmentTransaction: collects add/replace operations until commit.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentTransaction {
    static final int OP_REPLACE = 2;

    static final class Op {
        final int containerId;
        final Fragment fragment;
        final int cmd;

        Op(int containerId, Fragment fragment, int cmd) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.cmd = cmd;
        }
    }

    final List<Op> ops = new ArrayList<>();

    /** Adds (1) or replaces (2) the fragment in the container. Tags are not kept: no caller looks one up. */
    void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        ops.add(new Op(containerViewId, fragment, opcmd));
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        // A zero container id is accepted here; AndroidX's replace throws IllegalArgumentException
        // for it.
        doAddOp(containerViewId, fragment, tag, OP_REPLACE);
        return this;
    }

    public abstract int commit();
}
