/*
 * Tells DiffUtil how an old and a new gallery list differ, where each entry is either a heading or
 * a media record. Headings are matched by title and media entries by media id. Content equality
 * then also compares record fields.
 */
package app.gallery

import androidx.recyclerview.widget.DiffUtil
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord

class GalleryDiffCallback(val oldList: List<GalleryItem>,
                          val newList: List<GalleryItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        // Headings
        if (old.isHeading && new.isHeading && old.title == new.title) {
            return true
        }

        if (old.isHeading && !new.isHeading || !old.isHeading && new.isHeading)
            return false

        // Media records
        val oldRecord = old.media!!
        val newRecord = new.media!!

        var status = true

        // Compliance records must also match on processing state, snapshot id and snapshot
        // permission; other record types compare only the shared fields below.
        if (oldRecord is ComplianceRecord && newRecord is ComplianceRecord) {
            status = if (oldRecord.processing != newRecord.processing) false
            else if (oldRecord.snapshotId != newRecord.snapshotId) false
            else if (oldRecord.snapshotPermitted != newRecord.snapshotPermitted) false
            else oldRecord.snapshotId == newRecord.snapshotId
        }

        // Any differing shared field marks the item changed. For example, the same id 5 with a
        // newer dateModified returns false and the row is rebound; otherwise the
        // compliance-specific status decides.
        return if (oldRecord.id != newRecord.id) false
        else if (oldRecord.type != newRecord.type) false
        else if (oldRecord.path != newRecord.path) false
        else if (oldRecord.dateModified != newRecord.dateModified) false
        else if (oldRecord.path != newRecord.path) false
        else status
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        return when {
            // Two headings are the same item when their titles match, and a heading and a media
            // entry never are. Media entries match on id alone, so an edited record keeps its row
            // and is only rebound.
            old.isHeading && new.isHeading -> old.title == new.title
            old.isHeading || new.isHeading -> false
            else -> {
                old.media!!.id == new.media!!.id
            }
        }
    }
}
