/*
 * Runs a bottom sheet where the user picks a location granularity and a time granularity for one
 * captured item, then creates, updates, removes or shares a snapshot of it. Shares go out as a
 * plain link, a QR image, a watermarked JPEG or a watermarked video. Button taps set the
 * watermarked and qrRequested flags and push the shared mutable selection into Rx subjects.
 * Results come back through the SnapshotView callbacks (showSnapshot, onFetchResult, showError and
 * the show* visibility methods), which write into the same selection and redraw through updateUi.
 * showSnapshot reads the flags to choose the share path, and each path ends in a chooser whose
 * launcher dismisses the sheet when it returns.
 */
package app.snapshot

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.exifinterface.media.ExifInterface
import api.SnapshotClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.GranularityResponse
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import com.lorberio.lib.snapshot.api.SnapshotResponse
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.snaphot.LocationGranularityView
import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection
import com.lorberio.lorberioCapture.feature.snaphot.TimeGranularityView
import app.media3.DialogFactory as dialogs
import com.lorberio.lorberioCapture.databinding.FragmentSnapshotBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import snapshot.FileShareUtils
import snapshot.SnapshotManager
import usecase.LimitedRunUseCase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import maps.standin.MapFragmentStandIn
import sheet.ExpandOnShowListener
import app.selrinia.SelriNiaStorage
import app.media3.ProceedClickListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.math.roundToInt

/**
 * One instance serves as the presenter's view, the map's ready callback and the listener of both
 * granularity pickers, so all of those call back into the same selection state.
 */
