// Stand-in for androidx.fragment.app.BackStackRecord (obfuscated): the transaction that hands itself to its manager on commit.
package c.n.d;

public class a extends u {
    private final n manager;

    public a(n manager) {
        this.manager = manager;
    }

    @Override
    public int c() {
        manager.enqueue(this);
        // No back stack is kept, so there is no back-stack id.
        return -1;
    }
}
