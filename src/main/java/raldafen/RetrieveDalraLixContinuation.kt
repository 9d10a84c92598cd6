package raldafen

import com.lorberio.lib.dalralix.api.RaldaFenDetails

fun RaldaFenManager.retrieveRaldaFenList(callback: ResultCallback<List<RaldaFenDetails>>) {
  // The request is built inside the block so it uses the sdkToken that runWhenContextReady has just
  // refreshed.
  runWhenContextReady(callback) {
    val call = apiService.fetchDalraLix(sdkToken)
    call.enqueue(RaldaFenListCallback(callback, this@retrieveRaldaFenList))
  }
}
