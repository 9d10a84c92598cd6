/*
 * Shows three mutually exclusive time-precision options (exact, date, year) and a text body with
 * the selected option's timestamp rendered at that precision. Both constructors build the binding
 * through inflateBinding, so binding exists before setOptions or setSelection can touch it.
 * setOptions stores the list and shows one checked text view per level. A click goes through
 * setSelection, which checks that view and formats the timestamp with showTimestamp, and then
 * notifies changeListener. selectedId outlives setOptions, so an id set before the options arrive
 * is applied once they do.
 */
package com.lorberio.lorberioCapture.feature.snaphot

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorberio.lib.snapshot.api.TimeGranularity
import com.lorberio.lib.snapshot.api.TimeLevel
import com.lorberio.lorberioCapture.R
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.databinding.ViewTimeGranularityBinding
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class TimeGranularityView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet) : super (context, attrs) {
        inflateBinding()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super (context, attrs, defStyleAttr) {
        inflateBinding()
    }

    private lateinit var binding: ViewTimeGranularityBinding
    /**
     * Null until setOptions runs; while it is null, setSelection finds no match and shows the
     * prompt text.
     */
    private var granularities : List<TimeGranularity>? = null
    /**
     * Kept apart from granularities, so an id that is set early, or that is missing from the
     * current list, is remembered and re-applied by setOptions.
     */
    private var selectedId: UUID? = null
    /**
     * Notified only from click handlers, after the view has already updated itself; calling
     * setSelection from code never fires it.
     */
    var changeListener: SelectionListener? = null

    /**
     * A fixed English locale keeps weekday and month names the same whatever the device locale is.
     */
    private val displayFormat = SimpleDateFormat("EEEE d MMMM yyyy 'at' h:mm:ss a", Locale.ENGLISH)
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val displayDateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.ENGLISH)


    /**
     * Each level has one fixed view, so if the list holds two options of the same level, the later
     * option's click listener replaces the earlier one.
     */
    private fun bindOption(option: TimeGranularity, target: AppCompatCheckedTextView) {
        target.visibility = View.VISIBLE
        target.setOnClickListener {
            setSelection(option.id)
            changeListener?.onSelectionChanged(option.id)
        }
    }

    /**
     * Looks up the children in a fixed order and keeps in missingId the id currently being looked
     * for, so the first absent child is the one named in the exception.
     */
    private fun inflateBinding() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_time_granularity, this, false)
        addView(view)
        // Id reported when a required child view is absent
        var missingId = R.id.timeBody
        val timeBody = ViewBindings.findChildViewById<View>(view, R.id.timeBody) as TextView?
        if (timeBody != null) {
            missingId = R.id.timeHeading
            val timeHeading = ViewBindings.findChildViewById<View>(view, R.id.timeHeading) as TextView?
            if (timeHeading != null) {
                missingId = R.id.timeMaxPrecision
                val timeMaxPrecision =
                    ViewBindings.findChildViewById<View>(view, R.id.timeMaxPrecision) as AppCompatCheckedTextView?
                if (timeMaxPrecision != null) {
                    missingId = R.id.timeMidPrecision
                    val timeMidPrecision =
                        ViewBindings.findChildViewById<View>(view, R.id.timeMidPrecision) as AppCompatCheckedTextView?
                    if (timeMidPrecision != null) {
                        missingId = R.id.timeMinPrecision
                        val timeMinPrecision =
                            ViewBindings.findChildViewById<View>(view, R.id.timeMinPrecision) as AppCompatCheckedTextView?
                        if (timeMinPrecision != null) {
                            // binding is assigned only here, and every other path throws, so a
                            // constructed view always has an initialized binding.
                            binding = ViewTimeGranularityBinding(
                                view as ConstraintLayout, timeBody, timeHeading,
                                timeMaxPrecision, timeMidPrecision, timeMinPrecision
                            )
                            return
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * EXACT parses an ISO-8601 timestamp with milliseconds and a zone offset, DATE parses
     * yyyy-MM-dd and adds the weekday, and YEAR shows the string unchanged; a string that does not
     * parse makes parse throw out through setSelection.
     */
    private fun showTimestamp(level: TimeLevel, timestamp: String) {
        val display =  when(level) {
            TimeLevel.EXACT -> {
                val input = if (Build.VERSION.SDK_INT >= 24) {
                    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH)
                    parser.parse(timestamp)!!
                } else {
                    // Without pattern letter X the colon in the zone offset has to be removed
                    val trimmed = timestamp.substring(0, timestamp.length - 3)
                    // For an offset "+02:00", trimmed ends in "+02" and zone is "00", so the
                    // parser receives "+0200", the form pattern letter Z accepts.
                    val zone = timestamp.substring(timestamp.length - 2)
                    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
                    parser.parse(trimmed + zone)!!
                }
                displayFormat.format(input)
            }
            TimeLevel.DATE -> {
                val date = isoDateFormat.parse(timestamp)
                displayDateFormat.format(date!!)
            }
            TimeLevel.YEAR -> timestamp
        }
        binding.timeBody.text = display
    }

    fun setOptions(granularities: List<TimeGranularity>) {
        this.granularities = granularities

        // All three are hidden first, so a level missing from the new list does not keep a button
        // from an earlier list.
        binding.timeMaxPrecision.visibility = View.GONE
        binding.timeMidPrecision.visibility = View.GONE
        binding.timeMinPrecision.visibility = View.GONE

        for (option in granularities) {
            when(option.level) {
                TimeLevel.EXACT -> bindOption(option, binding.timeMaxPrecision)
                TimeLevel.DATE -> bindOption(option, binding.timeMidPrecision)
                TimeLevel.YEAR -> bindOption(option, binding.timeMinPrecision)
            }
        }

        // Re-applies the remembered id to the new list; if that id is not in it, every option is
        // unchecked and the prompt is shown.
        setSelection(selectedId)
    }

    /**
     * Also called by the click handlers from bindOption; the first option in granularities with a
     * matching id wins.
     */
    fun setSelection(id: UUID?) {
        selectedId = id
        val selected = granularities?.firstOrNull {it.id == selectedId}
        if(selected != null) {
            // The option checked before is unchecked, so only this level's option shows checked.
            binding.timeMaxPrecision.isChecked = false
            binding.timeMidPrecision.isChecked = false
            binding.timeMinPrecision.isChecked = false
            when (selected.level) {
                TimeLevel.EXACT -> {
                    binding.timeMaxPrecision.isChecked = true
                }
                TimeLevel.DATE -> {
                    binding.timeMidPrecision.isChecked = true
                }
                TimeLevel.YEAR -> {
                    binding.timeMinPrecision.isChecked = true
                }
            }
            showTimestamp(selected.level, selected.timestamp)
        } else {
            binding.timeMaxPrecision.isChecked = false
            binding.timeMidPrecision.isChecked = false
            binding.timeMinPrecision.isChecked = false
            binding.timeBody.setText(R.string.choose_below)
        }
    }


    interface SelectionListener {
        fun onSelectionChanged(id: UUID)
    }
}
