/*
 * Subscribes to fused location updates on the main looper as soon as it is constructed, and turns
 * each delivered batch into a GpsEvent for the listener. The constructor also asks once for the
 * last known location, which LastLocationListener handles on the main thread. The callback keeps
 * the newest fix in lastLocation, and toCollectorEvent reads it to fill coordinates and whichever
 * optional fields the fix reports.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.sensors.GpsEvent;
import collector.LocationListener;

import sensors.SensorCollector;

@SuppressLint("MissingPermission")
public class LocationTracker extends SensorCollector {
    public Location lastLocation = null;
    public FusedLocationProviderStandIn fusedClient;
    public LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult result) {
            // Only the last element of the batch is kept as the newest fix, e.g. index 3 - 1 = 2
            // for three locations; an empty batch resets lastLocation to null, so no event is
            // sent.
            lastLocation = result.getLocations().size() == 0 ? null :
                    result.getLocations().get(result.getLocations().size() - 1);

            GpsEvent event = toCollectorEvent();

            if (event != null) {
                // The constructor hands a LocationListener to super, so the inherited listener is
                // cast back to that type; a null listener just drops the event.
                LocationListener listener = (LocationListener) LocationTracker.this.listener;

                if (listener != null) {
                    listener.onEvent(event);
                }

            }
        }
    };

    public LocationTracker(Context context, LocationListener listener) {
        super(listener);

        fusedClient = new FusedLocationProviderStandIn(context);

        // Start location request
        LocationRequest request = new LocationRequest();
        // The interval is in milliseconds, so updates are requested as often as every 10 ms; the
        // provider may deliver them less often.
        request.setInterval(10L);

        // Ask once for the last known location before subscribing to updates
        Task<Location> lastLocationTask = fusedClient.getLastLocation();
        LastLocationListener lastLocationListener = new LastLocationListener(this);
        // The success callback and the updates requested below both run on the main thread, in
        // whatever order they arrive.
        lastLocationTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, lastLocationListener);

        fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    /**
     * The event is stamped with the current wall-clock time, not the fix time, and null is
     * returned when no fix is held. Optional fields are copied only when the fix reports them;
     * vertical accuracy is read only on API 26 and up, where its getters exist.
     */
    private GpsEvent toCollectorEvent() {
        GpsEvent event = new GpsEvent(System.currentTimeMillis());

        if (lastLocation == null) {
            return null;
        }

        event.lat = lastLocation.getLatitude();
        event.lon = lastLocation.getLongitude();

        if (lastLocation.hasAccuracy()) {
            event.hAcc = lastLocation.getAccuracy();
        }
        if (lastLocation.hasAltitude()) {
            event.alt = lastLocation.getAltitude();
        }
        if (lastLocation.hasSpeed()) {
            event.vel = lastLocation.getSpeed();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (lastLocation.hasVerticalAccuracy()) {
                event.vAcc = lastLocation.getVerticalAccuracyMeters();
            }
        }

        lastLocation.getTime();

        return event;
    }
}
