/*
 * Runs a five-point autofocus scan on a non-front camera2 session and reports the lens focus
 * distance found at each point. open() checks the camera, records the calibration and AF region
 * support, and starts a handler thread. startScan() then registers an accelerometer listener and
 * begins the scan. scanNextPoint() sends an AF cancel and then an AF start on one metering region.
 * CaptureCallback calls it again once a tagged result shows a locked AF state, storing
 * LENS_FOCUS_DISTANCE in focalDistances. After the fifth point, the distances, the movement flag
 * and the calibration go to the FocusScanListener as FocusPointData.
 */
package focus

import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.lorberio.lib.json.popd.FocusPointData

class FocusController : AccelerometerListener.MovementListener {
    /**
     * One callback instance serves every capture; it acts only on fsd_scan results while scanning
     * is true.
     */
    private val captureCallback = CaptureCallback()
    private var surface: Surface? = null
    /**
     * Gates CaptureCallback and is cleared after the fifth point, so later results are ignored.
     */
    private var scanning: Boolean = false
    private var captureSession: CameraCaptureSession? = null
    private var characteristics: CameraCharacteristics? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var previewBuilder: CaptureRequest.Builder? = null
    /**
     * Crop region of the preview request; every metering region is placed inside it.
     */
    private var activeRect: Rect? = null
    private var supportsAfRegions: Boolean = false
    /**
     * Set by open(); while it is false, startScan() only reports onScanUnavailable.
     */
    private var cameraReady: Boolean = false
    private var listener: FocusScanListener? = null
    /**
     * One slot for each scan step from 0 to 4, indexed by scanStep.
     */
    private var focalDistances = FloatArray(5)
    /**
     * -1 means idle. scanNextPoint() increments before use, so the first point is step 0.
     */
    private var scanStep = -1
    private var sensorManager: SensorManager? = null
    private var sensorListener: AccelerometerListener? = null
    /**
     * Set by onMovement and copied into the result. startScan does not reset it, so once true it
     * stays true for later scans on this instance.
     */
    private var excessiveMovement: Boolean = false
    /**
     * Set only in open(), and only for the three known calibration values. Otherwise it stays
     * null.
     */
    private var calibration: String? = null
    /**
     * Records movement and stops listening, so each registration reports movement at most once.
     */
    override fun onMovement() {
        excessiveMovement = true
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(sensorListener)
        }
    }

    /**
     * Checks run in order. An unready camera gets onScanUnavailable. A camera without AF regions
     * gets an immediate failed result carrying the calibration. Neither case touches the builder,
     * and otherwise this builder replaces the one from open().
     */
    fun startScan(builder: CaptureRequest.Builder) {
        if (!cameraReady) {
            if (listener != null) {
                listener!!.onScanUnavailable()
            }

            return
        }
        if (!supportsAfRegions) {
            if (listener != null) {
                val focusPointData = FocusPointData()
                focusPointData.testSuccess = false
                focusPointData.calibration = calibration
                listener!!.onScanResult(focusPointData)
            }

            return
        }
        previewBuilder = builder
        // Movement monitoring happens only when a successful open() stored a SensorManager.
        if (sensorManager != null) {
            sensorListener = AccelerometerListener(this)
            sensorManager!!.registerListener(
                sensorListener,
                sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME
            )
        }
        // scanNextPoint dereferences activeRect with !!, so the builder must already carry a crop
        // region.
        activeRect = previewBuilder!!.get(CaptureRequest.SCALER_CROP_REGION)
        scanning = true
        // A fresh array per scan keeps distances from an earlier scan out of this result.
        focalDistances = FloatArray(5)
        if (listener != null) {
            listener!!.onScanStarted()
        }
        scanNextPoint()
    }

    fun scanNextPoint() {
        scanStep++
        try {
            val region =
                meteringRegion(activeRect!!, 500, scanStep)
            // After five points: cancel AF, restore auto-exposure with flash off, stop the sensor
            // and report; the listener restores the preview's repeating request.
            if (scanStep == 5) {
                scanning = false
                // Resetting to -1 lets the next scan begin at step 0.
                scanStep = -1
                previewBuilder!!.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL
                )
                previewBuilder!!.set(
                    CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON
                )
                previewBuilder!!.set(
                    CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_OFF
                )
                previewBuilder!!.setTag("fsd_cancel")
                captureSession!!.capture(
                    previewBuilder!!.build(),
                    captureCallback,
                    backgroundHandler
                )
                // The preview that the listener restarts from this builder must not cancel AF on
                // every frame.
                previewBuilder!!.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                )
                if (sensorManager != null) {
                    sensorManager!!.unregisterListener(sensorListener)
                }
                val data = buildFocusData()
                if (listener != null) {
                    listener!!.onScanResult(data)
                }

                return
            }
            // Cancelling first clears any AF lock from the previous point before the new region is
            // triggered.
            previewBuilder!!.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_CANCEL
            )
            previewBuilder!!.setTag("fsd_cancel")
            captureSession!!.capture(
                previewBuilder!!.build(),
                captureCallback,
                backgroundHandler
            )
            // Region, mode and trigger go into the same request so that the AF start applies to
            // this point's region.
            previewBuilder!!.set(
                CaptureRequest.CONTROL_AF_REGIONS,
                arrayOf<MeteringRectangle>(region)
            )
            previewBuilder!!.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_AUTO
            )
            previewBuilder!!.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_START
            )
            previewBuilder!!.setTag("fsd_scan")
            // The START trigger goes in one capture; the repeating request then carries an idle
            // trigger, so every frame reports AF state without restarting AF. CaptureCallback
            // advances once the state locks.
            captureSession!!.capture(
                previewBuilder!!.build(),
                captureCallback,
                backgroundHandler
            )
            previewBuilder!!.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_IDLE
            )
            captureSession!!.setRepeatingRequest(
                previewBuilder!!.build(),
                captureCallback,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            // On a camera access failure the error is printed and no further step is scheduled
            // from here; scanning stays true.
            e.printStackTrace()
        }
    }

    /**
     * Copies the five distances in step order: top-left, top-right, bottom-left, bottom-right,
     * then centre. A point that never locked stays 0f.
     */
    fun buildFocusData(): FocusPointData {
        val data = FocusPointData()
        val focusMap: MutableList<Float> = ArrayList()
        for (focalDistance in focalDistances) {
            focusMap.add(focalDistance)
        }
        data.focalMap = focusMap
        data.excessiveMovement = excessiveMovement
        data.testSuccess = true
        data.calibration = calibration
        return data
    }

    // Steps 0-3 are the corners, 4 is the centre; any other step uses the top-left corner.
    fun meteringRegion(rect: Rect, maxSize: Int, corner: Int): MeteringRectangle {
        // Each region is an eighth of the crop in each dimension, capped at maxSize. For example,
        // a 4000x3000 crop with maxSize 500 gives 500x375.
        val width = Math.min(rect.width() / 8, maxSize)
        val height = Math.min(rect.height() / 8, maxSize)
        when (corner) {
            1 -> return MeteringRectangle(
                rect.right - width, rect.top, width, height,
                MeteringRectangle.METERING_WEIGHT_MAX
            )

            2 -> return MeteringRectangle(
                rect.left, rect.bottom - height, width, height,
                MeteringRectangle.METERING_WEIGHT_MAX
            )

            3 -> return MeteringRectangle(
                rect.right - width, rect.bottom - height, width, height,
                MeteringRectangle.METERING_WEIGHT_MAX
            )

            // With a crop at 0,0 of 4000x3000, the region starts at 2000-250=1750 and
            // 1500-187=1313, using integer division.
            4 -> return MeteringRectangle(
                rect.centerX() - width / 2, rect.centerY() - height / 2, width, height,
                MeteringRectangle.METERING_WEIGHT_MAX
            )
        }
        return MeteringRectangle(
            rect.left,
            rect.top,
            width,
            height,
            MeteringRectangle.METERING_WEIGHT_MAX
        )
    }

    /**
     * Returns whether the camera can scan. The session and builder are stored before any check,
     * and an access exception returns whatever cameraReady held before.
     */
    fun open(
        cameraManager: CameraManager,
        sensorManager: SensorManager,
        session: CameraCaptureSession,
        resultListener: FocusScanListener,
        builder: CaptureRequest.Builder
    ): Boolean {
        captureSession = session
        val id = captureSession!!.device.id
        try {
            previewBuilder = builder
            characteristics = cameraManager.getCameraCharacteristics(id)
            val intCalibration = characteristics!!.get(
                CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION
            )
            if (intCalibration != null) {
                when (intCalibration) {
                    CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED -> calibration = "UNCALIBRATED"
                    CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE -> calibration = "APPROXIMATE"
                    CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED -> calibration = "CALIBRATED"
                    else -> {}
                }
            }
            val face = characteristics!!.get(CameraCharacteristics.LENS_FACING)
            if (face != null && face == CameraCharacteristics.LENS_FACING_FRONT) {
                // The also chain sets cameraReady to false and drops the session before returning
                // false.
                return false.also { cameraReady = it }.also { captureSession = null }
            } else {
                val regions = characteristics!!.get(
                    CameraCharacteristics.CONTROL_MAX_REGIONS_AF
                )
                // CONTROL_MAX_REGIONS_AF must be present, or the !! throws. Zero regions makes
                // startScan report a failed result.
                supportsAfRegions = regions!! >= 1
                // Each successful open starts a new handler thread, and every capture callback
                // runs on it.
                startBackgroundThread()
                if (surface != null) {
                    builder.addTarget(surface!!)
                }
                listener = resultListener
                this.sensorManager = sensorManager
                cameraReady = true
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
        return cameraReady
    }

    /**
     * Capture callbacks are posted to this thread's looper through backgroundHandler.
     */
    fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    /**
     * Advances the scan from completed results; it runs on the background handler thread.
     */
    private inner class CaptureCallback : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
            session: CameraCaptureSession, request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            // Results outside a scan are ignored, and so are results from cancel or untagged
            // requests.
            if (!scanning) {
                return
            }
            val tag = result.request.tag
            if ("fsd_scan" != tag) {
                return
            }
            val state = result.get(CaptureResult.CONTROL_AF_STATE)
            if (state != null) {
                // Either locked state ends the point, so NOT_FOCUSED_LOCKED still records whatever
                // distance the lens reports.
                if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == state
                    || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == state
                ) {
                    // scanning is true only while scanStep is 0-4, so the index stays in range.
                    // LENS_FOCUS_DISTANCE must be present, or the !! throws.
                    focalDistances[scanStep] =
                        result.get(CaptureResult.LENS_FOCUS_DISTANCE)!!
                    if (scanStep != -1) {
                        scanNextPoint()
                    }
                }
            }
        }

        /**
         * Partial results are not used; only completed results advance the scan.
         */
        override fun onCaptureProgressed(
            session: CameraCaptureSession, request: CaptureRequest,
            partialResult: CaptureResult
        ) {
        }
    }
}
