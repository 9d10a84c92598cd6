package mediametadata.model

import com.lorberio.lib.extensions.reactive.model.MpegAtom

/**
 * What Mp4MetadataParser reads from an MPEG-4 file: the channel count of the first audio track
 * and the top-level atoms in file order.
 */
data class AudioMetadata(
    var audioChannels: Int? = null,
    var atoms: MutableList<MpegAtom> = mutableListOf()
)
