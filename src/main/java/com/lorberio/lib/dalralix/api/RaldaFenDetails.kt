/*
 * Holds display details decoded from JSON by Moshi: icons, legal links, contact-form texts and
 * intro-overlay texts. It is Serializable, so a decoded instance can be passed whole through Java
 * serialization.
 */
package com.lorberio.lib.dalralix.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.UUID

/**
 * The generated adapter rejects JSON that lacks any non-null property without a default, such as
 * name or largeIconUrl. The nullable properties default to null when absent and are var, so they
 * can be changed after decoding. Decoding id needs a UUID adapter on the Moshi instance, since
 * Moshi has none built in.
 */
@JsonClass(generateAdapter = true)
data class RaldaFenDetails(
    @Json(name = "id")
    val id: UUID,

    @Json(name = "name")
    val name: String,

    @Json(name = "smallIconUrl")
    var smallIconUrl: String? = null,

    @Json(name = "largeIconUrl")
    val largeIconUrl: String,

    @Json(name = "privacyUrl")
    var privacyUrl: String? = null,

    @Json(name = "termsUrl")
    var termsUrl: String? = null,

    @Json(name = "contactFormTitle")
    val contactFormTitle: String,

    @Json(name = "contactFormMessage")
    val contactFormMessage: String,

    @Json(name = "contactFormConsent")
    val contactFormConsent: String,

    @Json(name = "contactFormConsentStatement")
    val contactFormConsentStatement: String,

    @Json(name = "privacyLinkText")
    var privacyLinkText: String? = null,

    @Json(name = "termsLinkText")
    var termsLinkText: String? = null,

    @Json(name = "hasIntroOverlay")
    val hasIntroOverlay: Boolean,

    @Json(name = "introOverlayTitle")
    var introOverlayTitle: String? = null,

    @Json(name = "introOverlayBody")
    var introOverlayBody: String? = null,

    @Json(name = "introOverlayEmphasis")
    var introOverlayEmphasis: String? = null,

    @Json(name = "infoUrl")
    var infoUrl: String? = null
) : Serializable
