package app.media

/**
 * Mutable RGB holder; the values are not clamped to 0..255.
 */
class Pixel(var red: Int = 0, var green: Int = 0, var blue: Int = 0)
