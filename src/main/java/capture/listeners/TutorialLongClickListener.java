package capture.listeners;

import android.view.View;

import com.lorberio.lorberioCapture.feature.capture.CaptureActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Prompts the tutorial to be shown from a View.OnLongClick.
 */
public final class TutorialLongClickListener implements View.OnLongClickListener {


    public final CaptureActivity activity;

    /**
     * Creates a listener that shows the tutorial over the given activity.
     *
     * @param activity {@code CaptureActivity} from which this listener will be triggered
     */
    public TutorialLongClickListener(CaptureActivity activity) {

        this.activity = activity;
    }


    /**
     * Shows the tutorial dialog. Returning true consumes the long press, so no ordinary click is
     * delivered afterwards.
     */
    @Override
    public final boolean onLongClick(View view) {

        Intrinsics.checkNotNullParameter(activity, "this$0");
        (new TutorialDialogFragment()).show(activity.getSupportFragmentManager(), "tutorial");
        return true;
    }

}
