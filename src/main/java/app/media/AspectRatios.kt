/*
 * Shared 4:3 and 16:9 AspectRatio constants, exposed to Java as static fields.
 */
package app.media

import com.lorberio.lib.camera.AspectRatio

object AspectRatios {
    @JvmField val RATIO_4_3: AspectRatio = AspectRatio.of(4, 3)
    @JvmField val RATIO_16_9: AspectRatio = AspectRatio.of(16, 9)
}
