/*
 * Shared columns plus a row id for both row kinds; the two type checks compare against those
 * codes, so any other type is neither image nor video.
 */
package com.lorberio.lorberioCapture.feature.persistance.db.entity

import java.io.Serializable

/**
 * The columns `mediaRecords` and `caiFiles` share. Serializable, so an item travels as an Intent
 * extra. `type` is 1 for an image and 3 for a video.
 */
abstract class MediaItem(
    var path: String?,
    var contentHash: String?,
    var type: Int,
    var dateModified: Long?
) : Serializable {
    var id: Long = 0

    fun isImage() = type == 1

    val isVideo: Boolean
        get() = type == 3
}
