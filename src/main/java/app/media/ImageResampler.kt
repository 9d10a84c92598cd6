package app.media

/**
 * Reads a pixel value from an RGBA byte array.
 */
fun readPixel(bs: ByteArray, bytesPerPixel: Int, x: Int, y: Int, stride: Int): Pixel {
    // stride is in pixels, not bytes: offset = (y * stride + x) * bytesPerPixel. Only the first
    // three bytes are read, each masked to 0..255.
    val offset = x * bytesPerPixel + y * stride * bytesPerPixel
    return Pixel(
        bs[offset].toInt() and 0xff,
        bs[offset+1].toInt() and 0xff,
        bs[offset+2].toInt() and 0xff)
}

/**
 * Scales the image down to a square, halving it while the half stays above the column count,
 * then samples columns × rows pixels by bilinear interpolation.
 */
fun resample(array: ByteArray, columns: Int, rows: Int, width: Int, height: Int, bytesPerPixel: Int): List<Pixel> {
    val res = mutableListOf<Pixel>()

    // The square side is the shorter dimension divided by bytesPerPixel, e.g. 400×300 with 4 gives
    // 75.
    var widthPerPixel = if (width < height) {
        width / bytesPerPixel
    } else {
        height / bytesPerPixel
    }

    var out = resizeRgba(array, widthPerPixel, widthPerPixel, width, height)
    var stride = widthPerPixel / 2
    // Keeps halving while the half exceeds columns, e.g. side 75 and columns 8 resize to 37, 18
    // then 9.
    while (stride > columns) {
        out = resizeRgba(out, stride, stride, widthPerPixel, widthPerPixel)
        widthPerPixel = stride
        stride /= 2
    }

    // A step of (side - 1) / columns keeps x1 + 1 at most side - 1, so neighbour reads stay inside
    // the image.
    val f1: Double = widthPerPixel.toDouble() - 1
    val f2: Double = f1 / columns
    val f3: Double = widthPerPixel.toDouble() - 1
    val f4: Double = f3 / rows
    for (y in 0 until rows) {
        for (x in 0 until columns) {
            val f5: Double = x*f2
            val f6: Double = y*f4
            val x1 = f5.toInt()
            val y1 = f6.toInt()
            val dx = f5 - x1
            val dy = f6 - y1

            // Always 4 bytes per pixel, since resizeRgba writes RGBA.
            val top_right = readPixel(out, 4, x1, y1, widthPerPixel)
            val bottom_right = readPixel(out, 4, x1+1, y1, widthPerPixel)
            val top_left = readPixel(out, 4, x1, y1+1, widthPerPixel)
            val bottom_left = readPixel(out, 4, x1+1, y1+1, widthPerPixel)

            val a = 1 - dx
            val b = 1 - dy

            // The four weights sum to 1, so each channel stays within 0..255.
            val tr = a * b
            val br = b * dx
            val tl = a * dy
            val outB = top_right.blue* tr + bottom_right.blue * br + top_left.blue * tl + bottom_left.blue * (dx * dy)
            val outG = top_right.green * tr + bottom_right.green * br + top_left.green * tl + bottom_left.green * (dx * dy)
            val outR = top_right.red * tr + bottom_right.red * br + top_left.red * tl + bottom_left.red * (dx * dy)

            res.add(Pixel(outR.toInt(), outG.toInt(), outB.toInt()))
        }
    }

    return res
}

fun resizeRgba(inputBytes: ByteArray, outputW: Int, outputH: Int, inputH: Int, inputW: Int): ByteArray  {
    val outputBytes = ByteArray(outputW * outputH * 4)
    val bytesPerPixel = 4
    var counter = 0

    val f1: Double = inputW.toDouble() - 1
    val x_ratio = f1 / outputW
    val f2: Double = inputH.toDouble() - 1
    val y_ratio = f2 / outputH
    for (y in 0 until outputH) {
        for (x in 0 until outputW) {
            val f3: Double = x*x_ratio
            val f4: Double = y*y_ratio

            val x1 = f3.toInt()
            val y1 = f4.toInt()
            val dx = f3 - x1
            val dy = f4 - y1

            val top_right = readPixel(inputBytes, bytesPerPixel, x1, y1, inputW)
            val bottom_right = readPixel(inputBytes, bytesPerPixel, x1+1, y1, inputW)
            val top_left = readPixel(inputBytes, bytesPerPixel, x1, y1+1, inputW)
            val bottom_left = readPixel(inputBytes, bytesPerPixel, x1+1, y1+1, inputW)

            val a = 1 - dx
            val b = 1 - dy

            val tr = a * b
            val br = b * dx
            val tl = a * dy
            val outB = top_right.blue* tr + bottom_right.blue * br + top_left.blue * tl + bottom_left.blue * (dx * dy)
            val outG = top_right.green * tr + bottom_right.green * br + top_left.green * tl + bottom_left.green * (dx * dy)
            val outR = top_right.red * tr + bottom_right.red * br + top_left.red * tl + bottom_left.red * (dx * dy)

            // Values above 127 wrap to negative bytes; the 0xff mask in readPixel restores them.
            outputBytes[counter] = outR.toInt().toByte()
            outputBytes[counter +1] = outG.toInt().toByte()
            outputBytes[counter +2] = outB.toInt().toByte()
            // Alpha is always opaque.
            outputBytes[counter +3] = 0xFF.toByte()
            counter += 4
        }
    }
    return outputBytes
}
