package app.dradetor

import app.media.display.VideoDisplayFragment

/**
 * Adds nothing. All behaviour comes from VideoDisplayFragment.
 */
class PhotoDisplayHostFragment : VideoDisplayFragment() {
}
