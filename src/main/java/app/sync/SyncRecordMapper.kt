package app.sync

import android.util.Base64
import app.core.ServiceLocator
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import entities.SyncRecord
import okio.Buffer
import http.HeaderPair
import requests.SyncRequest
import security.EncryptionManager
import security.KeyPairFactory
import android.content.Context
import okhttp3.Request
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.Signature

object SyncRecordMapper {
/**
 * Null-safe so a null map serializes as JSON null; used by toSyncRecord. Built on first use,
 * after the start has set the shared Moshi.
 */
private val headersAdapter: JsonAdapter<Map<String, String>>? by lazy {
    ServiceLocator
        .instance
        .moshi
        .adapter<Map<String, String>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java,
            ),
        )?.nullSafe()
}

/**
 * Builds a SyncRequest from an outgoing request and appends an RSA signature header over
 * signingPayload.
 */
fun fromRequest(request: Request): SyncRequest {
    val self = SyncRequest()
    self.url = request.url.toString()
    self.method = request.method
    try {
        // A request without a body gets "2"; a body that fails to write gets an empty string.
        self.body =
            request.body
                ?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readByteArray().toString(StandardCharsets.UTF_8)
                } ?: "2"
    } catch (e: IOException) {
        e.printStackTrace()
        self.body = ""
    }
    // Taken after url, method and body are assigned and before headers are set.
    val payload = self.signingPayload()

    // need to copy the headers to make sure the signature isthe last entry in the headerlist
    val headers = mutableListOf<HeaderPair>()


    // Names are deduplicated case-insensitively and sorted, so each header's values are added
    // once, in a stable order.
    List(request.headers.size) { request.headers.name(it) }
        .toSortedSet(String.CASE_INSENSITIVE_ORDER)
        .forEach { name ->
            request.headers(name).forEach { value ->
                headers.add(HeaderPair(name, value))
            }
        }

    try {
        // With no private key no Signature header is added; signing errors are printed and also
        // leave it out.
        KeyPairFactory.privateKey?.let { key ->
            val signatureBytes =
                Signature.getInstance("SHA256withRSA").run {
                    initSign(key)
                    update(payload.toByteArray(StandardCharsets.UTF_8))
                    sign()
                }
            // NO_WRAP keeps the value on one line, as a header value requires.
            val encodedSignature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
            headers.add(HeaderPair("Signature", encodedSignature))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    self.headers = headers
    return self
}

/**
 * Decrypts every stored field; a null result for body, url or hash throws.
 */
fun fromSyncRecord(
    context: Context,
    syncRecord: SyncRecord,
): SyncRequest {
    return with(SyncRequest()) {
        body = EncryptionManager.decrypt(context, syncRecord.body)!!
        url = EncryptionManager.decrypt(context, syncRecord.url)!!
        method = EncryptionManager.decrypt(context, syncRecord.method)
        hash = EncryptionManager.decrypt(context, syncRecord.contentHash)!!

        // A null headers column throws here, before any parsing.
        val headersJson = syncRecord.headers!!
        val adapter =
            ServiceLocator
                .instance
                .moshi
                .adapter<Map<String, String>>(
                    Types.newParameterizedType(
                        Map::class.java,
                        String::class.java,
                        String::class.java,
                    ),
                )

        // On a parse failure the headers are left as they are.
        try {
            val headersMap = adapter.fromJson(headersJson)!!

            // Names and values are each stored encrypted, so each is decrypted on its own.
            val headerList =
                headersMap.keys.map { key ->
                    HeaderPair(
                        name = EncryptionManager.decrypt(context, key),
                        value = EncryptionManager.decrypt(context, headersMap.getValue(key)),
                    )
                }

            headers = headerList
        } catch (e: IOException) {
            e.printStackTrace()
        }

        this
    }
}

fun toSyncRecord(
    context: Context,
    entity: SyncRequest,
): SyncRecord {
    // Header pairs with a null or empty name or value (such as the Authorization header before the
    // first token, which encrypt turns into null) are dropped; pairs whose encrypted names are equal
    // keep only the last value.
    return SyncRecord(
        url = EncryptionManager.encrypt(context, entity.path()),
        method = EncryptionManager.encrypt(context, entity.method),
        body = EncryptionManager.encrypt(context, entity.signingPayload()),
        headers =
            headersAdapter!!.toJson(
                entity.headers
                    .mapNotNull { (name, value) ->
                        if (name.isNullOrEmpty() || value.isNullOrEmpty()) {
                            null
                        } else {
                            EncryptionManager.encrypt(context, name)!! to EncryptionManager.encrypt(context, value)!!
                        }
                    }.toMap(HashMap()),
            ),
        contentHash = EncryptionManager.encrypt(context, entity.contentHash()),
    )
}
}
