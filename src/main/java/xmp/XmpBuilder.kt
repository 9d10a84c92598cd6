/*
 * Holds the packet as an editable template; build returns it bare or inside the xpacket wrapper.
 */
package xmp

/**
 * The XMP packet embedded in saved photos. The caller puts the content hash in place of
 * {contentHash} in [template].
 */
class XmpBuilder {
    var template: String =
        "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">" +
            "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
            "<rdf:Description rdf:about=\"\" xmlns:lorberio=\"http://ns.lorberio.com/xmp/1.0/\" " +
            "lorberio:contentHash=\"{contentHash}\"/>" +
            "</rdf:RDF>" +
            "</x:xmpmeta>"

    /**
     * The packet text; with [wrapped] it is enclosed in the xpacket processing instructions.
     */
    fun build(wrapped: Boolean): String {
        if (!wrapped) return template
        // The begin attribute holds the U+FEFF byte-order mark, and the template goes between the
        // two instructions unchanged, placeholder included.
        return "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>" +
            template +
            "<?xpacket end=\"w\"?>"
    }
}
