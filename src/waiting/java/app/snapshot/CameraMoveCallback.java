package app.snapshot;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.lorberio.lib.snapshot.api.LocationGranularity;

import databinding.FragmentSnapshotBinding;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

/**
 * Once the map is ready, moves the camera to the chosen location at a zoom suited to its
 * granularity. It then shows either a pin or an area overlay.
 */
public final class CameraMoveCallback implements r6.d_2 {
    public final LocationGranularity location;
    public final SnapshotFragment fragment;

    public CameraMoveCallback(LocationGranularity locationGranularity, SnapshotFragment snapshotFragment) {
        this.location = locationGranularity;
        this.fragment = snapshotFragment;
    }

    @Override
    public final void l(r6.c_2 map) {
        d6.b_2 cameraUpdate;
        LocationGranularity locationGranularity = this.location;
        SnapshotFragment snapshotFragment = this.fragment;
        int i = SnapshotFragment.initialValue;
        ee.h_2.f(locationGranularity, "$location");
        ee.h_2.f(snapshotFragment, "this$0");
        LatLng latLng = new LatLng(locationGranularity.getLat(), locationGranularity.getLon());
        float f;
        // Coarser granularity gives a wider view: building 16, city 12, region 10. Any other level
        // throws NoWhenBranchMatchedException.
        switch (locationGranularity.getLevel()) {
            case BUILDING:
                f = 16.0f;
                break;
            case CITY:
                f = 12.0f;
                break;
            case REGION:
                f = 10.0f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        try {
            s6.a_2 factoryDelegate = r6.b_2.a;
            com.google.android.gms.common.internal.f_2.i(factoryDelegate, "CameraUpdateFactory is not initialized");
            cameraUpdate = factoryDelegate.T(latLng, f);
            Objects.requireNonNull(cameraUpdate, "null reference");
            try {
                map.a.c0(cameraUpdate);
                // Views are switched only after the camera call returns. A RemoteException is
                // rethrown unchecked, leaving the views unchanged.
                switch (locationGranularity.getLevel()) {
                    case BUILDING: {
                        FragmentSnapshotBinding binding = snapshotFragment.binding;
                        ee.h_2.d(binding);
                        // Building level shows the pin; city and region show the area. 0 is
                        // View.VISIBLE, and 4 is View.INVISIBLE, which keeps the hidden view's
                        // layout space.
                        binding.pinView.setVisibility(0);
                        FragmentSnapshotBinding binding2 = snapshotFragment.binding;
                        ee.h_2.d(binding2);
                        binding2.areaView.setVisibility(4);
                        break;
                    }
                    case CITY:
                    case REGION: {
                        FragmentSnapshotBinding binding3 = snapshotFragment.binding;
                        ee.h_2.d(binding3);
                        binding3.pinView.setVisibility(4);
                        FragmentSnapshotBinding binding4 = snapshotFragment.binding;
                        ee.h_2.d(binding4);
                        binding4.areaView.setVisibility(0);
                        break;
                    }
                    default:
                        break;
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } catch (RemoteException e2) {
            throw new RuntimeRemoteException(e2);
        }
    }
}
