/*
 * Reacts to taps on the gallery's bottom navigation. A selection swaps what the fragment container
 * shows, and a reselection scrolls the currently shown list back to the top. Both callbacks work
 * through the activity's fragment manager.
 */
package app.gallery;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorberio.lorberioCapture.R;
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity;

/**
 * Implements both bottom-navigation listener interfaces: variant 0 is registered for selection
 * (shows the Originals or CAI list), variant 1 for reselection (scrolls the shown list to the top).
 */
public final class GalleryNavListener implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener {
  public final GalleryActivity activity;

  public final int variant;

  public GalleryNavListener(GalleryActivity activity, int variant) {
    this.activity = activity;
    this.variant = variant;
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    // Only the CAI item creates a new CaiListFragment tagged "cai". Any other item id falls
    // through to showOriginalsFragment.
    if (item.getItemId() == R.id.navigationCai) {
      activity.getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragmentContainer, new CaiListFragment(), "cai")
          .commit();
    } else {
      activity.showOriginalsFragment();
    }
    // Returning true for every id lets the navigation view mark the tapped item as selected.
    return true;
  }

  @Override
  public void onNavigationItemReselected(@NonNull MenuItem item) {
    // The lookup returns whatever fragment currently fills the container. A null result or a
    // non-list fragment is ignored, as is a list whose RecyclerView is not available yet.
    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    if (fragment instanceof GalleryListFragment) {
      RecyclerView recyclerView = ((GalleryListFragment) fragment).getRecyclerView();
      if (recyclerView != null) {
        recyclerView.scrollToPosition(0);
      }
    }
  }
}
