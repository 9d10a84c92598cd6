/*
 * Forwards each global layout pass of a view tree to a LayoutCallback by calling its onLayout
 * method. Every caseIndex value takes the same action, so the index does not change behaviour.
 */
package app.contactform;

import android.view.ViewTreeObserver;

import callbacks.LayoutCallback;

public final class LayoutCallbackListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int caseIndex;
    public final LayoutCallback target;

    @Override
    public void onGlobalLayout() {
        switch (caseIndex) {
            case 0: {
                target.onLayout();
                return;
            }
            default: {
                target.onLayout();
            }
        }
    }

    public LayoutCallbackListener(LayoutCallback target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }
}
