/*
 * Shows a five-day weather forecast inside a dynamic widget, fetching it for the configured
 * default location when no response is cached yet. bind keeps the holder and either starts a
 * request or redraws from the cached response, and the refresh layout's click starts a new
 * request. getWeather observes the repository result with observeOnceWhenFinished and switches the
 * progress, refresh and content layouts by status. On success it caches the response and calls
 * refreshView, which fills up to five day slots using getImage and getTempText.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.Drawable

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.preparator.WeatherResponse
import cz.jalmevel.cityguide.repository.WeatherRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_weather.view.*

import java.util.Date

import kotlin.math.roundToInt

class WeatherWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_weather
    /**
     * Cached forecast; while it is non-null, bind redraws from it instead of requesting again.
     */
    var weatherResponse: WeatherResponse? = null
    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        if(weatherResponse == null){
            getWeather(holder)
        }else{
            refreshView(holder)
        }
        // The click always requests, even when a response is cached, and replaces the cache on
        // success.
        holder.itemView.refreshLayout.setOnClickListener { getWeather(holder) }
    }

    fun getWeather(holder: DynamicViewHolder) {
        with(holder.itemView) {
            lets(RC.general.defaultLocation.lat, RC.general.defaultLocation.lon) { lat, lon ->
                val apiData = WeatherRepository().loadWeather(lat, lon)
                // The view's context must be a MainActivity, or this cast throws
                // ClassCastException.
                apiData.observeOnceWhenFinished(context as MainActivity) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            progressBarLayout.visible(false)
                            refreshLayout.visible(false)
                            contentLayout.visible(true)
                            // The field is assigned before refreshView because refreshView reads
                            // weatherResponse, not resource.
                            weatherResponse = resource.data
                            refreshView(holder)
                        }
                        Status.LOADING -> {
                            progressBarLayout.visible(true)
                            refreshLayout.visible(false)
                            contentLayout.visible(false)
                        }
                        else -> {
                            progressBarLayout.visible(false)
                            refreshLayout.visible(true)
                            contentLayout.visible(false)
                        }
                    }
                }
            }
        }
    }

    fun refreshView(holder: DynamicViewHolder) {
        with(holder.itemView) {
            // A null response or list draws nothing and leaves earlier texts in place; entries
            // after index 4 are ignored, and a shorter list leaves the remaining slots unchanged.
            weatherResponse?.list?.forEachIndexed { index, it ->
                val date = Date((it.dt ?: 0L) * 1000)
                when (index) {
                    0 -> {
                        day1TextView.text = date.toString("EE")?.toUpperCase()
                        day1ImageView.setImageDrawable(getImage(it.weather?.firstOrNull()?.id))
                        temperature1TextView.text = getTempText(it.temp)
                    }
                    1 -> {
                        day2TextView.text = date.toString("EE")?.toUpperCase()
                        day2ImageView.setImageDrawable(getImage(it.weather?.firstOrNull()?.id))
                        temperature2TextView.text = getTempText(it.temp)
                    }
                    2 -> {
                        day3TextView.text = date.toString("EE")?.toUpperCase()
                        day3ImageView.setImageDrawable(getImage(it.weather?.firstOrNull()?.id))
                        temperature3TextView.text = getTempText(it.temp)
                    }
                    3 -> {
                        day4TextView.text = date.toString("EE")?.toUpperCase()
                        day4ImageView.setImageDrawable(getImage(it.weather?.firstOrNull()?.id))
                        temperature4TextView.text = getTempText(it.temp)
                    }
                    4 -> {
                        day5TextView.text = date.toString("EE")?.toUpperCase()
                        day5ImageView.setImageDrawable(getImage(it.weather?.firstOrNull()?.id))
                        temperature5TextView.text = getTempText(it.temp)
                    }
                }
            }
        }
    }

    /**
     * Day and night values are rounded and joined by "|": day 21.6 and night 12.4 give "22|12". A
     * null temp or null value is written as "null" by the template, e.g. "null|12".
     */
    fun getTempText(temp: WeatherResponse.Day.Temp?): String {
        return "${temp?.day?.roundToInt()}|${temp?.night?.roundToInt()}"
    }

    // Maps a weather condition code to its themed icon
    fun getImage(id: Int?): Drawable? = when (id) {
        in 200..299 -> getETDrawable(appContext, R.drawable.storm_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        in 300..598 -> getETDrawable(appContext, R.drawable.rain_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        in 600..698 -> getETDrawable(appContext, R.drawable.snow_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        in 700..799 -> getETDrawable(appContext, R.drawable.fog_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        // Only exactly 800 gives the sunny icon, and 801 to 804 split into two cloud icons; codes
        // matching no branch, such as 599, 699 or null, return null, which setImageDrawable takes
        // as no image.
        800 -> getETDrawable(appContext, R.drawable.sunny_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        801, 802 -> getETDrawable(appContext, R.drawable.cloud_sun_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        803, 804 -> getETDrawable(appContext, R.drawable.cloud_icon, getThemeColor(appContext, R.attr.primaryEtColor))
        else -> null
    }
}
