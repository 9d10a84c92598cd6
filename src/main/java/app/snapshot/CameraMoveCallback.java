/*
 * Centres a map on a chosen location with a zoom picked from the location's granularity level,
 * then sets which of the snapshot fragment's two overlay views is visible. EXACT gets zoom 16 and
 * the pin, ROAD gets 12 and REGION gets 10, and both of those show the area overlay instead. The
 * camera moves before the views change, and a level outside these three throws
 * NoWhenBranchMatchedException before the camera moves.
 */
package app.snapshot;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.lorberio.lib.snapshot.api.LocationGranularity;

import com.lorberio.lorberioCapture.databinding.FragmentSnapshotBinding;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class CameraMoveCallback implements OnMapReadyCallback {
    /**
     * Supplies the coordinates, and the level that drives both the zoom and the overlay choice.
     */
    public final LocationGranularity location;
    public final SnapshotFragment fragment;

    public CameraMoveCallback(LocationGranularity locationGranularity, SnapshotFragment snapshotFragment) {
        this.location = locationGranularity;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        CameraUpdate cameraUpdate;
        LocationGranularity locationGranularity = this.location;
        SnapshotFragment snapshotFragment = this.fragment;
        Intrinsics.checkNotNullParameter(locationGranularity, "$location");
        Intrinsics.checkNotNullParameter(snapshotFragment, "this$0");
        LatLng latLng = new LatLng(locationGranularity.getLat(), locationGranularity.getLon());
        float zoom;
        // A larger zoom is closer, each step of one about doubling the scale, so 16 frames a few
        // streets while 10 frames a wide area.
        switch (locationGranularity.getLevel()) {
            case EXACT:
                zoom = 16.0f;
                break;
            case ROAD:
                zoom = 12.0f;
                break;
            case REGION:
                zoom = 10.0f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            // Fails fast with NullPointerException if the factory returns no update, before the
            // map is touched.
            Objects.requireNonNull(cameraUpdate, "null reference");
            {
                // moveCamera jumps straight to the target without animating, so the overlays below
                // switch against the final view.
                map.moveCamera(cameraUpdate);
                switch (locationGranularity.getLevel()) {
                    case EXACT: {
                        // Each getBinding result is checked on its own; checkNotNull throws if the
                        // fragment has no binding at that moment.
                        FragmentSnapshotBinding binding = snapshotFragment.getBinding();
                        Intrinsics.checkNotNull(binding);
                        // Building level shows the pin; city and region show the area. INVISIBLE
                        // keeps the hidden view's layout space.
                        binding.pinView.setVisibility(View.VISIBLE);
                        FragmentSnapshotBinding binding2 = snapshotFragment.getBinding();
                        Intrinsics.checkNotNull(binding2);
                        binding2.areaView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // ROAD and REGION share one branch, so both show the area overlay and hide the
                    // pin.
                    case ROAD:
                    case REGION: {
                        FragmentSnapshotBinding binding3 = snapshotFragment.getBinding();
                        Intrinsics.checkNotNull(binding3);
                        binding3.pinView.setVisibility(View.INVISIBLE);
                        FragmentSnapshotBinding binding4 = snapshotFragment.getBinding();
                        Intrinsics.checkNotNull(binding4);
                        binding4.areaView.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
