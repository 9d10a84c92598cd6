/*
 * Opens the snapshot overlay for one media item on a tap, passing the item's id and content hash
 * as fragment arguments. It does nothing unless permitted is true and no fragment tagged OVERLAY
 * is attached, so repeated taps show at most one overlay. Showing it also plays the exit
 * animations on both bars and turns the activity's controls off.
 */
package app.dradetor;

import android.os.Bundle;
import android.view.View;

import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity;
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem;
import app.snapshot.SnapshotFragment;

public final class OverlayClickListener implements View.OnClickListener {

    public final boolean permitted;
    public final DradeTorActivity activity;
    public final MediaItem item;
    public final String contentHash;

    public OverlayClickListener(boolean permitted, DradeTorActivity activity, MediaItem item, String contentHash) {
        this.permitted = permitted;
        this.activity = activity;
        this.item = item;
        this.contentHash = contentHash;
    }

    @Override
    public final void onClick(final View v) {
        // The tag checked here is the one the overlay is shown under below, which is what makes
        // the duplicate check work.
        if (permitted && activity.getSupportFragmentManager().findFragmentByTag("OVERLAY") == null) {
            final Bundle b = new Bundle();
            b.putLong("id", item.getId());
            b.putString("contentHash", contentHash);
            final SnapshotFragment overlay = new SnapshotFragment();
            overlay.setArguments(b);
            overlay.show(activity.getSupportFragmentManager(), "OVERLAY");
            // Hide the top and bottom bars while the overlay is shown.
            activity.binding.topBar.startAnimation(activity.topExitAnim);
            activity.binding.bottomBar.startAnimation(activity.bottomExitAnim);
            activity.setControlsVisible(false);
        }
    }
}
