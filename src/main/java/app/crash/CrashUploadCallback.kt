package app.crash

import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CrashUploadCallback(val store: CrashStore,
                          val file: File) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            file.delete()
            // Deleting first keeps this file from being picked again; each success then chains the
            // next pending upload.
            store.uploadPending()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // Nothing to do; the crash file is kept for a later attempt.
    }
}
