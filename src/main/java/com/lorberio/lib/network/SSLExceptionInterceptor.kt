package com.lorberio.lib.network

import android.content.Context
import android.content.Intent

import app.broadcast.broadcastToOwnPackage

import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Interceptor for finding when a certificate pinning failure is thrown. When it is, an Intent
 * is broadcast and the exception is thrown on.
 */
internal class SSLExceptionInterceptor(private val context: Context) : Interceptor {

    companion object {
        const val SSL_EXCEPTION_INTENT = "com.lorberio.srllib.sslexception"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            // The cast requires OkHttp's RealInterceptorChain. Any other Chain implementation
            // fails here with ClassCastException.
            val request = (chain as RealInterceptorChain).request()
            return chain.proceed(request)
        } catch (exception: SSLPeerUnverifiedException) {
            exception.message?.let {
                // Matches the message OkHttp's CertificatePinner uses. Other peer-verification
                // failures are rethrown without a broadcast.
                if (it.contains("Certificate pinning failure!")) {
                    broadcastToOwnPackage(context, Intent(SSL_EXCEPTION_INTENT))
                }
            }
            // Rethrown so the caller still sees the failure after the broadcast.
            throw exception
        }
    }
}
