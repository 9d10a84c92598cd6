/*
 * Runs captures through the app under Robolectric with native graphics and checks what reaches
 * BackendStandIn. The helpers capture() and rows() drive the capture screen and read the saved
 * database rows, and stored() reads what the backend keeps for the device under a key and a
 * content hash. Tests that change the default locale or the camera outputs factory rely on
 * tearDown to restore both. Other tests call the native pixel decode and the perceptual hash
 * directly, or run sync passes by hand against backend answers set up to succeed, conflict, reject
 * the signature or fail.
 */
package com.lorberio.lib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import androidx.exifinterface.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.media.CamcorderProfile
import app.media.HashUtils
import app.sdk.Lorberio
import app.sdk.R as SdkR
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadata
import com.lorberio.lib.utils.ImageHashUtils
import com.lorberio.lib.camera.CameraOutputs
import com.lorberio.lib.cai.ThumbnailHelper
import com.lorberio.lib.utils.pHashUtilsTurbo
import backend.BackendStandIn
import backend.MediaRoutes
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.cameras
import com.lorberio.lorberioCapture.capture
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.rows
import com.lorberio.lorberioCapture.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.util.Base64
import java.time.Duration
import java.util.Collections
import java.util.Locale
import security.KeyPairFactory
import kotlin.concurrent.thread

