/*
 * One queued request held as nullable strings: URL, method, body, headers and content hash.
 */
package entities

/**
 * One row of `syncRecords`: a queued request. Every value is stored encrypted (SyncRecordMapper).
 * The id is 0 until the row is read back; the store writes 0 as NULL so SQLite assigns one.
 */
class SyncRecord(
    @JvmField var url: String?,
    @JvmField var method: String?,
    @JvmField var body: String?,
    @JvmField var headers: String?,
    @JvmField var contentHash: String?
) {
    @JvmField
    var id: Long = 0
}
