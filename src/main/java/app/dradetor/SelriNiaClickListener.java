/*
 * Records a user choice in the use case's preferences: action code 0 sets cai_share to true, and
 * any other code sets snapshot_unpermitted to true. Neither branch writes false.
 */
package app.dradetor;

import android.view.View;

import usecase.LimitedRunUseCase;

public final class SelriNiaClickListener implements View.OnClickListener {

    public final LimitedRunUseCase useCase;
    public final int action;

    public SelriNiaClickListener(LimitedRunUseCase useCase, int action) {
        this.action = action;
        this.useCase = useCase;
    }

    @Override
    public final void onClick(final View v) {
        switch (action) {
            case 0:
                useCase.preferences.putBoolean("cai_share", true);
                break;
            default:
                useCase.preferences.putBoolean("snapshot_unpermitted", true);
        }
    }
}
