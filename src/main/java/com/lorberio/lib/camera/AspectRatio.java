/*
 * Value type for a width:height pair. Every instance made through of, parse or the parcel creator
 * is divided by the greatest common divisor, so equal ratios compare equal whatever sizes produced
 * them. matches reduces a CameraSize the same way before comparing. compareTo orders ratios by
 * their float quotient.
 */
package com.lorberio.lib.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable width:height ratio, kept reduced (16:9, 4:3 …), used to choose preview and picture sizes.
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    private final int mX;
    private final int mY;

    public static AspectRatio of(int x, int y) {
        // For example, of(1920, 1080) has gcd 120 and gives 16:9. For of(0, 0) the gcd is 0, so
        // the pair is kept as 0:0 and no division by zero happens.
        int g = gcd(x, y);
        if (g != 0) {
            x /= g;
            y /= g;
        }
        return new AspectRatio(x, y);
    }

    /** Parses "x:y". */
    public static AspectRatio parse(String s) {
        int position = s.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            // The numbers are not trimmed, so " 16:9" fails parsing and ends in
            // IllegalArgumentException.
            int x = Integer.parseInt(s.substring(0, position));
            int y = Integer.parseInt(s.substring(position + 1));
            return AspectRatio.of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public boolean matches(CameraSize size) {
        int g = gcd(size.width, size.height);
        // A 1280x720 size has gcd 80 and reduces to 16:9. A 0x0 size never matches any ratio.
        return g != 0 && mX == size.width / g && mY == size.height / g;
    }

    public float toFloat() {
        // This is float division, so a zero y gives Infinity, or NaN for 0:0.
        return (float) mX / mY;
    }

    public AspectRatio inverse() {
        return AspectRatio.of(mY, mX);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return mX == ratio.mX && mY == ratio.mY;
    }

    @Override
    public int hashCode() {
        // The halves of mX are swapped before XOR with mY, so 4:3 and 3:4 hash differently.
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }

    @Override
    public int compareTo(AspectRatio another) {
        if (equals(another)) {
            return 0;
        }
        // For example, 4:3 (1.33) against 16:9 (1.78) gives -1.
        return toFloat() - another.toFloat() > 0 ? 1 : -1;
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mX);
        dest.writeInt(mY);
    }

    public static final Parcelable.Creator<AspectRatio> CREATOR = new Parcelable.Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // The values are read in the order writeToParcel wrote them. of reduces them again,
            // which leaves an already reduced pair unchanged.
            int x = source.readInt();
            int y = source.readInt();
            return AspectRatio.of(x, y);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}
