/*
 * Dismisses the fragment's progressDialog when run and does nothing if none is set; both mode
 * branches reach the same dismissal, and the nonzero one only adds a null check on the fragment.
 */
package app.snapshot;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissTask implements Runnable {
    public final int mode;
    public final SnapshotFragment fragment;

    public DialogDismissTask(SnapshotFragment snapshotFragment, int mode) {
        this.mode = mode;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            SnapshotFragment snapshotFragment = this.fragment;
            Intrinsics.checkNotNullParameter(snapshotFragment, "this$0");
            // The dialog is read when the task runs, not when it is built, so whichever dialog is
            // set at that moment is dismissed.
            AlertDialog dialog = snapshotFragment.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            AlertDialog dialog2 = this.fragment.progressDialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
        }
    }
}
