/*
 * Serves as one click listener for three owners: a gallery adapter row, a time granularity picker
 * and a location granularity picker. Each constructor stores an owner, a second object and a
 * payload, and records a kind that onClick uses to cast them back. A gallery click either toggles
 * selection in editing mode or reports the item. A granularity click checks the clicked option
 * after clearing three toggles, notifies the view's listener, updates the label and logs an
 * analytics event.
 */
package app.gallery

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lib.snapshot.api.LocationGranularity
import com.lorberio.lib.snapshot.api.TimeGranularity
import com.lorberio.lorberioCapture.feature.snaphot.LocationGranularityView
import com.lorberio.lorberioCapture.feature.snaphot.TimeGranularityView
import java.util.Locale

class ClickHandler : View.OnClickListener {

    private val owner: Any

    private val secondary: Any

    private val payload: Any?

    private val kind: Int

    companion object {

        val KIND_GALLERY_ADAPTER = 0

        val KIND_TIME_GRANULARITY_VIEW = 2

        val KIND_LOCATION_GRANULARITY_VIEW = 1
    }

    constructor(owner: GalleryAdapter, secondary: RecyclerView.ViewHolder, payload: GalleryItem) {
        this.owner = owner
        this.secondary = secondary
        this.payload = payload
        this.kind = KIND_GALLERY_ADAPTER
    }

    constructor(owner: TimeGranularityView, secondary: AppCompatCheckedTextView, payload: TimeGranularity) {
        this.owner = owner
        this.secondary = secondary
        this.payload = payload
        this.kind = KIND_TIME_GRANULARITY_VIEW
    }

    constructor(owner: LocationGranularityView, secondary: AppCompatCheckedTextView, payload: LocationGranularity) {
        this.owner = owner
        this.secondary = secondary
        this.payload = payload
        this.kind = KIND_LOCATION_GRANULARITY_VIEW
    }

    override fun onClick(v: View?) {

        // The casts below depend on kind matching the constructor that filled the fields; kind is
        // set nowhere else.
        when (kind) {
            KIND_GALLERY_ADAPTER -> {

                val galleryAdapter = owner as GalleryAdapter

                val item = payload as GalleryItem

                // In editing mode a click toggles the row's selection by adapter position and
                // media id, which must be non-null. Otherwise the item goes to the selection
                // listener, if one is set.
                if (galleryAdapter.editing) {

                    val holder = secondary as GalleryAdapter.MediaViewHolder

                    galleryAdapter.toggleSelection(holder.adapterPosition, item.media?.id!!)
                }
                else
                    galleryAdapter.selectionListener?.onItemSelected(item)
            }
            KIND_TIME_GRANULARITY_VIEW         -> {

                val view = owner as TimeGranularityView

                val radio = secondary as AppCompatCheckedTextView

                val granularity = payload as TimeGranularity

                // The clicked view is toggled only after selectedId and all three toggles are
                // cleared, so if it is one of the three, it ends checked whatever its earlier
                // state.
                view.selectedId = null
                view.binding.firstToggle.isChecked = false
                view.binding.secondToggle.isChecked = false
                view.binding.thirdToggle.isChecked = false

                radio.toggle()

                // The listener is called while selectedId is still null; selectedId is set on the
                // next line.
                view.listener?.onTimeGranularitySelected(granularity.id)
                view.selectedId = granularity.id
                // Here the view builds the time label from level and timestamp, while the location
                // branch below writes the granularity's ready-made text.
                view.updateLabel(granularity.level, granularity.timestamp)

                val analytics = FirebaseAnalytics.getInstance(view.context)
                val bundle = Bundle()
                bundle.putString("type", "time")
                // Lowercasing with Locale.ROOT keeps the logged scale independent of the device
                // language; for example, an enum name ABC_DEF is logged as abc_def.
                bundle.putString("scale", granularity.level.name.lowercase(Locale.ROOT))
                analytics.logEvent("ss_toggle_granularity", bundle)
            }
            KIND_LOCATION_GRANULARITY_VIEW     -> {

                val view = owner as LocationGranularityView

                val radio = secondary as AppCompatCheckedTextView

                val granularity = payload as LocationGranularity

                view.selectedId = null
                view.binding.firstToggle.isChecked = false
                view.binding.secondToggle.isChecked = false
                view.binding.thirdToggle.isChecked = false

                radio.toggle()

                view.listener?.onLocationGranularitySelected(granularity.id)
                view.selectedId = granularity.id
                view.binding.label.text = granularity.text

                val analytics = FirebaseAnalytics.getInstance(view.context)
                val bundle = Bundle()
                // The location branch logs the same event name as the time branch, and only the
                // type value tells the two apart.
                bundle.putString("type", "location")
                bundle.putString("scale", granularity.level.name.lowercase(Locale.ROOT))
                analytics.logEvent("ss_toggle_granularity", bundle)
            }
        }
    }
}
