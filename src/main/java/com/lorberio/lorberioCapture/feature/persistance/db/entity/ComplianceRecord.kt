package com.lorberio.lorberioCapture.feature.persistance.db.entity

/**
 * One row of `mediaRecords`: a captured file, whether it is still being processed, and its
 * snapshot permission (null until the server answered) and snapshot id.
 */
class ComplianceRecord(
    path: String?,
    contentHash: String?,
    var processing: Boolean,
    var snapshotPermitted: Boolean?,
    var snapshotId: String?,
    type: Int,
    dateModified: Long?,
    var localCaiEligible: Boolean
) : MediaItem(path, contentHash, type, dateModified)
