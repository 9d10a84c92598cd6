package app.snapshot;

import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection;

import java.util.UUID;

/**
 * Each mode belongs to one event stream, and the argument is cast to that stream's type. Mode 0
 * gets a String, 2 a UUID, 3 the unit value, and the others a SnapshotSelection. A different type
 * fails with ClassCastException.
 */
public final class ResultCallback implements gd.b_2 {
    public final int mode;
    public final SnapshotPresenter.SnapshotView view;

    public ResultCallback(SnapshotPresenter.SnapshotView snapshotView, int i) {
        this.mode = i;
        this.view = snapshotView;
    }

    @Override
    public final void b(Object obj) {
        switch (this.mode) {
            case 0:
                SnapshotPresenter.SnapshotView snapshotView = this.view;
                String str = (String) obj;
                ee.h_2.f(snapshotView, "$view");
                // Modes 0 and 3 show loading, with 0 also setting refreshing and 3 re-enabling the
                // view. Every other mode shows the spinner.
                snapshotView.setRefreshing(true);
                snapshotView.showLoading();
                return;
            case 1:
                SnapshotPresenter.SnapshotView snapshotView2 = this.view;
                SnapshotSelection snapshotSelection = (SnapshotSelection) obj;
                ee.h_2.f(snapshotView2, "$view");
                snapshotView2.showSpinner();
                return;
            case 2:
                SnapshotPresenter.SnapshotView snapshotView3 = this.view;
                UUID uuid = (UUID) obj;
                ee.h_2.f(snapshotView3, "$view");
                snapshotView3.showSpinner();
                return;
            case 3:
                SnapshotPresenter.SnapshotView snapshotView4 = this.view;
                sd.k_2 unit = (sd.k_2) obj;
                ee.h_2.f(snapshotView4, "$view");
                snapshotView4.setEnabled(true);
                snapshotView4.showLoading();
                return;
            default:
                SnapshotPresenter.SnapshotView snapshotView5 = this.view;
                SnapshotSelection snapshotSelection2 = (SnapshotSelection) obj;
                ee.h_2.f(snapshotView5, "$view");
                snapshotView5.showSpinner();
                return;
        }
    }
}
