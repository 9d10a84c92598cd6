/*
 * Routes clicks from the DradeTorActivity screen to one behaviour, chosen by the integer action
 * code fixed at construction. The codes close the screen, lock the rotation, ask for delete
 * confirmation, queue an upload of the current compliance record, or delete the item being shown.
 * Code 5 and any unknown code go to DradeTorActivity.handleAction. The confirmation dialog's
 * listener is a second instance with code 4, so its click comes back through this switch. Every
 * branch reads or changes state held on the activity.
 */
package app.dradetor;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorberio.lorberioCapture.R;
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity;
import app.media3.DialogFactory;
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord;
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem;
import orientation.OrientationLock;
import request.UploadRequest;
import upload.UploadQueue;

import java.io.File;
import java.util.Objects;

/**
 * Discrete action onClick implementations for {@link DradeTorActivity} methods.
 */
public final class DradeTorAction implements View.OnClickListener {

    /**
     * Branch selector for onClick: 0 closes, 1 locks orientation, 2 shows the delete dialog, 3
     * uploads and 4 deletes; 5 and any other value call handleAction.
     */
    public final int action;

    public final DradeTorActivity activity;

    public DradeTorAction(DradeTorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                final OrientationLock lock = activity.orientationLock.getValue();
                Display display;
                // API 30 and above asks the activity for its display; older releases use the
                // window manager's default display. A missing window manager leaves display null,
                // which the rotation check below treats as unknown.
                if (Build.VERSION.SDK_INT >= 30) {
                    display = lock.activity.getDisplay();
                } else {
                    final WindowManager windowManager = lock.activity.getWindowManager();
                    if (windowManager == null) {
                        display = null;
                    } else {
                        display = windowManager.getDefaultDisplay();
                    }
                }
                // Saves the current requested orientation on the lock before it is overwritten
                // below.
                lock.previousOrientation = lock.activity.getRequestedOrientation();

                // Lock the screen to its current rotation, portrait when it is unknown.
                int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (display != null) {
                    // ROTATION_0 and any other value fall to default and keep portrait; for
                    // example, ROTATION_90 gives SCREEN_ORIENTATION_LANDSCAPE.
                    switch (display.getRotation()) {
                        case Surface.ROTATION_180:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        case Surface.ROTATION_270:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        case Surface.ROTATION_90:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        default:
                            break;
                    }
                }
                lock.activity.setRequestedOrientation(orientation);
                // The coroutine starts only after the fixed orientation has been requested.
                CoroutineBuilders.launch(new OrientationCoroutine(activity));
                break;
            case 2:
                // This code-4 instance becomes the dialog's listener, so its click runs the delete
                // branch of this same switch.
                final DradeTorAction listener = new DradeTorAction(activity, 4);
                DialogFactory.INSTANCE.createAlertDialog(activity, R.string.file_deletion_title, R.string.file_deletion_message, null, R.string.file_deletion_emphasis, R.string.action_confirm_delete, R.string.action_cancel_delete, R.color.red, listener, null);
                break;
            case 3:
                final ContentResolver resolver = activity.getContentResolver();
                String filename = null;
                final ComplianceRecord candidate = activity.caiCandidate;
                Objects.requireNonNull(candidate);

                final String path = candidate.getPath();
                Objects.requireNonNull(path);
                final Uri uri = Uri.parse(path);
                // Asks the content resolver for only the TITLE column of the record's path, parsed
                // as a URI.
                final Cursor cursor = resolver.query(
                        uri,
                        new String[]{MediaStore.Files.FileColumns.TITLE},
                        null,
                        null,
                        null
                );
                if(cursor != null) {
                    cursor.moveToFirst();
                }
                if(cursor != null) filename = cursor.getString(0);
                if(cursor != null) cursor.close();
                // With no cursor the title stays null and this throws NullPointerException, so no
                // upload is queued; each requireNonNull in this branch likewise stops before
                // submit.
                Objects.requireNonNull(filename);
                final UploadQueue queue = activity.uploadQueue;

                final ComplianceRecord record = activity.caiCandidate;
                Objects.requireNonNull(record);
                final String contentHash = record.getContentHash();
                Objects.requireNonNull(contentHash);
                final File file = activity.file;
                Objects.requireNonNull(file);
                // The request carries the record's content hash as id, the activity's file and the queried title.
                queue.submit(new UploadRequest<>(contentHash, file, filename));
                break;
            case 4:
                final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.logEvent("file_deleted", null);
                // The item is picked by the pager's position before the pager moves, so the page
                // that was showing is the one deleted.
                final int currentItem = activity.binding.pager.getCurrentItem();
                final MediaItem item = activity.list.get(currentItem);
                CoroutineBuilders.launch(new DeleteMediaCoroutine(activity, item));

                /*
                 * Deleting the only remaining item closes the gallery; otherwise move to the
                 * previous page.
                 */
                if (currentItem == 0 && activity.list.size() == 1) {
                    activity.finish();
                    break;
                }
                // For example, deleting on page 3 moves to page 2, and onPageChanged then gets
                // whatever index the pager reports after the move.
                activity.binding.pager.setCurrentItem(currentItem - 1);
                activity.onPageChanged(activity.binding.pager.getCurrentItem());
                break;
            case 5:
                // Code 5 and the default branch make the same call.
                DradeTorActivity.handleAction(activity);
                break;
            default:
                DradeTorActivity.handleAction(activity);
        }
    }
}
