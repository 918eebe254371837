// Stand-in for androidx.fragment.app.BackStackRecord: the transaction that hands itself to its manager on commit.
package androidx.fragment.app;

final class BackStackRecord extends FragmentTransaction {
    private final FragmentManager manager;

    BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public int commit() {
        // A second commit just enqueues again; AndroidX throws IllegalStateException.
        manager.enqueue(this);
        // No back stack is kept, so there is no back-stack id.
        return -1;
    }
}
