/*
 * Routes clicks on a snapshot screen, with the action code given at construction choosing a branch
 * that acts on the same SnapshotFragment. Codes 0 to 2 share a QR code, a link or watermarked
 * media directly once the snapshot has been shared, logging an analytics event first, and
 * otherwise pass a follow-up action to confirmThen. Other codes drive update, delete, reset, map
 * and secret-code flows. Code 4 builds the delete dialog with codes 9 and 10 as its confirm and
 * cancel handlers, and any code above 13 logs a video failure and shares the link.
 */
package app.snapshot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import alerts.DeleteConfirmation;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorberio.lib.snapshot.api.GranularityResponse;
import com.lorberio.lib.snapshot.api.LocationGranularity;
import com.lorberio.lorberioCapture.R;
import com.lorberio.lorberioCapture.feature.secretcode.SecretCodeActivity;
import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection;

import app.media3.DialogFactory;

import java.util.NoSuchElementException;
import java.util.UUID;

import media.MediaItem;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final SnapshotFragment fragment;

    public ActionClickListener(SnapshotFragment snapshotFragment, int action) {
        this.action = action;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void onClick(View view) {
        // Used only by case 2 as an image flag: it stays 1 for image media and drops to 0
        // otherwise.
        int i = 1;
        switch (this.action) {
            case 0:
                SnapshotFragment snapshotFragment = this.fragment;
                ee.h_2.f(snapshotFragment, "this$0");
                // Shared snapshots are shared again straight away; unshared ones go through
                // confirmThen with the follow-up action for this button.
                if (snapshotFragment.hasBeenShared()) {
                    FirebaseAnalytics.getInstance(snapshotFragment.K0()).a("ss_share_post_creation", (Bundle) null);
                    snapshotFragment.shareQrCode();
                    return;
                }
                snapshotFragment.confirmThen(new SetDataReadyAction(snapshotFragment));
                return;
            case 1:
                SnapshotFragment snapshotFragment2 = this.fragment;
                ee.h_2.f(snapshotFragment2, "this$0");
                if (snapshotFragment2.hasBeenShared()) {
                    FirebaseAnalytics.getInstance(snapshotFragment2.K0()).a("ss_share_post_creation", (Bundle) null);
                    snapshotFragment2.shareLink();
                    return;
                }
                snapshotFragment2.confirmThen(new NotifyStateAction(snapshotFragment2));
                return;
            case 2:
                SnapshotFragment snapshotFragment3 = this.fragment;
                ee.h_2.f(snapshotFragment3, "this$0");
                if (snapshotFragment3.hasBeenShared()) {
                    MediaItem mediaItem = snapshotFragment3.media;
                    // Null media counts as not an image, so it takes the video share path.
                    if (mediaItem == null || !mediaItem.isImage()) {
                        i = 0;
                    }
                    if (i != 0) {
                        FirebaseAnalytics.getInstance(snapshotFragment3.K0()).a("ss_share_image_post_creation", (Bundle) null);
                        snapshotFragment3.shareWatermarkedImage(snapshotFragment3.selection);
                        return;
                    }
                    FirebaseAnalytics.getInstance(snapshotFragment3.K0()).a("ss_share_video_post_creation", (Bundle) null);
                    snapshotFragment3.shareWatermarkedVideo(snapshotFragment3.selection);
                    return;
                }
                snapshotFragment3.confirmThen(new SetWaitingAction(snapshotFragment3));
                return;
            case 3:
                SnapshotFragment snapshotFragment4 = this.fragment;
                ee.h_2.f(snapshotFragment4, "this$0");
                FirebaseAnalytics.getInstance(snapshotFragment4.K0()).a("ss_update", (Bundle) null);
                // Emits the current selection; no other state changes here.
                snapshotFragment4.selectionEvents.b(snapshotFragment4.selection);
                return;
            case 4:
                SnapshotFragment snapshotFragment5 = this.fragment;
                ee.h_2.f(snapshotFragment5, "this$0");
                // Deletion needs a saved snapshot id; without one the click does nothing.
                if (snapshotFragment5.selection.snapshotId != null) {
                    FirebaseAnalytics.getInstance(snapshotFragment5.K0()).a("ss_deletion_shown", (Bundle) null);
                    // The confirm button runs code 9 and the cancel button runs code 10; the
                    // title, message and button labels come from string resources, with red as the
                    // colour argument.
                    DialogFactory.createAlertDialog(DeleteConfirmation.INSTANCE, snapshotFragment5.J0(), R.string.alert_title_snapshot_delete, R.string.alert_message_snapshot_delete, null, 0, R.string.action_confirm_delete, R.string.action_cancel_delete, R.color.red, new ActionClickListener(snapshotFragment5, 9), new ActionClickListener(snapshotFragment5, 10), 24, (Object) null).show();
                    return;
                }
                return;
            case 5:
                SnapshotFragment snapshotFragment6 = this.fragment;
                ee.h_2.f(snapshotFragment6, "this$0");
                // The content hash is emitted before the timestamp and location choices are
                // cleared, and the reset event follows last.
                snapshotFragment6.contentHashEvents.b(snapshotFragment6.getContentHash());
                SnapshotSelection selection2 = snapshotFragment6.selection;
                selection2.timestampId = null;
                selection2.locationId = null;
                snapshotFragment6.resetEvents.b(sd.k_2.a);
                return;
            case 6:
                SnapshotFragment snapshotFragment7 = this.fragment;
                ee.h_2.f(snapshotFragment7, "this$0");
                GranularityResponse granularityResponse = snapshotFragment7.granularityChoices;
                if (granularityResponse != null) {
                    // Looks up the granularity whose id equals the selected locationId; if none
                    // matches, NoSuchElementException is thrown, and a null granularityChoices
                    // takes the else branch, which throws.
                    for (LocationGranularity next : granularityResponse.getLocations()) {
                        if (ee.h_2.b(next.getId(), snapshotFragment7.selection.locationId)) {
                            // For lat 51.5 and lon -0.12 the URI is geo:51.5,-0.12.
                            Uri parse = Uri.parse("geo:" + next.getLat() + "," + next.getLon());
                            Intent intent = new Intent("android.intent.action.VIEW", parse);
                            intent.setPackage("com.google.android.apps.maps");
                            // Restricted to the Google Maps package, so when no activity resolves,
                            // the click does nothing.
                            if (intent.resolveActivity(snapshotFragment7.J0().getPackageManager()) != null) {
                                snapshotFragment7.V0(intent);
                            }
                            return;
                        }
                    }
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                } else {
                    ee.h_2.m("granularityChoices");
                    throw null;
                }
            case 7:
                SnapshotFragment snapshotFragment8 = this.fragment;
                ee.h_2.f(snapshotFragment8, "this$0");
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(snapshotFragment8.K0());
                Bundle bundle = new Bundle();
                bundle.putString("action", "positive");
                instance.a("snapshot_code_prompt_shown", bundle);
                // The completion flag is stored before the secret-code screen opens.
                snapshotFragment8.getAnalytics().store.putBoolean("snapshot_completion", true);
                snapshotFragment8.V0(new Intent(snapshotFragment8.K(), SecretCodeActivity.class));
                return;
            case 8:
                SnapshotFragment snapshotFragment9 = this.fragment;
                ee.h_2.f(snapshotFragment9, "this$0");
                // Codes 8, 11 and 13 all make this same call.
                snapshotFragment9.f1();
                return;
            case 9:
                SnapshotFragment snapshotFragment10 = this.fragment;
                ee.h_2.f(snapshotFragment10, "this$0");
                FirebaseAnalytics.getInstance(snapshotFragment10.K0()).a("ss_delete", (Bundle) null);
                ca.c_2<UUID> uuidEvents = snapshotFragment10.deleteEvents;
                UUID uuid = snapshotFragment10.selection.snapshotId;
                // The id is read again here and must be non-null, which case 4 checked before
                // showing the dialog.
                ee.h_2.d(uuid);
                uuidEvents.b(uuid);
                return;
            case 10:
                SnapshotFragment snapshotFragment11 = this.fragment;
                ee.h_2.f(snapshotFragment11, "this$0");
                FirebaseAnalytics.getInstance(snapshotFragment11.K0()).a("ss_deletion_cancelled", (Bundle) null);
                return;
            case 11:
                SnapshotFragment snapshotFragment12 = this.fragment;
                ee.h_2.f(snapshotFragment12, "this$0");
                snapshotFragment12.f1();
                return;
            case 12:
                SnapshotFragment snapshotFragment13 = this.fragment;
                ee.h_2.f(snapshotFragment13, "this$0");
                snapshotFragment13.contentHashEvents.b(snapshotFragment13.getContentHash());
                return;
            case 13:
                SnapshotFragment snapshotFragment14 = this.fragment;
                ee.h_2.f(snapshotFragment14, "this$0");
                snapshotFragment14.f1();
                return;
            // Reached by any code other than 0 to 13.
            default:
                SnapshotFragment snapshotFragment15 = this.fragment;
                ee.h_2.f(snapshotFragment15, "this$0");
                FirebaseAnalytics.getInstance(snapshotFragment15.K0()).a("ss_share_post_video_failure", (Bundle) null);
                snapshotFragment15.shareLink();
                return;
        }
    }
}
