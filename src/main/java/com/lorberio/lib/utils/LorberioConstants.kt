/*
 * Groups internal string constants for image saving: intent extra keys for the file path and name,
 * success and failure broadcast action names, and reason codes, all visible only inside this
 * module.
 */
package com.lorberio.lib.utils

internal object LorberioConstants {

    internal const val FILE_PATH = "IMAGE_ABSOLUTE_PATH"

    internal const val FILE_NAME = "IMAGE_FILE_NAME"

    internal const val BROADCAST_IMAGE_SUCCESS_INTENT = "com.lorberio.srllib.imageSuccessfullySaved"

    internal const val BROADCAST_IMAGE_FAILURE_INTENT = "com.lorberio.srllib.imageSaveFailure"

    internal const val EXTRA_REASON = "reason"
    internal const val EXTRA_CONTENT_HASH = "contentHash"
    internal const val REASON_FORBIDDEN = "FORBIDDEN"
    internal const val REASON_CONFLICT = "CONFLICT"
    internal const val REASON_UNKNOWN = "UNKNOWN"

}
