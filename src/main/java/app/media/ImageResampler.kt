/*
 * Shrinks an RGBA byte image to a small grid of colours by bilinear interpolation. resample scales
 * the input to a square with resizeRgba, keeps halving it while the half exceeds the column count,
 * then samples columns × rows points. Both paths read through readPixel into Pixel values.
 * resizeRgba always writes 4 bytes per pixel with alpha 255, so reads of its output use 4.
 */
package app.media

/**
 * Reads a pixel value from an RGBA byte array.
 */
fun readPixel(bs: ByteArray, bytesPerPixel: Int, x: Int, y: Int, stride: Int): Pixel {
    // stride is a row width in pixels, so the byte offset is (x + y·stride)·bytesPerPixel; for x
    // 2, y 1, stride 10 and 4 bytes that is 48. Only three bytes are read and alpha is ignored.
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

    // side is the smaller of width and height divided by bytesPerPixel; for 1024 × 768 with 4 it
    // is 192.
    var side = if (width < height) {
        width / bytesPerPixel
    } else {
        height / bytesPerPixel
    }

    var out = resizeRgba(array, side, side, width, height)
    var stride = side / 2
    // With 8 columns, side 192 halves through 96, 48, 24 and 12, and the loop stops once stride is
    // 6.
    while (stride > columns) {
        out = resizeRgba(out, stride, stride, side, side)
        side = stride
        stride /= 2
    }

    // Dividing side − 1 keeps x1 + 1 inside the square: for side 12 and 8 columns the step is
    // 1.375, the last x is 9.625, and columns 9 and 10 are read.
    val xStep: Double = (side.toDouble() - 1) / columns
    val yStep: Double = (side.toDouble() - 1) / rows
    for (y in 0 until rows) {
        for (x in 0 until columns) {
            val sourceX: Double = x*xStep
            val sourceY: Double = y*yStep
            val x1 = sourceX.toInt()
            val y1 = sourceY.toInt()
            val dx = sourceX - x1
            val dy = sourceY - y1

            val topLeft = readPixel(out, 4, x1, y1, side)
            val topRight = readPixel(out, 4, x1+1, y1, side)
            val bottomLeft = readPixel(out, 4, x1, y1+1, side)
            val bottomRight = readPixel(out, 4, x1+1, y1+1, side)

            val a = 1 - dx
            val b = 1 - dy

            // The four weights sum to 1, and toInt truncates each channel.
            val topLeftWeight = a * b
            val topRightWeight = b * dx
            val bottomLeftWeight = a * dy
            val outB = topLeft.blue* topLeftWeight + topRight.blue * topRightWeight + bottomLeft.blue * bottomLeftWeight + bottomRight.blue * (dx * dy)
            val outG = topLeft.green * topLeftWeight + topRight.green * topRightWeight + bottomLeft.green * bottomLeftWeight + bottomRight.green * (dx * dy)
            val outR = topLeft.red * topLeftWeight + topRight.red * topRightWeight + bottomLeft.red * bottomLeftWeight + bottomRight.red * (dx * dy)

            res.add(Pixel(outR.toInt(), outG.toInt(), outB.toInt()))
        }
    }

    return res
}

fun resizeRgba(inputBytes: ByteArray, outputW: Int, outputH: Int, inputH: Int, inputW: Int): ByteArray  {
    val outputBytes = ByteArray(outputW * outputH * 4)
    val bytesPerPixel = 4
    var counter = 0

    // As in resample, the largest sourceX stays below inputW − 1, so x1 + 1 is always a valid
    // column.
    val xRatio = (inputW.toDouble() - 1) / outputW
    val yRatio = (inputH.toDouble() - 1) / outputH
    for (y in 0 until outputH) {
        for (x in 0 until outputW) {
            val sourceX: Double = x*xRatio
            val sourceY: Double = y*yRatio

            val x1 = sourceX.toInt()
            val y1 = sourceY.toInt()
            val dx = sourceX - x1
            val dy = sourceY - y1

            val topLeft = readPixel(inputBytes, bytesPerPixel, x1, y1, inputW)
            val topRight = readPixel(inputBytes, bytesPerPixel, x1+1, y1, inputW)
            val bottomLeft = readPixel(inputBytes, bytesPerPixel, x1, y1+1, inputW)
            val bottomRight = readPixel(inputBytes, bytesPerPixel, x1+1, y1+1, inputW)

            val a = 1 - dx
            val b = 1 - dy

            val topLeftWeight = a * b
            val topRightWeight = b * dx
            val bottomLeftWeight = a * dy
            val outB = topLeft.blue* topLeftWeight + topRight.blue * topRightWeight + bottomLeft.blue * bottomLeftWeight + bottomRight.blue * (dx * dy)
            val outG = topLeft.green * topLeftWeight + topRight.green * topRightWeight + bottomLeft.green * bottomLeftWeight + bottomRight.green * (dx * dy)
            val outR = topLeft.red * topLeftWeight + topRight.red * topRightWeight + bottomLeft.red * bottomLeftWeight + bottomRight.red * (dx * dy)

            outputBytes[counter] = outR.toInt().toByte()
            outputBytes[counter +1] = outG.toInt().toByte()
            outputBytes[counter +2] = outB.toInt().toByte()
            outputBytes[counter +3] = 0xFF.toByte()
            counter += 4
        }
    }
    return outputBytes
}
