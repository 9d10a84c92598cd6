/*
 * Compound view showing up to three checkable rows, one each for the EXACT, ROAD and REGION
 * levels, above a body text. setOptions stores the list, hides all rows, reveals one per matching
 * level and then reapplies the stored selection. setSelection is the one place that sets checks
 * and body text and calls the listener, and row taps go through it, so selectedId and the checks
 * stay in step.
 */
package com.lorberio.lorberioCapture.feature.snaphot

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorberio.lib.snapshot.api.LocationGranularity
import com.lorberio.lib.snapshot.api.LocationLevel
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.LocationGranularityViewBinding
import java.util.UUID

/**
 * custom view to handle many checkable view states along with headings and description text
 */
class LocationGranularityView : ConstraintLayout {
	private var granularities: List<LocationGranularity>? = null
	private var selectedId: UUID? = null
	private lateinit var binding: LocationGranularityViewBinding
	private var changeListener: OnLocationSelectedListener? = null

	/**
	 * Both constructors need an AttributeSet, and each binds the child layout.
	 */
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		bindViews()
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		bindViews()
	}

	private fun setupOption(granularity: LocationGranularity, view: AppCompatCheckedTextView) {
		view.visibility = View.VISIBLE
		view.setOnClickListener {
			// Tapping a checked row clears the selection. Tapping an unchecked row selects its
			// granularity, and setSelection then unchecks the other rows.
			view.isChecked = !view.isChecked
			if (view.isChecked) {
				setSelection(granularity.id)
			} else {
				setSelection(null)
			}
		}
	}

	private fun bindViews() {
		// The layout is inflated unattached and then added as a child of this view. It must be
		// bound before setOptions or setSelection run.
		val view = LayoutInflater.from(context).inflate(R.layout.view_location_granularity, this, false)
		addView(view)
		binding = LocationGranularityViewBinding.bind(view)
	}

	interface OnLocationSelectedListener {
		fun onLocationSelected(id: UUID)
	}

	fun setChangeListener(listener: OnLocationSelectedListener?) {
		changeListener = listener
	}

	fun setOptions(granularities: List<LocationGranularity>) {
		this.granularities = granularities
		binding.locationMaxPrecision.visibility = View.GONE
		binding.locationMidPrecision.visibility = View.GONE
		binding.locationMinPrecision.visibility = View.GONE
		this.granularities?.forEach { granularity ->
			when (granularity.level) {
				LocationLevel.EXACT -> setupOption(
					granularity,
					binding.locationMaxPrecision
				)
				LocationLevel.ROAD -> setupOption(
					granularity,
					binding.locationMidPrecision
				)
				LocationLevel.REGION -> setupOption(
					granularity,
					binding.locationMinPrecision
				)
				else -> {}
			}
		}
		// Reapplies an id set before the options arrived; if it matches, the listener fires again.
		setSelection(selectedId)
	}

	fun setSelection(id: UUID?) {
		selectedId = id
		// Example: an id matching the ROAD entry checks only the middle row and shows its text. A
		// null or unmatched id unchecks every row, shows choose_below and skips the listener, but
		// selectedId keeps the id.
		val granularity = granularities?.firstOrNull { it.id == selectedId }
		granularity?.run {
			// The row checked before is unchecked, so only this level's row shows checked.
			binding.locationMaxPrecision.isChecked = false
			binding.locationMidPrecision.isChecked = false
			binding.locationMinPrecision.isChecked = false
			when (level) {
				LocationLevel.EXACT -> binding.locationMaxPrecision.isChecked = true
				LocationLevel.ROAD -> binding.locationMidPrecision.isChecked = true
				LocationLevel.REGION -> binding.locationMinPrecision.isChecked = true
				else -> {}
			}
			binding.locationBody.text = text
			changeListener?.onLocationSelected(selectedId!!)
		} ?: kotlin.run {
			binding.locationMaxPrecision.isChecked = false
			binding.locationMidPrecision.isChecked = false
			binding.locationMinPrecision.isChecked = false
			binding.locationBody.setText(R.string.choose_below)
		}
	}
}
