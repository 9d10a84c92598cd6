package app.snapshot;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import snapshot.FileShareUtils;

/**
 * Handles results from the share screens. requestCode selects the item: 0 is the media file, 1 the
 * link, 2 "<id>.jpg", and any other value "<id>-QR.jpg".
 */
public final class ActivityResultHandler implements androidx.activity.result.a_2 {
    public final int requestCode;
    public final SnapshotFragment fragment;

    public ActivityResultHandler(SnapshotFragment snapshotFragment, int i) {
        this.requestCode = i;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void a(Object obj) {
        int i = this.requestCode;
        String str = null;
        if (i != 0) {
            if (i == 1) {
                SnapshotFragment snapshotFragment = this.fragment;
                int i2 = SnapshotFragment.initialValue;
                ee.h_2.f(snapshotFragment, "this$0");
                // Link shares only log the event, whatever the result code.
                FirebaseAnalytics.getInstance(snapshotFragment.K0()).a("ss_link_shared", (Bundle) null);
            } else if (i == 2) {
                SnapshotFragment snapshotFragment2 = this.fragment;
                int i3 = SnapshotFragment.initialValue;
                ee.h_2.f(snapshotFragment2, "this$0");
                // -1 is Activity.RESULT_OK. A cancelled share skips handleSharedFile.
                if (((ActivityResult) obj).s == -1) {
                    Context context = snapshotFragment2.K0();
                    StringBuilder builder = new StringBuilder();
                    builder.append(snapshotFragment2.selection.snapshotId);
                    builder.append('.');
                    builder.append("jpg");
                    // For example, a snapshotId of 0f8e…-…-a1 gives the name "0f8e…-…-a1.jpg".
                    FileShareUtils.handleSharedFile(context, builder.toString());
                }
            } else {
                SnapshotFragment snapshotFragment3 = this.fragment;
                int i4 = SnapshotFragment.initialValue;
                ee.h_2.f(snapshotFragment3, "this$0");
                if (((ActivityResult) obj).s == -1) {
                    Context context2 = snapshotFragment3.K0();
                    StringBuilder builder2 = new StringBuilder();
                    builder2.append(snapshotFragment3.selection.snapshotId);
                    builder2.append("-QR.");
                    builder2.append("jpg");
                    // Same as the image case, except for the "-QR" suffix before the extension.
                    FileShareUtils.handleSharedFile(context2, builder2.toString());
                }
            }
        } else {
            SnapshotFragment snapshotFragment4 = this.fragment;
            int i5 = SnapshotFragment.initialValue;
            ee.h_2.f(snapshotFragment4, "this$0");
            if (((ActivityResult) obj).s == -1) {
                Context context3 = snapshotFragment4.K0();
                StringBuilder builder3 = new StringBuilder();
                // The name is built as snapshotId, a dot, and then the value derived from
                // selection.file.
                builder3.append(snapshotFragment4.selection.snapshotId);
                builder3.append('.');
                File file = snapshotFragment4.selection.file;
                if (file != null) {
                    str = be.b_2.U(file);
                }
                builder3.append(str);
                FileShareUtils.handleSharedFile(context3, builder3.toString());
            }
        }
    }
}
