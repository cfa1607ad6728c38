/*
 * Builds the HTTP client, XML parser and Retrofit instance that subclasses share, each created
 * lazily on first access. Reading retrofit first builds tikXml, which in turn builds httpClient,
 * so unless a property is overridden all three use one OkHttpClient. Subclasses adjust the setup
 * through the intercept hooks, which get the builder after the defaults are set and just before
 * build().
 */
package cz.jalmevel.et_importer.data

import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_importer.data.typeconverterxml.BooleanConverter
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import cz.jalmevel.et_importer.data.typeconverterxml.FloatConverter
import cz.jalmevel.et_importer.data.typeconverterxml.IntConverter
import cz.jalmevel.et_importer.data.typeconverterxml.LongConverter
import cz.jalmevel.et_importer.data.typeconverterxml.StringPathTypeConverter
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Date

abstract class BasePreparatorClientConfig {

    /**
     * Shared by the StringPath converter and Retrofit, so overriding it changes the client for
     * both.
     */
    open val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    open val tikXml: TikXml by lazy {
        // The same flag goes to every numeric, date and boolean converter, so they all run in one
        // mode.
        val strictMode = false
        val builder = TikXml.Builder()
            .exceptionOnUnreadXml(false)
            .addTypeConverter(String::class.java, HtmlEscapeStringConverter())
            .addTypeConverter(Float::class.javaObjectType, FloatConverter(strictMode))
            .addTypeConverter(Date::class.java, DateTypeConverter(strictMode))
            .addTypeConverter(Long::class.javaObjectType, LongConverter(strictMode))
            .addTypeConverter(Long::class.java, LongConverter(strictMode))
            .addTypeConverter(Int::class.javaObjectType, IntConverter(strictMode))
            .addTypeConverter(Int::class.java, IntConverter(strictMode))
            .addTypeConverter(Boolean::class.javaObjectType, BooleanConverter(strictMode))
            .addTypeConverter(Boolean::class.java, BooleanConverter(strictMode))
            .addTypeConverter(
                StringPath::class.java,
                StringPathTypeConverter(
                    httpClient,
                    ::interceptStringPath
                )
            )

        // Runs after the default converters are registered and before build(), so a subclass can
        // add more converters here.
        interceptTikXml(builder)

        builder.build()
    }

    open val retrofit: Retrofit by lazy {
        val builder = Retrofit.Builder()
            .baseUrl("http://import-server.example/content/")
            .addConverterFactory(TikXmlConverterFactory.create(tikXml))
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .client(httpClient)

        // Same hook pattern as for TikXml: base URL, converter, call adapter and client are
        // already set when the subclass sees the builder.
        interceptRetrofit(builder)

        builder.build()
    }

    /* intercept */

    open fun interceptTikXml(builder: TikXml.Builder) {
        // do nothing
    }

    open fun interceptRetrofit(builder: Retrofit.Builder) {
        // do nothing
    }

    /**
     * Passed by function reference to StringPathTypeConverter; the default turns null into an
     * empty string and returns any other value unchanged.
     */
    open fun interceptStringPath(value: String?): String = value.orEmpty()

}
