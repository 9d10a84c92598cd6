/*
 * Mutable RGB channel holder, each channel defaulting to 0, built by readPixel.
 */
package app.media

class Pixel(@JvmField var red: Int = 0, @JvmField var green: Int = 0, @JvmField var blue: Int = 0)
