/*
 * Reacts to each Rx stream item by updating a SnapshotView, with the mode chosen at construction
 * deciding what is shown. Mode 0 marks the view refreshing and shows loading, mode 3 enables the
 * view and shows loading, and modes 1, 2 and any other value show the spinner. Each item is cast
 * to the type its mode expects but its value is not used, so an item of another type throws
 * ClassCastException before the view changes.
 */
package app.snapshot;

import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection;

import io.reactivex.functions.Consumer;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ResultCallback implements Consumer<Object> {
    public final int mode;
    public final SnapshotPresenter.SnapshotView view;

    public ResultCallback(SnapshotPresenter.SnapshotView snapshotView, int mode) {
        this.mode = mode;
        this.view = snapshotView;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                SnapshotPresenter.SnapshotView snapshotView = this.view;
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(snapshotView, "$view");
                // Refreshing is turned on before the loading state is shown.
                snapshotView.setRefreshing(true);
                snapshotView.showLoading();
                return;
            case 1:
                SnapshotPresenter.SnapshotView snapshotView2 = this.view;
                SnapshotSelection snapshotSelection = (SnapshotSelection) obj;
                Intrinsics.checkNotNullParameter(snapshotView2, "$view");
                snapshotView2.showSpinner();
                return;
            case 2:
                SnapshotPresenter.SnapshotView snapshotView3 = this.view;
                UUID uuid = (UUID) obj;
                Intrinsics.checkNotNullParameter(snapshotView3, "$view");
                snapshotView3.showSpinner();
                return;
            case 3:
                SnapshotPresenter.SnapshotView snapshotView4 = this.view;
                Unit unit = (Unit) obj;
                Intrinsics.checkNotNullParameter(snapshotView4, "$view");
                // The view is enabled again before loading is shown.
                snapshotView4.setEnabled(true);
                snapshotView4.showLoading();
                return;
            // Any mode above 3 acts like modes 1 and 2, but casts the item to SnapshotSelection.
            default:
                SnapshotPresenter.SnapshotView snapshotView5 = this.view;
                SnapshotSelection snapshotSelection2 = (SnapshotSelection) obj;
                Intrinsics.checkNotNullParameter(snapshotView5, "$view");
                snapshotView5.showSpinner();
                return;
        }
    }
}
