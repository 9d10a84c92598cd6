package app.dradetor

/**
 * Adds nothing. All behaviour comes from app.media.display.VideoDisplayFragment.
 */
class VideoDisplayFragment : app.media.display.VideoDisplayFragment() {
}
