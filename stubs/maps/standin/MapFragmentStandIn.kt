// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps 18.0.2). The real
// fragment draws its map inside Google Play services, which Robolectric does not have, so it never
// calls back getMapAsync. This plain Fragment takes its place in the snapshot sheet's map container
// and hands out a real com.google.android.gms.maps.GoogleMap whose Play-services side (the
// IGoogleMapDelegate, its IUiSettingsDelegate and the ICameraUpdateFactoryDelegate behind
// CameraUpdateFactory) is answered here: camera moves are recorded (target, zoom), nothing is drawn.
package maps.standin

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class MapFragmentStandIn : Fragment() {

    /** Where the camera was last moved to, and at which zoom; null before the first move. */
    var target: LatLng? = null
        private set
    var zoom: Float? = null
        private set
    /** The UI settings the app set (name without "set" → value). */
    val uiSettings = HashMap<String, Boolean>()

    private val map: GoogleMap by lazy {
        val ui = proxy(IUiSettingsDelegate::class.java) { method, args ->
            when {
                method.name.startsWith("set") -> { uiSettings[method.name.removePrefix("set")] = args!![0] as Boolean; null }
                method.name.startsWith("is") -> uiSettings[method.name.removePrefix("is")] ?: false
                else -> null
            }
        }
        GoogleMap(proxy(IGoogleMapDelegate::class.java) { method, args ->
            when (method.name) {
                "getUiSettings" -> ui
                "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" -> {
                    val position = ObjectWrapper.unwrap<CameraPosition>(args!![0] as com.google.android.gms.dynamic.IObjectWrapper)
                    target = position.target
                    zoom = position.zoom
                    null
                }
                "getCameraPosition" -> CameraPosition(target ?: LatLng(0.0, 0.0), zoom ?: 0f, 0f, 0f)
                else -> null
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xD8)) }

    /** Calls [callback] on the main thread with the map, as the real fragment does once its map is ready. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    companion object {
        init {
            // CameraUpdateFactory asks this delegate for its updates: each is the camera position it names.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java) { method, args ->
                when (method.name) {
                    "newLatLngZoom" -> ObjectWrapper.wrap(CameraPosition(args!![0] as LatLng, args[1] as Float, 0f, 0f))
                    "newLatLng" -> ObjectWrapper.wrap(CameraPosition(args!![0] as LatLng, 0f, 0f, 0f))
                    "newCameraPosition" -> ObjectWrapper.wrap(args!![0] as CameraPosition)
                    else -> null
                }
            })
        }

        @JvmStatic
        fun newInstance(options: GoogleMapOptions): MapFragmentStandIn = MapFragmentStandIn().apply {
            arguments = Bundle().apply { putParcelable("MapOptions", options) }
        }

        /** An implementation of [type] answering through [answer]; primitive results default to 0/false. */
        private fun <T> proxy(type: Class<T>, answer: (Method, Array<Any?>?) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                answer(method, args) ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Float.TYPE -> 0f
                    java.lang.Long.TYPE -> 0L
                    java.lang.Double.TYPE -> 0.0
                    else -> null
                }
            })
    }
}
