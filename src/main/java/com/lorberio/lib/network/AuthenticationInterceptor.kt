package com.lorberio.lib.network

import android.content.Context
import android.content.Intent

import app.broadcast.broadcastToOwnPackage

import okhttp3.Interceptor
import okhttp3.Response

import reset.ResetManager

/**
 * Interceptor for finding when a 401 unauthorized response has been received for a request
 * that carried an authorization header. In that case a reset intent is broadcast.
 *
 * @param context As the interceptor broadcasts the reset intent, it needs a context.
 */
internal class AuthenticationInterceptor(private val context: Context, private val resetManager: ResetManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Reads the request that actually produced the response, not the one passed in, so headers
        // added further down the chain count.
        val headerValue = response.request.headers["Authorization"]
        // Only a header longer than 7 characters counts. An absent or shorter value never triggers
        // a reset.
        val headerContainsValue = headerValue != null && headerValue.length > 7

        // The response is returned unchanged in every case. Only a 401 with such a header has a
        // side effect.
        if (response.isSuccessful.not()) {
            when (response.code) {
                401 -> {
                    if (headerContainsValue) {
                        broadcastToOwnPackage(context, Intent("com.lorberio.srllib.reset"))
                    }
                }
                else -> {
                }
            }
        }
        return response
    }
}
