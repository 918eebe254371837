// Stand-in for androidx.fragment.app.FragmentTransaction (obfuscated): collects add/replace operations until commit.
package c.n.d;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class u {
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

    /** doAddOp: adds (1) or replaces (2) the fragment in the container. Tags are not kept: no caller looks one up. */
    public void g(int containerViewId, Fragment fragment, String tag, int opcmd) {
        ops.add(new Op(containerViewId, fragment, opcmd));
    }

    /** commit(). */
    public abstract int c();
}
