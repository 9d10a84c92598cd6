/*
 * Groups camera sizes under the aspect ratio they match. Each group is a TreeSet, so sizes iterate
 * in CameraSize's natural order. add looks for an existing ratio through AspectRatio.matches and
 * otherwise opens a new group keyed by the size's own ratio. Callers then read ratios() and
 * sizes(ratio), and can drop a whole ratio with remove.
 */
package com.lorberio.lib.camera;

import androidx.collection.ArrayMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Camera sizes grouped by their aspect ratio.
 */
public class SizeMap {

    private final ArrayMap<AspectRatio, SortedSet<CameraSize>> mRatios = new ArrayMap<>();

    /**
     * Adds a size under its ratio. Returns false when the same size is already there.
     */
    public boolean add(CameraSize size) {
        for (AspectRatio ratio : mRatios.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<CameraSize> sizes = mRatios.get(ratio);
                if (sizes.contains(size)) {
                    return false;
                } else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        // Reached only when no existing key matches; later sizes that match this new ratio join
        // this set.
        SortedSet<CameraSize> sizes = new TreeSet<>();
        sizes.add(size);
        mRatios.put(AspectRatio.of(size.width, size.height), sizes);
        return true;
    }

    public void remove(AspectRatio ratio) {
        mRatios.remove(ratio);
    }

    public Set<AspectRatio> ratios() {
        return mRatios.keySet();
    }

    /**
     * Returns null for a ratio that has no group.
     */
    public SortedSet<CameraSize> sizes(AspectRatio ratio) {
        return mRatios.get(ratio);
    }

    public void clear() {
        mRatios.clear();
    }

    public boolean isEmpty() {
        return mRatios.isEmpty();
    }
}
