/*
 * Feeds a RecyclerView from a flat list of GalleryItem rows, where headings show a date and the
 * other rows show a media thumbnail with badges. The editing flag switches every media row between
 * normal mode, where a tap goes to the selection listener and snapshot badges show, and selection
 * mode, where a tap toggles the media id in selectedIds. toggleSelection rebinds just that row and
 * reports the new count, and the bind animates the thumbnail padding and video icon between
 * selected and unselected layouts. Turning editing off clears the selection and rebinds all rows.
 */
package app.gallery

import android.animation.ValueAnimator
import android.util.ArrayMap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.list.ItemClickListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord

import java.util.ArrayList
import kotlin.properties.Delegates

class GalleryAdapter internal constructor(var items: ArrayList<GalleryItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater? = null
    var selectionListener: ItemClickListener<GalleryItem>? = null
    private var videoSnapshotsEnabled: Boolean? = null
    /**
     * Selection is keyed by media id and only presence counts: binds test containsKey, and
     * deselecting removes the key instead of storing false.
     */
    val selectedIds = ArrayMap<Long, Boolean>()

    /**
     * The observer runs on every assignment, even when the value does not change, so setting false
     * again still clears and rebinds everything.
     */
    var editing: Boolean by Delegates.observable(false) { _, _, editing ->
        if (!editing) {
            selectedIds.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The layout resource id itself serves as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].isHeading) R.layout.list_item_date_heading else R.layout.list_item_media
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is MediaViewHolder) {

            val media = item.media
            var showSelection = false

            // Only ComplianceRecord items that are not processing can show the selection mark;
            // others fall into the reset block below.
            if (editing && media is ComplianceRecord && !media.processing) {
                holder.selectionIndicator.visibility = View.VISIBLE
                showSelection = true

                val id = media.id
                if (selectedIds.containsKey(id)) {
                    holder.selectionIndicator.setImageResource(R.drawable.ic_gallery_item_selected)
                    // Animate the video icon to show selection
                    val endingPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, holder.thumbnail.resources.displayMetrics).toInt()
                    val startPadding = holder.thumbnail.paddingEnd
                    // Each animation starts from the holder's current padding, so rebinding a row
                    // already in that state animates from a value to itself.
                    val animator = ValueAnimator.ofInt(startPadding, endingPadding)
                    animator.addUpdateListener { holder.thumbnail.setPadding(0, 0, it.animatedValue as Int, 0) }
                    animator.start()

                    val topRightXEndingMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, holder.thumbnail.resources.displayMetrics).toInt()
                    val layoutParams = holder.videoIndicator.layoutParams as ConstraintLayout.LayoutParams
                    val startTopRightXMargin = layoutParams.marginEnd
                    val marginAnimator = ValueAnimator.ofInt(startTopRightXMargin, topRightXEndingMargin)
                    marginAnimator.addUpdateListener { layoutParams.marginEnd = it.animatedValue as Int }
                    marginAnimator.start()

                    // The video icon shrinks to 65% while selected and is animated back to full
                    // size on deselect.
                    holder.videoIndicator.animate().scaleX(0.65f).scaleY(0.65f).start()
                } else {
                    holder.selectionIndicator.setImageResource(R.drawable.ic_gallery_item_unselected)
                    // Animate the video icon to show deselection
                    val endingPadding = 0
                    val startPadding = holder.thumbnail.paddingEnd
                    val animator = ValueAnimator.ofInt(startPadding, endingPadding)
                    animator.addUpdateListener { holder.thumbnail.setPadding(0, 0, it.animatedValue as Int, 0) }
                    animator.start()

                    // 3 dp matches the default margin that the reset block sets.
                    val topRightXEndingMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, holder.thumbnail.resources.displayMetrics).toInt()
                    val layoutParams = holder.videoIndicator.layoutParams as ConstraintLayout.LayoutParams
                    val startTopRightXMargin = layoutParams.marginEnd
                    val marginAnimator = ValueAnimator.ofInt(startTopRightXMargin, topRightXEndingMargin)
                    marginAnimator.addUpdateListener { layoutParams.marginEnd = it.animatedValue as Int }
                    marginAnimator.start()

                    holder.videoIndicator.animate().scaleX(1.0f).scaleY(1.0f).start()
                }
            }

            // Holders are recycled, so a holder last bound as selected would keep its padding,
            // scale and margins without this reset; here topMargin is also set, which the
            // animations never touch.
            if (!showSelection) {
                holder.selectionIndicator.visibility = View.GONE
                // Reset to default states for scale, padding, and margins when no selection is shown
                holder.thumbnail.setPadding(0, 0, 0, 0)
                holder.videoIndicator.scaleX = 1.0f
                holder.videoIndicator.scaleY = 1.0f
                val topRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, holder.thumbnail.resources.displayMetrics).toInt()
                with((holder.videoIndicator.layoutParams as ConstraintLayout.LayoutParams)) {
                    marginEnd = topRightMargin
                    topMargin = topRightMargin
                }
            }

            val context = holder.badge.context
            // The video icon follows the media type for every row, including processing ones.
            holder.videoIndicator.visibility = if (item.media?.isVideo == true) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Processing rows get a plain background and an early return, skipping the image load,
            // badges and the click handlers below.
            if (media is ComplianceRecord && media.processing) {
                holder.thumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.processingBackground))
                // Cancels an image load still running from the holder's earlier bind.
                Glide.with(holder.thumbnail).clear(holder.thumbnail)
                holder.thumbnail.setImageBitmap(null)
                holder.processingImage.visibility = View.VISIBLE
                holder.processingText.visibility = View.VISIBLE
                holder.badge.visibility = View.GONE
                // An empty listener takes the tap, so it does nothing.
                holder.thumbnail.setOnClickListener {
                    // Do nothing
                }
                return
            }

            holder.processingImage.visibility = View.GONE
            holder.processingText.visibility = View.GONE
            // The earlier listener is cleared here and replaced further down.
            holder.thumbnail.setOnClickListener(null)

            // The path string is loaded centre-cropped, and both the source and the transformed
            // result are cached on disk.
            Glide.with(holder.thumbnail)
                .load(item.media?.path)
                .apply(RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.thumbnail)

            // Initially reset the badge to the provided state
            holder.badge.visibility = View.GONE
            // The badge is reset because the holder may be recycled; it stays hidden in editing
            // mode and for records whose snapshotPermitted is null.
            holder.badge.text = ""

            if (!editing) {
                item.media?.let { item ->
                    if (item is ComplianceRecord) {
                        // For a permitted record the badge shows the public icon; a null
                        // snapshotId picks the unshared style and private text, any id picks the
                        // shared style and public text.
                        if (item.snapshotPermitted == true && (item.isOwned() || LorberioCaptureApp.fromContext(context).videoSnapshotsEnabled)) {
                            holder.badge.visibility = View.VISIBLE
                            if (item.snapshotId == null) {
                                holder.badge.setBackgroundResource(R.drawable.badge_snapshot_unshared)
                                holder.badge.setText(R.string.snapshot_shared_private)
                            } else {
                                holder.badge.setBackgroundResource(R.drawable.badge_snapshot_shared)
                                holder.badge.setText(R.string.snapshot_shared_public)
                            }
                            holder.badge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, 0, 0)
                        } else if (item.snapshotPermitted == false) {
                            holder.badge.visibility = View.VISIBLE
                            holder.badge.setBackgroundResource(R.drawable.badge_snapshot_unshareable)
                            holder.badge.setText(R.string.snapshot_shared_private)
                            holder.badge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white_24dp, 0, 0, 0)
                        }
                    } else if (item is CaiEntity) {
                        // CaiEntity badges set only the background and a start drawable, so the
                        // text stays the empty string from the reset.
                        holder.badge.setBackgroundResource(R.drawable.badge_snapshot_shared)
                        holder.badge.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.badge_cai, 0, 0, 0)
                        holder.badge.visibility = View.VISIBLE
                    }
                }
            }

            holder.thumbnail.setOnClickListener {
                // adapterPosition is read at click time because the row may have moved since it
                // was bound. In editing mode a click toggles selection; otherwise the item goes to
                // the selection listener.
                if (editing) {
                    item.media?.let { media -> toggleSelection(holder.adapterPosition, media.id) }
                } else {
                    selectionListener?.onItemSelected(item)
                }
            }

            // A long press outside editing selects the item, which starts selection mode; in
            // editing mode it is left unconsumed.
            holder.thumbnail.setOnLongClickListener {
                if (!editing) {
                    item.media?.let { media -> toggleSelection(holder.adapterPosition, media.id) }
                    true
                } else {
                    false
                }
            }

        } else if (holder is DateViewHolder) {
            // A null title leaves the date text empty.
            holder.dateText.text = items[position].title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflater is created once from the first parent's context and reused for all later
        // rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }

        // Don't need to constantly re-alloc these
        if (videoSnapshotsEnabled == null) {
            videoSnapshotsEnabled = LorberioCaptureApp.fromContext(parent.context).videoSnapshotsEnabled
        }

        val view = inflater!!.inflate(viewType, parent, false)

        // Any view type other than the media layout gets a date holder.
        return if (viewType == R.layout.list_item_media) {
            MediaViewHolder(view)
        } else {
            DateViewHolder(view)
        }
    }

    /**
     * Flips one id in the selection; for example with {5} selected, toggling 5 leaves {} and
     * toggling 7 leaves {5, 7}.
     */
    fun toggleSelection(position: Int, id: Long) {
        val isSelected = selectedIds[id] == true
        if (isSelected) {
            selectedIds.remove(id)
        } else {
            selectedIds[id] = true
        }

        // Only the one row at position is rebound, which runs its selected or unselected
        // animation.
        notifyItemRangeChanged(position, 1, null)
        // The listener gets the new total, so a count of 0 tells it the last item was deselected.
        selectionListener?.onSelectionChanged(selectedIds.size)
    }

    class DateViewHolder internal constructor(view: View): RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once per holder and reused across binds.
         */
        var dateText: TextView = view.findViewById(R.id.date)
    }

    class MediaViewHolder internal constructor(view: View): RecyclerView.ViewHolder(view) {

        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        val videoIndicator: ImageView = view.findViewById(R.id.videoIndicator)
        val badge: TextView = view.findViewById(R.id.badge)
        val processingImage: ImageView = view.findViewById(R.id.processingImage)
        val processingText: TextView = view.findViewById(R.id.processingText)
        val selectionIndicator: ImageView = view.findViewById(R.id.selectionIndicator)

    }
}

/**
 * Owned content: the ownership answer is the only writer of snapshotPermitted = true, and it
 * writes it for media the server says this device owns.
 */
private fun ComplianceRecord.isOwned() = snapshotPermitted == true
