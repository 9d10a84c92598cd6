/*
 * A JSend call succeeds only when the HTTP status is successful and the body's status equals
 * success.
 */
package com.lorberio.lib.network

import retrofit2.Response

internal object Results {
    private const val SUCCESS = "success"

    @JvmStatic
    fun isSuccess(response: Response<out JSendResponse<*>?>): Boolean {
        return response.isSuccessful && response.body()?.status == SUCCESS
    }
}
