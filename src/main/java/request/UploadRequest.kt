package request

import java.io.File

/**
 * One CAI creation request from the viewer: the content hash of the item (id), its local copy and
 * its file name.
 */
class UploadRequest<T>(val id: T, val file: File, val filename: String)
