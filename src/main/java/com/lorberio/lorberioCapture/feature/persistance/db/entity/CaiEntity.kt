package com.lorberio.lorberioCapture.feature.persistance.db.entity

/**
 * One row of `caiFiles`: a file carrying CAI data.
 */
class CaiEntity(
    path: String?,
    contentHash: String?,
    type: Int,
    dateModified: Long?
) : MediaItem(path, contentHash, type, dateModified)
