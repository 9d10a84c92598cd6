package app.gallery

import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem

import java.io.Serializable

/**
 * One gallery row: a date heading with a title, or a media entry, and serializable.
 */
class GalleryItem(
    var media: MediaItem? = null,
    var isHeading: Boolean = false,
    var title: String? = null): Serializable
