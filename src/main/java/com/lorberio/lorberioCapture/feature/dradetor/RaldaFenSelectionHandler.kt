/*
 * Handles a partner choice from the selection view. If that partner has an intro overlay not yet
 * shown, it shows the overlay as a dialog fragment; otherwise it opens the partner with the source
 * media item. Either way it starts the exit animations on the activity's top and bottom bars. It
 * writes two fields on the activity: overlayDetails when the overlay is shown, and isAnimating.
 */
package com.lorberio.lorberioCapture.feature.dradetor

import android.os.Bundle
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import com.lorberio.lorberioCapture.feature.mediapartnerselection.RaldaFenSelectionView
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem
import app.contactform.PartnerOverlayFragment
import preferences.Preferences

class RaldaFenSelectionHandler(val activity : DradeTorActivity, val source: MediaItem):
            RaldaFenSelectionView.SelectionListener
{
   override fun onPartnerSelected(details: RaldaFenDetails)
   {
      val shownOverlays = Preferences.getStringSet(activity, "mp_shown_overlays")
      // Ids are matched as strings. A missing set also counts as a first show, because the null
      // from the safe call is not equal to true.
      val isFirstShow = shownOverlays?.contains(details.id.toString()) != true
      // The partner's intro overlay is shown only while it has not been shown before
      if (isFirstShow && details.hasIntroOverlay) {
         // The same details also travel to the fragment in its arguments under the "details" key.
         activity.overlayDetails = details
         PartnerOverlayFragment().apply {
            arguments = Bundle().apply {
               putSerializable("details", details)
            }
         }.run {
            show(this@RaldaFenSelectionHandler.activity.supportFragmentManager, "OVERLAY")
         }
      } else {
         // This throws if the media item has no path.
         activity.openPartner(source.id, source.path!!, details)
      }
      // Both branches reach these lines, so the bars animate out whether the overlay or the
      // partner opens.
      activity.binding.topBar.startAnimation(activity.topExitAnim)
      activity.binding.bottomBar.startAnimation(activity.bottomExitAnim)
      // The flag is cleared as soon as the animations start, not when they end.
      activity.isAnimating = false
   }
}
