package app.crash

import java.io.File
import lh.Call
import lh.Callback
import retrofit2.Response
import wg.e0_2

class CrashUploadCallback(val store: CrashStore,
                          val file: File) : Callback<e0_2> {
    override fun onResponse(call: Call<e0_2>, response: Response<e0_2>) {
        if (response.isSuccessful) {
            file.delete()
            // Deleting first keeps this file from being picked again; each success then chains the
            // next pending upload.
            store.uploadPending()
        }
    }

    override fun onFailure(call: Call<e0_2>, t: Throwable) {
        // Nothing to do; the crash file is kept for a later attempt.
    }
}
