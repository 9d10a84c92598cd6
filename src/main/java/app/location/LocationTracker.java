package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import androidx.appcompat.app.q_2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import app.sensors.GpsEvent;
import collector.LocationListener;

import s5.i_2;

import sensors.SensorCollector;

import z6.g_2;

/**
 * Sends location fixes to the listener as GpsEvents. The constructor asks once for the last known
 * fix and then subscribes to updates.
 */
@SuppressLint("MissingPermission")
public class LocationTracker extends SensorCollector {
    public Location lastLocation = null;
    public p6.a_2 fusedClient;
    public p6.b_2 locationCallback = new p6.b_2() {

        @Override
        public void a(LocationResult result) {
            // Only the newest fix in a batch is kept. An empty batch clears lastLocation, so
            // toCollectorEvent returns null and nothing is sent.
            lastLocation = result.s.size() == 0 ? null :
                    result.s.get(result.s.size() - 1);

            GpsEvent event = toCollectorEvent();

            if (event != null) {
                // The listener is held by the base class. It is cast back to LocationListener and
                // skipped when null.
                LocationListener listener = (LocationListener) LocationTracker.this.listener;

                if (listener != null) {
                    listener.onEvent(event);
                }

            }
        }
    };

    public LocationTracker(Context context, LocationListener listener) {
        super(listener);

        com.google.android.gms.common.api.a_2<com.google.android.gms.common.api.a_2.d_2.c_2> locationApi = p6.c_2.a;
        fusedClient = new p6.a_2(context);

        // Start location request
        LocationRequest request = new LocationRequest();
        request.A = true;
        LocationRequest.q0(10L);
        request.z = 10L;
        request.x = 1;

        // Ask once for the last known location before subscribing to updates
        i_2.a_2 lastLocationCall = new i_2.a_2<>();
        lastLocationCall.a = new q_2(fusedClient);
        lastLocationCall.d = 2414;
        g_2 lastLocationTask = fusedClient.b(0, lastLocationCall.a());
        LastLocationListener lastLocationListener = new LastLocationListener(this);
        com.google.android.gms.tasks.g_2 task = (com.google.android.gms.tasks.g_2) lastLocationTask;
        task.d(z6.i_2.a, lastLocationListener);

        fusedClient.d(request, locationCallback, null);
    }

    private GpsEvent toCollectorEvent() {
        // The event is stamped with the device clock at conversion time, not with the fix's own
        // time.
        GpsEvent event = new GpsEvent(System.currentTimeMillis());

        if (lastLocation == null) {
            return null;
        }

        event.lat = lastLocation.getLatitude();
        event.lon = lastLocation.getLongitude();

        // Optional fields are copied only when the fix reports them; otherwise GpsEvent keeps its
        // defaults.
        if (lastLocation.hasAccuracy()) {
            event.hAcc = lastLocation.getAccuracy();
        }
        if (lastLocation.hasAltitude()) {
            event.alt = lastLocation.getAltitude();
        }
        if (lastLocation.hasSpeed()) {
            event.vel = lastLocation.getSpeed();
        }
        // Vertical accuracy is only available from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (lastLocation.hasVerticalAccuracy()) {
                event.vAcc = lastLocation.getVerticalAccuracyMeters();
            }
        }

        lastLocation.getTime();

        return event;
    }
}
