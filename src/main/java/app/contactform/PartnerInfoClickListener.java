package app.contactform;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * caseIndex 0 opens the partner's info URL; any other value dismisses the overlay.
 */
public final class PartnerInfoClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final PartnerOverlayFragment owner;

    @Override
    public void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                PartnerOverlayFragment fragment = owner;
                Uri uri = Uri.parse(fragment.partner.getInfoUrl());
                // With no installed app that handles this URI, the tap does nothing.
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                }
                return;
            }
            case 1:
            default: {
                PartnerOverlayFragment fragment = owner;
                fragment.dismiss();
            }
        }
    }

    public PartnerInfoClickListener(PartnerOverlayFragment owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }
}
