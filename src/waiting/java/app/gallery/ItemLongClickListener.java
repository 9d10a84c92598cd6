/*
 * Handles a long press on a gallery media cell by notifying the adapter's listener and selecting
 * that cell's position and media id.
 */
package app.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import media.MediaItem;

import ui.ItemClickListener;

public final class ItemLongClickListener implements View.OnLongClickListener {
  public final GalleryAdapter adapter;

  public final GalleryItem item;

  public final RecyclerView.ViewHolder holder;

  public ItemLongClickListener(GalleryAdapter adapter, GalleryItem item, RecyclerView.ViewHolder holder) {
    this.adapter = adapter;
    this.item = item;
    this.holder = holder;
  }

  // A long click outside selection mode notifies the listener and selects the item.
  @Override
  public final boolean onLongClick(View it) {
    boolean handled;
    // In selection mode this returns false, leaving the long press unconsumed.
    if (!adapter.isSelectionMode()) {
      ItemClickListener<GalleryItem> listener = adapter.itemListener;
      if (listener != null) {
        listener.onItemClicked(item);
      }
      // The holder must be a MediaViewHolder, or the cast throws ClassCastException.
      int position = ((GalleryAdapter.MediaViewHolder) holder).getAdapterPosition();
      MediaItem media = item.media;
      Long id;
      if (media == null) {
        id = null;
      } else {
        id = media.getId();
      }
      // If media or its id is null, this throws NullPointerException after the listener has
      // already been notified.
      Intrinsics.checkNotNull(id);
      adapter.selectItem(position, id);
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }
}
