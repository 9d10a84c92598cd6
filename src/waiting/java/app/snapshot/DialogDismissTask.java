package app.snapshot;

/**
 * Both modes do the same work: dismiss the fragment's progress dialog if one exists, and do
 * nothing when it is null.
 */
public final class DialogDismissTask implements Runnable {
    public final int mode;
    public final SnapshotFragment fragment;

    public DialogDismissTask(SnapshotFragment snapshotFragment, int i) {
        this.mode = i;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            SnapshotFragment snapshotFragment = this.fragment;
            ee.h_2.f(snapshotFragment, "this$0");
            androidx.appcompat.app.n_2 dialog = snapshotFragment.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            androidx.appcompat.app.n_2 dialog2 = this.fragment.progressDialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
        }
    }
}
