package raldafen

import com.lorberio.lib.dalralix.RaldaFenException

/**
 * Outcome of a media partner request; failures always arrive as RaldaFenException.
 */
interface ResultCallback<T> {
  fun onSuccess(result: T)

  fun onFailure(exception: RaldaFenException)
}