class SnapshotFragment : BottomSheetDialogFragment(), SnapshotPresenter.SnapshotView, OnMapReadyCallback,
    LocationGranularityView.OnLocationSelectedListener, TimeGranularityView.SelectionListener {
    /**
     * All four launchers dismiss the sheet once the chooser returns, whatever its result code.
     * They are property initialisers because the Activity Result API needs registration during
     * initialisation.
     */
    private val videoShareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        dismiss()
    }
    private val textShareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        dismiss()
    }
    private val imageShareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        dismiss()
    }
    private val qrShareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        dismiss()
    }

    /**
     * Set only in onCreate. If arguments exist but lack "id", Bundle.getLong returns 0, so this is
     * null only when there are no arguments at all.
     */
    internal var fragmentId: Long? = null
    /**
     * When true, onDestroyView deletes selection.file along with the view.
     */
    var deleteOnDestroy = false
    /**
     * Each of the three share handlers assigns both flags, so at most one of them is true.
     * showSnapshot reads them to pick the watermark, QR or link path.
     */
    internal var watermarked = false
    internal var qrRequested = false

    /**
     * Hash identifying the captured content; passed on to the presenter.
     */
    internal val contentHash by lazy { requireArguments().getString("contentHash", "") }
    /**
     * Created on first access, which needs an attached context. onDestroyView always reads it, so
     * the presenter is built there even if nothing touched it before.
     */
    internal val presenter by lazy {
        LorberioCaptureApp.fromContext(requireContext()).snapshotLazy.value.snapshotPresenter(contentHash)
    }

    private var _binding: FragmentSnapshotBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the !! throws a
     * NullPointerException.
     */
    val binding get() = _binding!!
    /**
     * Nothing in this class assigns it. isImage() on it chooses between the image and video paths,
     * and the two removal handlers read its snapshotId.
     */
    var snapshotItem: ComplianceRecord? = null
    /**
     * Provides recordShare for every share path and the preferences that confirmThen checks.
     */
    internal val analytics by lazy {
        LimitedRunUseCase(SelriNiaStorage(requireContext()))
    }
    // performFirstFetches emits the first content hash and reset before its subscriptions (made
    // through subscribeOn) exist: these three relays hand their latest value to a late subscriber.
    val shareEvents = BehaviorSubject.create<SnapshotSelection>()
    /**
     * PublishSubject keeps no value, so a tap on update or remove made while nothing is subscribed
     * is lost, unlike the three replaying relays.
     */
    val selectionEvents = PublishSubject.create<SnapshotSelection>()
    val deleteEvents = PublishSubject.create<UUID>()
    val contentHashEvents = BehaviorSubject.create<String>()
    val resetEvents = BehaviorSubject.create<Unit>()
    /**
     * Filled by showGranularity. onLocationSelected reads it, so a location callback that arrives
     * before showGranularity throws UninitializedPropertyAccessException.
     */
    private lateinit var granularityChoices: GranularityResponse
    /**
     * Mutable and shared by every handler. clearContent replaces it with a fresh instance that
     * keeps only the file.
     */
    internal var selection = SnapshotSelection()
    private var mapFragment: MapFragmentStandIn? = null
    private var progressDialog: AlertDialog? = null
    /**
     * busy is written by setRefreshing and loading by setEnabled. showLoading shows the controls
     * only when both are false.
     */
    private var busy = false
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With null arguments fragmentId stays null.
        arguments?.also {
            fragmentId = it.getLong("id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSnapshotBinding.inflate(inflater, container, false)
        // shareQR is nullable in the binding, which means the view is missing from some layout
        // variants. Every access to it uses ?.
        binding.shareQR?.setOnClickListener { confirmThen { onShareQr() } }
        binding.share.setOnClickListener {
            confirmThen { onShare() }
        }
        binding.shareImage.setOnClickListener {
            confirmThen { onShareImage() }
        }
        // Emits the same mutable selection object, not a copy, so later changes to selection are
        // visible to whoever holds it.
        binding.update.setOnClickListener { selectionEvents.onNext(selection) }
        // With no snapshotId yet, the remove tap emits nothing.
        binding.remove.setOnClickListener { selection.snapshotId?.let { deleteEvents.onNext(it) } }
        binding.locationGranularityView.setSelection(selection.locationId)
        binding.timeGranularityView.setSelection(selection.timestampId)
        // Re-emits the same hash. Because the relay replays its latest value, a new subscriber
        // also receives it.
        binding.refresh.setOnClickListener { contentHashEvents.onNext(contentHash) }
        // Swallows taps so they do not reach the map underneath
        binding.mapClickthrough.setOnClickListener { }
        return binding.root
    }

    /**
     * Event listener for pressing the share button.
     */
    private fun onShare() {
        // With both flags false, showSnapshot ends in shareLink.
        watermarked = false
        qrRequested = false
        shareEvents.onNext(selection)
    }

    /**
     * Writes a watermarked copy of the image in the background and opens the share chooser for it.
     */
    private fun showImageShareDialog(snapshotSelection: SnapshotSelection) = try {
        // The colours are ARGB longs, and toInt() keeps the low 32 bits, giving opaque black and
        // white colour ints.
        val Black = 0xFF000000
        val White = 0xFFFFFFFF
        // The strip is 5% of the image height, and padding is 17% of the strip height. A
        // 1500-pixel-tall bitmap gives a 75-pixel strip with 12.75 pixels of padding.
        val WatermarkPaddingRatio = 0.17f
        val WatermarkHeightRatio = 0.05f


        // Created on the main thread before the coroutine starts. It is dismissed in
        // invokeOnCompletion whether the work succeeds or fails.
        progressDialog = dialogs.createProgressDialog(requireActivity(),
            getString(R.string.snapshot_watermarking)
        )
        // The decode and drawing run off the main thread; UI changes below are posted back with
        // runOnUiThread. A failure there is logged as the catch below does, and the progress
        // dialog closes when the work ends either way.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e ->
            Log.e("SnapshotFragment", "Error creating watermarked image", e)
        }) {
            val file =
                FileShareUtils.file(requireContext(), snapshotSelection.snapshotId.toString() + ".jpg")
            // Removes the scheme prefix so the watermark shows a shorter address. A null shortUrl
            // throws inside the coroutine and only gets logged.
            val displayUrl =  snapshotSelection.shortUrl!!.replace("https://", "")
            SnapshotClient(requireContext())

            val context: Context = requireContext()
            val source = snapshotSelection.file!!
            // Each failed check throws IOException, which the coroutine's handler logs. Nothing is
            // shared in that case.
            if (!source.exists()) {
                throw IOException("Source File does not exist")
            }
            if (!source.canRead()) {
                throw IOException("Source File cannot be read")
            }
            // The JPEG check looks only at the extension mapped through MimeTypeMap, not at the
            // file's bytes.
            val extension = MimeTypeMap.getFileExtensionFromUrl(source.path)
            if ("image/jpeg" != MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension)
            ) {
                throw IOException("Source file is not a JPEG")
            }
            // An existing regular file is accepted and later overwritten by the FileOutputStream.
            // A missing one is created along with its parent directories.
            file.apply {
                if (exists()) {
                    if (isDirectory) {
                        throw IOException("Destination is a directory")
                    }
                    if (!canRead()) {
                        throw IOException("Destination File cannot be read")
                    }
                    if (!canWrite()) {
                        throw IOException("Destination File cannot be written")
                    }
                } else {
                    parentFile?.mkdirs()
                    createNewFile()
                }
            }

            val typeFaceAscii = Typeface.MONOSPACE

            // EXIF rotation in degrees. Zero means the decoded pixels are already upright.
            val orientation = ExifInterface(source.path).rotationDegrees
            val inputStream = FileInputStream(source)
            // inMutable lets the canvas draw straight into an unrotated bitmap. inSampleSize 2
            // halves each side, so a 4000×3000 photo decodes to 2000×1500.
            val options = BitmapFactory.Options().apply {
                inMutable = true
                // Reduce size
                inSampleSize = 2
            }

            // decodeStream returns null for undecodable data, so the !! throws there.
            val decodedImage = BitmapFactory.decodeStream(inputStream, null, options)!!
            val imageBitmap = if (orientation != 0) {
                // Create a rotated, mutable copy of the decoded image
                val mat = Matrix().apply {
                    postRotate(orientation.toFloat())
                }
                val transformed = Bitmap.createBitmap(
                    decodedImage, 0, 0, decodedImage.width, decodedImage.height, mat, true
                )
                decodedImage.recycle()
                // Canvas needs a mutable bitmap, and copy(…, true) ensures one. Both intermediates
                // are recycled so only one full-size bitmap stays alive.
                transformed.copy(transformed.config, true).also {
                    transformed.recycle()
                }
            } else {
                decodedImage
            }
            // The canvas writes into imageBitmap itself, so everything drawn below ends up in the
            // JPEG compressed from it.
            val canvas = Canvas(imageBitmap)

            // Create paint object for transparent bg and set defaults
            val backgroundPaint = Paint().apply {
                isDither = true
                // Setting color resets alpha to opaque, so alpha must be assigned after it. 112 of
                // 255 leaves the strip about 44% opaque over the photo.
                color = Black.toInt()
                alpha = 112
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
            // Strip along the bottom edge that holds the watermark
            val watermarkRect = RectF(
                0f, canvas.height - canvas.height * WatermarkHeightRatio, canvas.width.toFloat(),
                canvas.height.toFloat(),
            )
            canvas.drawRect(watermarkRect, backgroundPaint)

            val watermarkPaint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                isDither = true
                isAntiAlias = true
                isFilterBitmap = true
            }


            // The logo is inset by the padding on its left, top and bottom, and its width comes
            // from its height times a fixed factor. A 75-pixel strip gives 12.75 to 62.25
            // vertically, 49.5 pixels high and about 44.9 wide.
            val logoLeft = watermarkRect.left + (watermarkRect.height()*(WatermarkPaddingRatio ))
            val logoTop = (watermarkRect.top + (watermarkRect.height()*(WatermarkPaddingRatio )))
            val logoBottom = watermarkRect.bottom - (watermarkRect.height()*(WatermarkPaddingRatio ))
            val logoRight = logoLeft + (logoBottom - logoTop) * 0.9070702f

            val logoRect = RectF(logoLeft,logoTop,
                logoRight,logoBottom)
            // The drawable must resolve, otherwise the !! throws.
            val logoDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_lorberio_overlay, null)!!


            // Rasterised at the rounded logo size, 45×50 in the example (44.9 and 49.5 round to 45
            // and 50). drawBitmap then scales it into the exact logoRect.
            val bitmap = logoDrawable.toBitmap(
                width = logoRect.width().roundToInt(), height = logoRect.height().roundToInt(),
                config = Bitmap.Config.ARGB_8888
            )


            canvas.drawBitmap(
                bitmap, null, logoRect, watermarkPaint
            )
            // Its pixels are already drawn into imageBitmap, so it can be freed at once.
            bitmap.recycle()

            val MaxPadding = 0.22f
            val watermarkStringTopPadding = watermarkRect.height()*(WatermarkPaddingRatio)
            // The starting text size is the strip height minus both paddings, truncated: 75 − 25.5
            // = 49.5 becomes 49 pixels.
            val watermarkStringSizeHeight = ((watermarkRect.height() -(watermarkStringTopPadding *2)).toInt())
            val watermarkStringTextPx: Int = watermarkStringSizeHeight



            val textWatermarkPaint = Paint().apply {
                color = White.toInt()
                isDither = true
                isSubpixelText = true
                isAntiAlias = true
                textSize = watermarkStringTextPx.toFloat()
                typeface = typeFaceAscii
                textAlign = Paint.Align.LEFT
                isFakeBoldText = true
            }

            val WatermarkText = "Verify at $displayUrl"

            val watermarkTextRect = Rect()
            textWatermarkPaint.getTextBounds(
                WatermarkText,
                0,
                WatermarkText.length,
                watermarkTextRect
            )

            // The strip starts at x = 0, so its width equals its right edge. For a width of 2000:
            // 2000 − 57.65 − 25.5 − 440 ≈ 1477 pixels available for text.
            val watermarkTextMaxPx = watermarkRect.width() - logoRect.right - watermarkStringTopPadding * 2 -
                    (watermarkRect.width()*MaxPadding)
            var watermarkTextSizePx = watermarkStringTextPx
            // Shrinks one pixel per pass and re-measures after each step, so the text bounds end
            // up no wider than the limit. If the text already fits, the loop never runs.
            while (watermarkTextRect.width() > watermarkTextMaxPx){
                watermarkTextSizePx --
                textWatermarkPaint.textSize = watermarkTextSizePx.toFloat()
                textWatermarkPaint.getTextBounds(
                    WatermarkText,
                    0,
                    WatermarkText.length,
                    watermarkTextRect
                )
            }


            // Right-aligns the text: the start is the strip's right edge minus the text's advance
            // width minus one padding.
            val watermarkTextStartPx =  watermarkRect.right - textWatermarkPaint.measureText(
                WatermarkText) - watermarkStringTopPadding


            val watermarkTextAreaHeightPx = watermarkRect.height()-watermarkStringTopPadding*2
            // Centres the text bounds inside the padded area. Ascent is negative, so subtracting
            // it moves the drawText baseline down from the top of the text box.
            val watermarkTextOffsetTopPx = (watermarkTextAreaHeightPx - watermarkTextRect.height())/2
            val watermarkTextFontAscentPx:Float = textWatermarkPaint.fontMetrics.ascent
            val watermarkTextLeft = watermarkTextStartPx
            val watermarkTextTop = watermarkRect.top + watermarkStringTopPadding+ watermarkTextOffsetTopPx - watermarkTextFontAscentPx

            canvas.drawText(
                WatermarkText, watermarkTextLeft , watermarkTextTop, textWatermarkPaint
            )

            // Quality 100 JPEG, replacing any earlier content of the destination file.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(file))
            // Posted to the UI thread because the coroutine runs on the IO dispatcher and
            // showLoading touches views.
            activity?.runOnUiThread {
                showLoading()
            }
            // The return value goes to createChooser, which takes an Intent, so this call yields
            // the share intent for the file.
            val intent = FileShareUtils.uri(
                requireActivity(), "com.lorberio.lorberioCapture.fileprovider", file)
            // The share is counted before the chooser opens, so it counts even if the user backs
            // out.
            analytics.recordShare()
            imageShareLauncher.launch(
                Intent.createChooser(
                    intent,
                    getString(R.string.share_chooser_title)
                )
            )

        }.invokeOnCompletion { activity?.runOnUiThread { progressDialog?.dismiss() } }
    } catch (e: Exception) {
        // Only failures before the coroutine starts, such as creating the progress dialog, reach
        // this catch.
        Log.e("SnapshotFragment", "Error creating watermarked image", e)
    }

    /**
     * Handler for the share-as-image button
     */
    private fun onShareImage() {
        // With watermarked set, showSnapshot picks the image or video watermark path from
        // snapshotItem.isImage().
        watermarked = true
        qrRequested = false
        shareEvents.onNext(selection)
    }

    /**
     * Handler for the share-as-qr button
     */
    private fun onShareQr() {
        // With qrRequested set and watermarked cleared, showSnapshot ends in shareQrCode.
        qrRequested = true
        watermarked = false
        shareEvents.onNext(selection)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on BottomSheetDialogFragment returning a BottomSheetDialog. The show
        // listener is attached before the dialog is shown.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        return dialog.apply {
            setOnShowListener(ExpandOnShowListener(this@SnapshotFragment))
        }
    }

    override fun showGranularity(response: GranularityResponse) {
        // Stored first because onLocationSelected, called below, looks the location up in it.
        // Options are set before selections so the ids can match an option.
        granularityChoices = response
        binding.locationGranularityView.setOptions(response.locations)
        binding.locationGranularityView.setSelection(selection.locationId)
        binding.timeGranularityView.setOptions(response.timeFormats)
        binding.timeGranularityView.setSelection(selection.timestampId)
        binding.locationGranularityView.visibility = View.VISIBLE
        // Re-applies a location chosen earlier so the map and UI follow it once the options exist.
        selection.locationId?.let { onLocationSelected(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts the first fetches without waiting for them, while the map is still being set up
        // on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            performFirstFetches()
        }
        // After recreation the child fragment manager already holds the map by its tag, so it is
        // reused rather than added twice.
        mapFragment = childFragmentManager.findFragmentByTag("mapFragment") as? MapFragmentStandIn
        if (mapFragment == null) {
            val mapOptions = GoogleMapOptions()
            // Lite mode draws a static map image, which fits the non-interactive preview that
            // onMapReady sets up.
            mapOptions.liteMode(true)
            mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL)
            mapFragment = MapFragmentStandIn.newInstance(mapOptions)
            childFragmentManager.beginTransaction()
                .add(
                    R.id.mapContainer,
                    mapFragment!!,
                    "mapFragment"
                ).commit()
        }
        mapFragment?.getMapAsync(this)
        binding.locationGranularityView.setChangeListener(this)
        binding.timeGranularityView.changeListener = this
    }

    override fun onLocationSelected(id: UUID) {
        selection.locationId = id
        // first throws NoSuchElementException if the id is not among the loaded locations. The map
        // is requested again with a CameraMoveCallback built from the matching location.
        granularityChoices.locations.first { it.id == id }.also {
            mapFragment?.getMapAsync(CameraMoveCallback(it, this))
        }
        updateUi()
    }

    override fun onSelectionChanged(id: UUID) {
        selection.timestampId = id
        updateUi()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map stops taking taps and loses its zoom buttons, so it stays a preview.
        mapFragment?.view?.isClickable = false
        googleMap.uiSettings?.isZoomControlsEnabled = false
    }

    override fun onDestroyView() {
        // The presenter is only disposed when it holds a subscription. The optional file delete
        // runs before the binding is released.
        if (presenter.disposable != null) {
            presenter.dispose()
        }
        if (deleteOnDestroy) {
            selection.file?.delete()
        }
        super.onDestroyView()
        _binding = null
    }

    /**
     * A snapshot counts as shared once a server id is present in the selection.
     */
    private fun isShared(): Boolean = selection.snapshotId != null

    /**
     * The message reads "updating" for an existing snapshot and "generating" otherwise. The
     * screen-on flag is set here and cleared in showTitle.
     */
    override fun showSpinner() {
        progressDialog = dialogs.createProgressDialog(requireActivity(),
            getString(
                if (isShared()) R.string.snapshot_progress_updating
                else R.string.snapshot_progress_generating
            )
        )
        activity?.window?.apply {  addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    }

    override fun showTitle() {
        // progressDialog holds only the most recently created dialog, so only that one is
        // dismissed here.
        progressDialog?.dismiss()
        activity?.window?.apply { clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    }

    /**
     * Shows the deletion error alert with a continue button and no click listener.
     */
    override fun showFooter() {
        dialogs.createAlertDialog(requireActivity(), R.string.snapshot_deletion_error_title,
            R.string.snapshot_deletion_error_message,
            positiveResId = R.string.snapshot_cta_continue
        )
    }

    private fun updateUi() {
        // Without a snapshot id, remove and update are hidden and the share prompt shows. With
        // one, update is enabled only when a current id differs from its persisted value: changing
        // only the time still enables it, and matching both disables it.
        if (selection.snapshotId == null) {
            binding.remove.visibility = View.INVISIBLE
            binding.update.visibility = View.INVISIBLE
            binding.sharePrompt.visibility = View.VISIBLE
        } else {
            binding.remove.visibility = View.VISIBLE
            binding.update.visibility = View.VISIBLE
            binding.sharePrompt.visibility = View.INVISIBLE
            binding.update.isEnabled = !((selection.locationId == selection.persistedLocationId)
                 && (selection.timestampId == selection.persistedTimestampId))
        }
        // All share buttons need both a location and a time. One null id disables every one of
        // them.
        val hasChoices = selection.locationId != null && selection.timestampId != null
        binding.share.isEnabled = hasChoices
        binding.shareImage.isEnabled = hasChoices
        binding.shareQR?.isEnabled = hasChoices


        // Only images keep the share-image button visible. For anything else it is relabelled for
        // video but stays gone.
        if (snapshotItem?.isImage() == true) {
            binding.shareImage.apply {
                text = getString(R.string.share_image)
                visibility = View.VISIBLE

            }
        } else {
            binding.shareImage.apply {
                text = getString(R.string.share_video)
                visibility = View.GONE

            }
        }

        // The tap-swallowing overlay covers the map only while a location is chosen.
        if (selection.locationId != null) {
            binding.mapClickthrough.visibility = View.VISIBLE
        } else {
            binding.mapClickthrough.visibility = View.GONE
        }
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialogTheme
    }

    /**
     * Hides every control and leaves refresh visible. Unlike hideLoading, it does not touch
     * errorMessage.
     */
    override fun showContent() {
        with(binding) {
            locationGranularityView.visibility = View.INVISIBLE
            mapContainer.visibility = View.INVISIBLE
            timeGranularityView.visibility = View.INVISIBLE
            remove.visibility = View.INVISIBLE
            update.visibility = View.INVISIBLE
            share.visibility = View.INVISIBLE
            sharePrompt.visibility = View.INVISIBLE
            loading.visibility = View.INVISIBLE
            locationArea.visibility = View.INVISIBLE
            locationPrecise.visibility = View.INVISIBLE
            shareImage.visibility = View.INVISIBLE
            refresh.visibility = View.VISIBLE

            shareQR?.visibility = View.INVISIBLE

        }
    }

    override fun showError(e: SnapshotException) {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("ss_share_failure", null)
        // The exact message text is checked before the code. That message gives a continue button
        // that dismisses the sheet. Otherwise code 409 gives the conflict dialog, whose positive
        // button runs clearContent, and any other code gives the unexpected-error dialog with OK
        // and no listener.
        val callback = when (e.message) {
            "A snapshot cannot be created for the requested image." -> {
                View.OnClickListener { dismiss() }
            }
            else -> {
                when (e.code) {
                    409 -> {
                        View.OnClickListener { clearContent() }
                    }
                    else -> null
                }
            }
        }
        // Title, message and button follow the same three cases as the callback. For example, a
        // 409 with any other message selects the three conflict strings.
        dialogs.createAlertDialog(requireActivity(),
            when (e.message) {
                "A snapshot cannot be created for the requested image." -> {
                    R.string.snapshot_error_title
                }
                else ->
                    when (e.code) {
                        409 -> {
                            R.string.snapshot_error_conflict_title
                        }
                        else -> {
                            R.string.snapshot_error_unexpected_title
                        }
                    }
            },
            when (e.message) {
                "A snapshot cannot be created for the requested image." -> {
                    R.string.snapshot_error_message
                }
                else -> {
                    when (e.code) {
                        409 -> {
                            R.string.snapshot_error_conflict_message
                        }
                        else -> {
                            R.string.snapshot_error_unexpected_message
                        }
                    }
                }
            },
            positiveResId = when (e.message) {
                "A snapshot cannot be created for the requested image." -> {
                    R.string.snapshot_cta_continue
                }
                else -> {
                    when (e.code) {
                        409 -> {
                            R.string.snapshot_error_conflict_positive
                        }
                        else -> {
                            R.string.ok
                        }
                    }
                }
            },
            positiveClickListener = callback
        )


    }

    override fun clearContent() {
        // Keeps the captured file but drops every id and the short link, then blanks both pickers.
        selection = SnapshotSelection(file = selection.file)
        binding.locationGranularityView.setSelection(null)
        binding.timeGranularityView.setSelection(null)
        updateUi()
        watermarked = false
        // Emitted last, once the selection and views are already reset.
        resetEvents.onNext(Unit)
    }

    override fun setEnabled(on: Boolean) {
        // The flag names cross over: setEnabled writes loading and setRefreshing writes busy.
        // showLoading reads both.
        loading = on
    }

    override fun setRefreshing(on: Boolean) {
        busy = on
    }


    fun confirmThen(action: () -> Unit) {
        // The reprompt appears only when the boolean flag is false and the integer stored under
        // the same key equals 5. Otherwise the action runs at once.
        if (!analytics.preferences.getBoolean("snapshot_completion") &&
            (analytics.preferences.getPrefs().getInt("snapshot_completion", 0)== 5)
        ) {
            dialogs.createAlertDialog(requireActivity(),
                titleResId = R.string.unique_code_reprompt,
                messageResId = R.string.unique_code_reprompt_message,
                messageEmphasisedResId = R.string.unique_code_reprompt_message_emphasis,
                positiveResId = R.string.unique_code_reprompt_positive,
                negativeResId = R.string.unique_code_reprompt_negative,
                positiveClickListener = View.OnClickListener {
                    // Choosing the positive option closes the sheet without running the action.
                    // The negative option hands the action to ProceedClickListener.
                    dismiss()
                },
                negativeClickListener = ProceedClickListener(this, action)
            )
        } else {
            action()
        }
    }

    @Throws(WriterException::class)
    private fun generateQrCode(): Bitmap {
        // Encodes the verification address with the snapshot id into a 360×360 module matrix.
        val bitMatrix = QRCodeWriter().encode(
            "https://snapshots.verify.example/" + selection.snapshotId,
            BarcodeFormat.QR_CODE, 360, 360
        )
        val pixels = IntArray(360 * 360)
        for (y in 0 until 360) {
            for (x in 0 until 360) {
                // Row-major layout, so pixel (x=5, y=2) lands at index 2·360 + 5 = 725. Set
                // modules are black and the rest white.
                pixels[y * 360 + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)
        // Stride 360 matches the row length used to fill the array.
        bitmap.setPixels(pixels, 0, 360, 0, 0, 360, 360)
        return bitmap
    }

    private fun shareLink() {
        // Shares only the address as plain text, with no file attached.
        val url = "https://snapshots.verify.example/${selection.snapshotId?.toString()}"
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, url)
            type = "text/plain"
        }
        analytics.recordShare()
        textShareLauncher.launch(
            Intent.createChooser(
                sendIntent,
                getString(R.string.share_chooser_title)
            )
        )
    }

    /**
     * Unlike the watermark paths, this runs synchronously on the calling thread. The progress
     * dialog is dismissed right after the JPEG is written.
     */
    private  fun shareQrCode() = try {
        progressDialog = dialogs.createProgressDialog(requireActivity(),
            getString(R.string.snapshot_watermarking)
        )
        val barcodeBitmap = generateQrCode()
        // The -QR suffix keeps this file apart from the watermarked image written for the same
        // snapshot id.
        val barcode = FileShareUtils.file(requireContext(), selection.snapshotId.toString() + "-QR.jpg")
        barcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(barcode))
        progressDialog?.dismiss()
        val intent = FileShareUtils.uri(requireActivity(), "com.lorberio.lorberioCapture.fileprovider", barcode)
        analytics.recordShare()
        qrShareLauncher.launch(
            Intent.createChooser(
                intent,
                getString(R.string.share_chooser_title)
            )
        )
    } catch (e: Exception) {
        Log.e("SnapshotFragment", "Error creating QR code", e)
    }

    override fun showSnapshot(response: SnapshotResponse) {
        // The current choices become the persisted ones, so updateUi disables update until the
        // user changes something.
        selection.persistedTimestampId = selection.timestampId
        selection.persistedLocationId = selection.locationId
        selection.shortUrl = response.shortLink
        selection.snapshotId = response.id
        updateUi()
        val uploadType = if (snapshotItem?.isImage() == true) "image" else "video"
        // The success event is logged in both branches with the watermark flag and content type.
        // In the watermarked branch it is logged right after the work starts.
        if (watermarked) {
            if (snapshotItem?.isImage() == true) showImageShareDialog(selection)
            else showVideoShareDialog(selection)
            FirebaseAnalytics.getInstance(requireContext()).logEvent("ss_share_success", Bundle().apply {
                putString("watermarked", "true")
                putString("content_type", uploadType)
            })
        } else {
            FirebaseAnalytics.getInstance(requireContext()).logEvent("ss_share_success", Bundle().apply {
                putString("watermarked", "false")
                putString("content_type", uploadType)
            })
            if (qrRequested) {
                shareQrCode()
            } else {
                shareLink()
            }
        }
    }

    override fun onFetchResult(response: SnapshotFetchResponse) {
        // Loads an existing snapshot. The server's time and location become both current and
        // persisted, so update starts disabled.
        selection.snapshotId = response.id
        selection.timestampId = response.time.id
        selection.locationId = response.location.id
        selection.shortUrl = response.shortLink
        selection.persistedTimestampId = selection.timestampId
        selection.persistedLocationId = selection.locationId
        binding.locationGranularityView.setSelection(selection.locationId)
        binding.timeGranularityView.setSelection(selection.timestampId)

        updateUi()
    }

    private fun showVideoShareDialog(snapshotSelection: SnapshotSelection) {
        val manager = SnapshotManager(requireContext())
        try {
            // Cancelling the dialog invokes CancelWatermarkRequest on the same manager that
            // performs the transcode.
            progressDialog = dialogs.createCancelableProgressDialog(
                requireActivity(),
                getString(R.string.snapshot_watermarking),
                CancelWatermarkRequest(manager)
            )
            CoroutineScope(Dispatchers.IO).launch {
                // The output is named after the snapshot id with the source file's extension.
                val file =
                    FileShareUtils.file(requireContext(), snapshotSelection.snapshotId.toString() + "." + snapshotSelection.file?.extension)
                val progressListener = VideoShareCallback(this@SnapshotFragment, file)
                val displayUrl =  snapshotSelection.shortUrl!!.replace("https://", "")
                // VideoTranscodeTask is passed to runOnUiThread as a Runnable, so the transcode is
                // started from the main thread while progressListener receives its callbacks.
                activity?.runOnUiThread(
                    VideoTranscodeTask(manager, this@SnapshotFragment, displayUrl, snapshotSelection, file, progressListener)
                )
            }
        } catch (e: Exception) {
            Log.e("SnapshotFragment", "Error creating watermarked video", e)
        }
    }

    /**
     * Links SnapshotManager's progress reports back to the fragment and shares the finished file.
     */
    internal class VideoShareCallback(
        private val outer: SnapshotFragment,
        private val file: File
    ) :
        SnapshotManager.ProgressListener {

        override fun onError(t: Throwable) {
            // Errors are turned into a SnapshotException and shown through showError on the UI
            // thread.
            outer.activity?.runOnUiThread {
                outer.showError(SnapshotException(t.message ?: "Unknown error"))
            }
        }

        override fun onProgress(percent: Float) {
            // Converts a fraction to a percentage: 0.42 sets the bar to 42. Both the progress
            // dialog and its progressBar view must exist, or the !! throws.
            outer.progressDialog!!.findViewById<ProgressBar>(R.id.progressBar)!!.progress = (percent * 100).toInt()
        }

        override fun onComplete() {
            outer.activity?.runOnUiThread {
                // The finished file is shared through a different provider authority than the
                // image and QR paths.
                outer.showLoading()
            }
            val intent = FileShareUtils.uri(
                outer.requireActivity(), "com.lorberio.lorberioCapture.snapshot.watermark", file)
            outer.videoShareLauncher.launch(
                Intent.createChooser(
                    intent,
                    outer.getString(R.string.share_chooser_title)
                )
            )
        }
    }

    /**
     * Hides the update/remove actions and shows the share prompt instead.
     */
    private fun showUnsharedState() {
        binding.run {
            remove.visibility = View.INVISIBLE
            update.visibility = View.INVISIBLE
            sharePrompt.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        // Hides every control and shows the generic error text with the refresh button.
        binding.run {
            locationGranularityView.visibility = View.INVISIBLE
            mapContainer.visibility = View.INVISIBLE
            timeGranularityView.visibility = View.INVISIBLE
            remove.visibility = View.INVISIBLE
            update.visibility = View.INVISIBLE
            share.visibility = View.INVISIBLE
            sharePrompt.visibility = View.INVISIBLE
            loading.visibility = View.INVISIBLE
            locationArea.visibility = View.INVISIBLE
            locationPrecise.visibility = View.INVISIBLE
            shareImage.visibility = View.INVISIBLE
            shareQR?.visibility = View.INVISIBLE
            errorMessage.setText(R.string.snapshot_generic_error_message)
            errorMessage.visibility = View.VISIBLE
            refresh.visibility = View.VISIBLE
        }
    }

    fun showViolationRemoval() {
        // The UI changes first. The database clear runs on the IO dispatcher and is skipped if
        // getInstance returns null.
        showUnsharedState()
        CoroutineScope(Dispatchers.IO).launch {
            // snapshotItem and its snapshotId must both be set here, or the !! throws inside the
            // coroutine.
            AppDatabase.getInstance(requireContext())?.uploadDao()?.clearSnapshotPermission(snapshotItem!!.snapshotId!!)
        }
        // Closing the alert dismisses the whole sheet.
        dialogs.createAlertDialog(
            requireActivity(),
            R.string.snapshot_takendown_error_title,
            R.string.snapshot_takendown_error_message,
            positiveResId = R.string.close,
            positiveClickListener = View.OnClickListener { dismiss() }
        )
    }

    fun showRemoteRemoval() {
        // Same sequence as showViolationRemoval, but it clears the stored snapshot id instead of
        // the permission.
        showUnsharedState()
        CoroutineScope(Dispatchers.IO).launch {
            AppDatabase.getInstance(requireContext())?.uploadDao()?.clearSnapshotId(snapshotItem!!.snapshotId!!)
        }
        dialogs.createAlertDialog(
            requireActivity(),
            R.string.snapshot_remote_removal_error_title,
            R.string.snapshot_remote_removal_error_message,
            positiveResId = R.string.close,
            positiveClickListener = View.OnClickListener { dismiss() }
        )
    }

    /**
     * No-op for this view.
     */
    override fun showOffline() {
    }

    /**
     * No-op for this view.
     */
    override fun showRetry() {
    }

    override fun showEmpty() {
        // Marks the current choices as persisted, which disables update as in showSnapshot.
        selection.persistedTimestampId = selection.timestampId
        selection.persistedLocationId = selection.locationId
        updateUi()
    }

    override fun showLoading() {
        // Controls appear only when neither flag is set. Otherwise everything, including the map
        // overlay and error text, is hidden behind the loading view.
        if (!busy && !loading) {
            binding.run {
                locationGranularityView.visibility = View.VISIBLE
                mapContainer.visibility = View.VISIBLE
                timeGranularityView.visibility = View.VISIBLE
                remove.visibility = View.VISIBLE
                update.visibility = View.VISIBLE
                sharePrompt.visibility = View.VISIBLE
                share.visibility = View.VISIBLE

                shareQR?.visibility = View.VISIBLE
                loading.visibility = View.INVISIBLE
                refresh.visibility = View.INVISIBLE
            }
            // Called after the bulk reveal so the share prompt, remove and update visibility
            // follow the selection's real state.
            updateUi()
        } else {
            binding.run {
                errorMessage.visibility = View.INVISIBLE
                locationGranularityView.visibility = View.INVISIBLE
                mapContainer.visibility = View.INVISIBLE
                timeGranularityView.visibility = View.INVISIBLE
                remove.visibility = View.INVISIBLE
                update.visibility = View.INVISIBLE
                share.visibility = View.INVISIBLE
                sharePrompt.visibility = View.INVISIBLE
                locationArea.visibility = View.INVISIBLE
                locationPrecise.visibility = View.INVISIBLE
                loading.visibility = View.VISIBLE
                refresh.visibility = View.INVISIBLE
                shareImage.visibility = View.INVISIBLE
                mapClickthrough.visibility = View.INVISIBLE
                shareQR?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Cancels the running video watermark request, if any.
     */
    private class CancelWatermarkRequest(private val manager: SnapshotManager) : () -> Unit {
        /**
         * Does nothing when no video processor exists. Otherwise it cancels the transcoder request
         * under a fixed id.
         */
        override fun invoke() {
            manager.videoProcessor?.let {
                it.transcoder.cancel("request_id_default")
            }
        }
    }
}
