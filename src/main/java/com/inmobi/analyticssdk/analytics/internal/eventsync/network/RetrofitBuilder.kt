/*
 * Provides one lazily built Retrofit service for the event-sync API, combining the base URL fixed
 * at object initialisation, a Gson converter and a shared OkHttpClient. Nothing is built until
 * eventLogService is first read.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync.network

import com.inmobi.buildenvsdk.BuildEnv
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitBuilder {
    private val loggingInterceptor: HttpLoggingInterceptor by lazy {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor
    }
    val BASE_URL_STAGE = "https://stage.events.example/"
    val BASE_URL_PROD = "https://events.example/"
    /**
     * Chosen once when the object is initialised. It ends in '/' so that relative endpoint paths
     * resolve under it. The system property BASE_URL_PROPERTY, when set, replaces both URLs.
     */
    const val BASE_URL_PROPERTY = "analyticssdk.eventsync.baseUrl"
    private val baseUrl : String =
        System.getProperty(BASE_URL_PROPERTY) ?: if (BuildEnv.isDebug()) {
            BASE_URL_STAGE
        } else {
            BASE_URL_PROD
        }

    private val okHttpClient: OkHttpClient by lazy {
        // Only builds that are not production releases get the interceptor, which logs full
        // request and response bodies; in a production release the lazy interceptor is never
        // created.
        if (BuildEnv.isProductionRelease())
            OkHttpClient.Builder().build()
        else
            OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
    }

    private fun getRetrofitInstance(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create only one
     * Retrofit and one service.
     */
    val eventLogService by lazy { getRetrofitInstance().create(EventSyncAPI::class.java) }
}
