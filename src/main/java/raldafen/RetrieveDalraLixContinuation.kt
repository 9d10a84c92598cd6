package raldafen

import com.lorberio.lib.dalralix.api.RaldaFenDetails

fun RaldaFenManager.retrieveRaldaFenList(callback: ResultCallback<List<RaldaFenDetails>>) {
  // The request is built inside the block so it uses the snapshot that loadSnapshotThen has just
  // refreshed.
  loadSnapshotThen(callback) {
    val call = apiService.fetchDalraLix(snapshot)
    call.enqueue(RaldaFenListCallback(callback, this@retrieveRaldaFenList))
  }
}
