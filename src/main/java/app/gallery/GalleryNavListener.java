package app.gallery;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity;

/**
 * Implements both bottom-navigation listener interfaces and keeps only the activity.
 */
public final class GalleryNavListener implements BottomNavigationView.b_2, BottomNavigationView.a_2 {
  public final GalleryActivity activity;

  public GalleryNavListener(GalleryActivity activity, int variant) {
    this.activity = activity;
  }
}
