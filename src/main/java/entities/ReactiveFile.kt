/*
 * Records one processed content hash with its media type; id starts at 0.
 */
package entities

/**
 * One row of `reactiveFiles`: the content hash of a file already processed reactively.
 * `type` is 1 for an image and 3 for a video.
 */
class ReactiveFile(
    @JvmField var contentHash: String,
    @JvmField var type: Int
) {
    @JvmField
    var id: Long = 0
}
