/*
 * Handles the result of a share activity for a snapshot, with the request code given at
 * construction choosing the branch. Code 1 only logs ss_link_shared, whatever the result. Every
 * other code acts only on RESULT_OK and passes FileShareUtils.handleSharedFile a name built from
 * the snapshot id: code 0 uses the selected file's extension, code 2 uses .jpg, and any other code
 * uses -QR.jpg.
 */
package app.snapshot;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import snapshot.FileShareUtils;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int requestCode;
    public final SnapshotFragment fragment;

    public ActivityResultHandler(SnapshotFragment snapshotFragment, int requestCode) {
        this.requestCode = requestCode;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        int i = this.requestCode;
        // Stays null when the selection has no file, and append then writes the text null, giving
        // a name like abc.null.
        String extension = null;
        if (i != 0) {
            if (i == 1) {
                SnapshotFragment snapshotFragment = this.fragment;
                Intrinsics.checkNotNullParameter(snapshotFragment, "this$0");
                // Logged for any result code, including a cancelled share.
                FirebaseAnalytics.getInstance(snapshotFragment.requireContext()).logEvent("ss_link_shared", null);
            } else if (i == 2) {
                SnapshotFragment snapshotFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(snapshotFragment2, "this$0");
                // A cancelled share skips handleSharedFile.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Context context = snapshotFragment2.requireContext();
                    StringBuilder builder = new StringBuilder();
                    builder.append(snapshotFragment2.selection.snapshotId);
                    builder.append('.');
                    // For snapshot id abc this builds abc.jpg.
                    builder.append("jpg");
                    FileShareUtils.handleSharedFile(context, builder.toString());
                }
            } else {
                SnapshotFragment snapshotFragment3 = this.fragment;
                Intrinsics.checkNotNullParameter(snapshotFragment3, "this$0");
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Context context2 = snapshotFragment3.requireContext();
                    StringBuilder builder2 = new StringBuilder();
                    builder2.append(snapshotFragment3.selection.snapshotId);
                    // For snapshot id abc this builds abc-QR.jpg, kept apart from the plain image
                    // name.
                    builder2.append("-QR.");
                    builder2.append("jpg");
                    FileShareUtils.handleSharedFile(context2, builder2.toString());
                }
            }
        } else {
            SnapshotFragment snapshotFragment4 = this.fragment;
            Intrinsics.checkNotNullParameter(snapshotFragment4, "this$0");
            if (result.getResultCode() == Activity.RESULT_OK) {
                Context context3 = snapshotFragment4.requireContext();
                StringBuilder builder3 = new StringBuilder();
                builder3.append(snapshotFragment4.selection.snapshotId);
                builder3.append('.');
                File file = snapshotFragment4.selection.file;
                if (file != null) {
                    // getExtension takes the text after the last dot, so clip.mp4 gives mp4 and a
                    // name with no dot gives an empty string.
                    extension = FilesKt.getExtension(file);
                }
                builder3.append(extension);
                FileShareUtils.handleSharedFile(context3, builder3.toString());
            }
        }
    }
}
