/*
 * Writes the successful result of a location request into LocationTracker.
 */
package app.location

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Stores the last known fix on the tracker once the request for it succeeds.
 */
class LastLocationListener(private val tracker: LocationTracker) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A null result, when no fix is known, overwrites any earlier location with null.
        tracker.lastLocation = location
    }
}
