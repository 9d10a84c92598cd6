package com.lorberio.lib.network

import okhttp3.Interceptor

/**
 * Provides a logging interceptor for the API. None is provided at present.
 */
internal object LoggingInterceptorProvider {
    /**
     * Always returns null, so callers must treat the logging interceptor as optional.
     */
    fun provideLoggingInterceptor(): Interceptor? {
        return null
    }

}
