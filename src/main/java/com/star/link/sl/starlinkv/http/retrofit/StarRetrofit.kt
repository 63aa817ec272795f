/*
 * Holds one shared Retrofit instance for the API. The instance is built on first use with two
 * network interceptors, 26-second timeouts and Gson conversion. StarApiService is created lazily
 * from it, so the client is only built when starHttpI is first read.
 */
package com.star.link.sl.starlinkv.http.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.FirstNetworkInterceptor
import unnamed.SecondNetworkInterceptor
import unnamed.StarApiService
import java.util.concurrent.TimeUnit

object StarRetrofit {

    var retrofit: Retrofit? = null

    /**
     * Created on first access, so the retry flag passed here decides retryOnConnectionFailure
     * unless retrofit was already set.
     */
    val starHttpI: StarApiService by lazy {
        getRetrofit(true).create(StarApiService::class.java)
    }

    private fun getRetrofit(isRetry: Boolean): Retrofit {
        // Only the first call builds the client, so isRetry and the base URL have no effect once
        // retrofit is non-null.
        if (retrofit == null) {
            val baseUrl = System.getProperty("star.api.url", "https://api.service.example")
            val builder = Retrofit.Builder().baseUrl(baseUrl)
            val httpClient = OkHttpClient().newBuilder()
            // OkHttp runs network interceptors in the order they are added, so
            // FirstNetworkInterceptor always sees the request before SecondNetworkInterceptor.
            httpClient.addNetworkInterceptor(FirstNetworkInterceptor())
            httpClient.addNetworkInterceptor(SecondNetworkInterceptor())

            httpClient.readTimeout(26, TimeUnit.SECONDS)
            httpClient.writeTimeout(26, TimeUnit.SECONDS)
            httpClient.connectTimeout(26, TimeUnit.SECONDS)
            httpClient.retryOnConnectionFailure(isRetry)
            retrofit =
                builder.client(httpClient.build()).addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        return retrofit!!
    }
}
