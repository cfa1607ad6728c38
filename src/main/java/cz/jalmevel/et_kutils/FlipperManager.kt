/*
 * Starts the Flipper debugging client with network, layout inspector, database and shared
 * preferences plugins, and adds an OkHttp hook that feeds traffic into that same network plugin.
 * init must run before addFlipperInterceptor, because the interceptor is built from the plugin
 * instance that init stores in the field.
 */
package cz.jalmevel.et_kutils

import android.app.Application

import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.core.FlipperClient
import com.facebook.flipper.plugins.databases.DatabasesFlipperPlugin
import com.facebook.flipper.plugins.inspector.DescriptorMapping
import com.facebook.flipper.plugins.inspector.InspectorFlipperPlugin
import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.facebook.flipper.plugins.sharedpreferences.SharedPreferencesFlipperPlugin
import com.facebook.soloader.SoLoader

import okhttp3.OkHttpClient

object FlipperManager {

    private var networkFlipperPlugin: NetworkFlipperPlugin? = null

    fun init(app: Application) {
        // Flipper uses native libraries, so SoLoader is initialised before the client is obtained.
        SoLoader.init(app, false)

        val client: FlipperClient = AndroidFlipperClient.getInstance(app)
        networkFlipperPlugin = NetworkFlipperPlugin()

        client.addPlugin(networkFlipperPlugin)
        client.addPlugin(InspectorFlipperPlugin(app, DescriptorMapping.withDefaults()))
        client.addPlugin(DatabasesFlipperPlugin(app))
        client.addPlugin(SharedPreferencesFlipperPlugin(app))

        client.start()
    }

    /**
     * Adds the interceptor to the given builder and returns that same builder, so calls can be
     * chained.
     */
    fun addFlipperInterceptor(httpClientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        httpClientBuilder
            .addNetworkInterceptor(FlipperOkhttpInterceptor(networkFlipperPlugin))

        return httpClientBuilder
    }
}