/** A capture from the capture screen through the hash workers and the sync to the backend stand-in. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PipelineTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    private lateinit var backend: BackendStandIn

    /** A back camera (id 0) with one 1920x1080 JPEG size and a 720p profile; an online, signed app. */
    @Before
    fun setUp() {
        // Cleared so this test's database is built again rather than reused.
        AppDatabase.instance = null
        cameras(app)
        installedAndOnline(app)
        app.initialize()
        backend = BackendStandIn.start()
    }

    /**
     * Read when the test instance is built, before any test swaps the factory, so tearDown can put
     * it back and the video test can wrap it.
     */
    private val standIn = CameraOutputs.Setting.factory

    /**
     * Saved in the same way for tearDown, since the video test sets a German default.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        CameraOutputs.Setting.factory = standIn
        backend.stop()
    }

    /**
     * Null while no device is registered or nothing is stored for the hash; reads under the
     * backend's lock so it does not race the backend's own updates.
     */
    private fun stored(key: String, hash: String) = synchronized(backend) { backend.devices.values.firstOrNull()?.let { MediaRoutes.stored(it, key)[hash] } }

    @Test
    fun photosTakenBackToBackAreSavedWithTheirHashesListedAndTheirMetadataAndTiledHashesStored() {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = -13.405; accuracy = 5f; time = System.currentTimeMillis() })
        val screen = capture(app, photos = 2)
        // Destructures the first two rows, one for each photo; both must be type 1.
        val (row, second) = rows(app)
        assertEquals(1 to 1, row.type to second.type)
        // Each photo is an item of its own, its metadata stored apart (the same hash would be refused as a conflict).
        assertNotEquals(row.contentHash, second.contentHash)
        waitFor("second upload") { stored("media", second.contentHash!!) != null }
        val saved = File(row.path!!)
        assertEquals(screen.outputDirectory, saved.parentFile)
        assertTrue(saved.name.matches(Regex("SRL_\\d{8}_\\d{9}\\.jpeg")))
        // The hash is of the photo before the XMP segment that carries it.
        val bytes = saved.readBytes()
        // Offset of the XMP namespace string; in a JPEG APP1 segment it follows the two marker
        // bytes and the two big-endian length bytes, so the segment starts at xmp - 4.
        val xmp = String(bytes, Charsets.ISO_8859_1).indexOf("http://ns.adobe.com/xap/1.0/")
        assertTrue(String(bytes, Charsets.ISO_8859_1).contains(row.contentHash!!))
        // The length counts its own two bytes but not the marker, so the segment ends at xmp - 4 +
        // 2 + length; a length of 0x0200, for example, spans 514 bytes from the marker. Hashing
        // the file without that range must give the row's contentHash.
        assertEquals(row.contentHash, HashUtils.hash(bytes.copyOfRange(0, xmp - 4) + bytes.copyOfRange(xmp - 4 + 2 +
            ((bytes[xmp - 2].toInt() and 0xff shl 8) or (bytes[xmp - 1].toInt() and 0xff)), bytes.size)))
        waitFor("uploads") { stored("media", row.contentHash!!) != null && stored("tiledHashes", row.contentHash!!) != null }
        val metadata = stored("media", row.contentHash!!) as Map<*, *>
        assertEquals(true, metadata["lorberioCaptured"])
        assertEquals(listOf(52.52, -13.405), (metadata["gps"] as Map<*, *>).let { listOf(it["lat"], it["lon"]) })
        val exif = ExifInterface(saved)
        // A negative longitude becomes W in the EXIF ref, while latLong still reads back -13.405.
        assertEquals("N" to "W", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) to exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))
        assertEquals(-13.405, exif.latLong!![1], 0.001)
        val tiles = stored("tiledHashes", row.contentHash!!) as List<*>
        // 100 tile entries, each with a pHash of 64 lowercase hex digits.
        assertEquals(100, tiles.size)
        assertTrue(tiles.all { ((it as Map<*, *>)["pHash"] as String).matches(Regex("[0-9a-f]{64}")) })
    }

    @Test
    fun aPhotoTakenAfterTheDeviceMovedCarriesTheNewFix() {
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        fun at(lat: Double) = locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Each fix sets both the wall-clock time and elapsedRealtimeNanos, so the fixes are
            // ordered on both clocks.
            latitude = lat; longitude = 13.405; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        at(52.52)
        val screen = capture(app)
        val first = rows(app).single().contentHash
        // Advances the main looper's clock by a second, so the second fix is later than the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        at(48.137)
        shadowOf(Looper.getMainLooper()).idle()
        // The second photo is taken on the same screen rather than through another capture() call.
        screen.binding.captureButton.performClick()
        // Waits, with the longer limit of 90, for two rows of which none is still processing.
        waitFor("second row", 90) { rows(app).let { it.size == 2 && it.none { row -> row.processing } } }
        // The new row is the one whose hash differs from the first.
        val hash = rows(app).map { it.contentHash!! }.single { it != first }
        waitFor("second upload") { stored("media", hash) != null }
        assertEquals(48.137, ((stored("media", hash) as Map<*, *>)["gps"] as Map<*, *>)["lat"])
    }

    @Test
    fun aVideoIsSavedWithItsHashListedAndItsMetadataStored() {
        // A decimal comma in the coordinates' seconds, and an altitude after the longitude.
        Locale.setDefault(Locale.GERMANY)
        // What the platform's MediaMetadataRetriever reads from the recorded file (the 720p profile).
        CameraOutputs.Setting.factory = CameraOutputs.Factory { context, id ->
            val outputs = standIn.create(context, id)
            // Set in startRecording so stopRecording knows which file to describe.
            var path = ""
            // Delegates every other call to the original outputs.
            object : CameraOutputs by outputs {
                override fun startRecording(p: String, profile: CamcorderProfile, withAudio: Boolean, maxMs: Int) { path = p; outputs.startRecording(p, profile, withAudio, maxMs) }
                override fun stopRecording() {
                    outputs.stopRecording()
                    // Registered for the recorded file after recording stops, so a later
                    // MediaMetadataRetriever read of that file sees a duration of 300, a size of
                    // 1280x720 and an ISO 6709 location with altitude.
                    val source = DataSource.toDataSource(context, Uri.fromFile(File(path)))
                    mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "300", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280",
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720", MediaMetadataRetriever.METADATA_KEY_LOCATION to "+52.5200-013.4056+034.000/").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(source, k, v) }
                }
            }
        }
        val screen = capture(app, video = true)
        val row = rows(app).single()
        // Type 3 for the video row, where photos are 1.
        assertEquals(3, row.type)
        assertEquals(screen.outputDirectory, File(row.path!!).parentFile)
        // The copy carries its hash in a trailing box.
        assertTrue(String(File(row.path!!).readBytes(), Charsets.ISO_8859_1).contains(row.contentHash!!))
        waitFor("upload") { stored("media", row.contentHash!!) != null }
        assertEquals(row.contentHash, (stored("media", row.contentHash!!) as Map<*, *>)["contentHash"])
        val exif = (stored("media", row.contentHash!!) as Map<*, *>)["exifValues"] as Map<*, *>
        // 13.4056 degrees as rationals: 13 degrees; 0.4056 × 60 = 24.336 gives 24 minutes; 0.336 ×
        // 60 = 20.16 gives 20160/1000 seconds, with a dot despite the German default; the minus
        // sign gives W.
        assertEquals("13/1,24/1,20160/1000" to "W", exif["gpsLongitude"] to exif["gpsLongitudeRef"])
    }

    /** A 320x240 JPEG, left half red and right half a horizontal grey ramp (or its inverse). */
    private fun jpeg(quality: Int, inverted: Boolean = false): ByteArray {
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 320) for (y in 0 until 240) {
            // grey runs from 0 at x = 0 to 255 at x = 319 in integer steps, for example 127 at x =
            // 160 (160·255/319 = 127.9, truncated); the inverted form mirrors it, and the red half
            // stays the same.
            val grey = if (inverted) 255 - x * 255 / 319 else x * 255 / 319
            bitmap.setPixel(x, y, if (x < 160) Color.RED else Color.rgb(grey, grey, grey))
        }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
    }

    @Test
    fun theNativeDecodeGivesRgbaPixelsNearHashesForNearImagesAndScaledThumbnails() {
        val turbo = pHashUtilsTurbo(app)
        // RGBA at 4 bytes per pixel gives 320·240·4 = 307200 bytes.
        val pixels = turbo.getImagePixelData(jpeg(95), jpeg(95).size)
        assertEquals(320 * 240 * 4, pixels.size)
        // Byte offset of pixel (10, 10) is 10 × 1280 + 10 × 4 = 12840, read as r, g, b, a in
        // order; the pixel lies in the red half.
        val (r, g, b, a) = (0..3).map { pixels[10 * 320 * 4 + 10 * 4 + it].toInt() and 0xff }
        assertTrue("red, opaque: $r $g $b $a", r > 230 && g < 25 && b < 25 && a == 255)
        // Hamming distance between two hex hashes: the set bits of their XOR.
        fun distance(x: String, y: String) = BigInteger(x, 16).xor(BigInteger(y, 16)).bitCount()
        val hash = turbo.perceptualHash(jpeg(95))
        assertEquals(hash, turbo.perceptualHash(jpeg(95)))
        // Neither nearly all zeros nor nearly all ones: between 32 and 224 bits set.
        assertTrue(hash, BigInteger(hash, 16).bitCount() in 32..224)
        // Heavier compression at quality 40 may change at most 8 bits, while the inverted ramp
        // must change at least 32.
        assertTrue(distance(hash, turbo.perceptualHash(jpeg(40))) <= 8)
        assertTrue(distance(hash, turbo.perceptualHash(jpeg(95, inverted = true))) >= 32)
        // 280x210 keeps the 4:3 shape of 320x240; only the header is decoded to read the size.
        val thumbnail = ThumbnailHelper.getThumbnail(jpeg(95), jpeg(95).size, 280, 210)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.size, bounds)
        assertEquals(280 to 210, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun syncDeletesRecordsOnSuccessAConflictOrABadSignatureAndKeepsThemOnAServerError() {
        // REACTIVE stores the record without scheduling the worker: the test runs the pass itself.
        val hashUtils = ImageHashUtils(app, ExecutionMode.REACTIVE)
        // Each store runs on a new thread and is joined, so its record exists before the next
        // line.
        fun store(hash: String) = thread { hashUtils.storeMetadata(ImageMetadata().apply { contentHash = hash }, app) }.join()
        val syncer = Lorberio.instance!!.getStore()
        // One sync pass and then the count of records still pending, both on a joined thread; the
        // local variable carries the count out.
        fun pending(): Int { var n = 0; thread { syncer.syncPending(); n = syncer.syncRecordDao.count }.join(); return n }
        // Failure broadcasts as (contentHash, reason) pairs, in the order they were sent.
        fun failures() = shadowOf(app).broadcastIntents.filter { it.action == app.getString(SdkR.string.srl_item_sync_failed) }
            .map { it.getStringExtra("contentHash") to it.getStringExtra("reason") }
        store("a")
        store("a")
        // The same hash twice: the first is stored, the second is answered as a conflict, and both
        // records are deleted, leaving 0.
        assertEquals(0, pending())
        assertTrue(stored("media", "a") != null)
        assertEquals(listOf("a" to "CONFLICT"), failures())
        // Only the first store counts as synced.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == app.getString(SdkR.string.srl_item_synced) })
        // Signed with a key other than the one the server registered: 403.
        val keys = KeyPairGenerator.getInstance("RSA").run { List(2) { generateKeyPair() } }
        // The server holds the second key's public half while the first key signs, so the
        // signature check fails.
        synchronized(backend) { backend.devices.values.single().data["key"] = mapOf("publicKey" to Base64.getEncoder().encodeToString(keys[1].public.encoded)) }
        KeyPairFactory.privateKey = keys[0].private
        try {
            store("c")
        } finally {
            // Reset in finally even when the store throws.
            KeyPairFactory.privateKey = null
        }
        assertEquals(0, pending())
        assertEquals("c" to "FORBIDDEN", failures().last())
        // A store the server cannot write: 500, and the record waits for the next pass.
        synchronized(backend) { backend.devices.values.single().data["media"] = Collections.unmodifiableMap(HashMap<String, Any?>()) }
        store("b")
        // The 500 leaves b's record for the next pass: one pending.
        assertEquals(1, pending())
    }
}
