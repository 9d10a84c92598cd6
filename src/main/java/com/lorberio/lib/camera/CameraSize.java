package com.lorberio.lib.camera;

/**
 * Immutable class for describing width and height dimensions in pixels.
 */
public class CameraSize implements Comparable<CameraSize> {

    /**
     * Width in pixels
     */
    public final int width;

    /**
     * Height in pixels
     */
    public final int height;

    /**
     * Create a new immutable Size instance.
     *
     * @param width  The width of the size, in pixels
     * @param height The height of the size, in pixels
     */
    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraSize)) {
            return false;
        }
        CameraSize other = (CameraSize) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height; for example, 1920x1080 gives 0x07800000 ^
        // 0x438 = 0x07800438.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(CameraSize another) {
        // Orders by pixel area only, so 4x3 and 3x4 compare as 0 though not equal. Areas and their
        // difference must fit in an int.
        return width * height - another.width * another.height;
    }
}
