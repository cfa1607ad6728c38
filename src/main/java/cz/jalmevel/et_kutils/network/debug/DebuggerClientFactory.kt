/*
 * Builds the Retrofit client for DebuggerClient. It uses an OkHttp client with the Flipper
 * interceptor, the scalars converter for string bodies and LiveDataCallAdapterFactory for
 * LiveData-returning calls. Each invoke builds a new client.
 */
package cz.jalmevel.et_kutils.network.debug

import cz.jalmevel.et_kutils.addFlipperInterceptor
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * As a function type, this object can be passed wherever a () -> DebuggerClient provider is
 * expected.
 */
internal object DebuggerClientFactory : () -> DebuggerClient {

    override fun invoke(): DebuggerClient {
        val httpClient = OkHttpClient.Builder().addFlipperInterceptor().build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://script.google.com/a/company.example/macros/s/YOUR_SCRIPT_ID/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .client(httpClient)
            .build()
        return retrofit.create(DebuggerClient::class.java)
    }
}
