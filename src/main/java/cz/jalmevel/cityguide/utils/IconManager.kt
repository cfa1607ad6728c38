/*
 * Turns an Icon's URL into a drawable. Only "assets" URLs are resolved: drawable resource names
 * are built from the URL authority, the state prefix and an ordered list of icon sets, and the
 * first name that exists wins. The tint comes from the URL's "tint" query value or from Icon.tint.
 * A bad URI, another scheme or no matching resource falls back to the shared default icon, which
 * is tinted when a color is known.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.UrlQuerySanitizer
import androidx.core.content.ContextCompat
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import java.net.URI
import java.util.Locale
import timber.log.Timber

class IconManager {

	companion object {

		/**
		 * Built once on first use. Every fallback returns this same instance.
		 */
		val defaultIcon: Drawable by lazy { ContextCompat.getDrawable(appContext, R.drawable.icon_default)!! }

		fun icon16(icon: Icon): Drawable? {
			val uri: URI
			try {
				uri = URI.create(icon.url)
			} catch (iae: IllegalArgumentException) {
				Timber.e("Invalid iconURI: ${icon.url}")
				return defaultIcon
			}
			val iconUrlSanitizer = UrlQuerySanitizer()
			iconUrlSanitizer.allowUnregisteredParamaters = true
			iconUrlSanitizer.parseUrl(icon.url)
			val iconNameWithState = uri.authority + ((if (icon.state.prefix.isNotBlank()) "_" + icon.state.prefix else ""))

			val drawable = if (uri.scheme == "assets") {
				handleAssetsWithCache(iconNameWithState, icon.tint, iconUrlSanitizer, (icon.setList ?: RC_UI.iconSet).map { it.lowercase(Locale.ROOT) })
			} else {
				Timber.e("Unsupported iconURI scheme: ${icon.url}")
				defaultIcon
			}
			return drawable
		}

		private fun handleAssetsWithCache(iconName: String, tintColor: Int? = null, params: UrlQuerySanitizer, iconSetList: List<String>): Drawable? {
			var color = tintColor
			params.getValue("tint")?.let {
				// The tint is given as RGBA. An unparsable tint is only logged, and icon.tint stays
				// in use.
				color = ColorsUtils.colorFromRGB(it) ?: color
			}

			// The names "default" and "1000" skip the set search and return the default icon,
			// tinted only if a color is known.
			if (iconName == "default" || iconName == "1000") {
				return if (color == null) {
					defaultIcon
				} else {
					getETDrawable(appContext, R.drawable.icon_default, color) ?: defaultIcon
				}
			}

			val setFromParam = params.getValue("set")
			val list = iconSetList.toMutableList()
			if (setFromParam != null) {
				list.add(0, setFromParam)
			}
			// The search order is the URL's "set" value (not lowercased), then the given sets
			// lowercased, then "00", "1" and "2". For "bus_open" with sets ["A"], it tries
			// "icon_bus_open_a" and then "icon_bus_open_00". A set named "custom" uses the bare
			// name.
			list.addAll(listOf("00", "1", "2"))
			for (s in list) {
				val name = if (s == "custom") {
					iconName
				} else if (iconName.startsWith("icon_")) {
					iconName + "_" + s
				} else {
					"icon_" + iconName + "_" + s
				}
				// FIXME: mel by se cachovat nektere z techto kotnroll (napr id). zbytecne neco znova zjistovat
				val id = appContext.resources.getIdentifier(name, "drawable", appContext.packageName)
				// getIdentifier returns 0 when no such drawable exists, so the loop moves on to
				// the next set.
				if (id > 0) {
					return try {
						getETDrawable(appContext, id, color) ?: defaultIcon
					} catch (e: Exception) {
						return defaultIcon
					}
				}
			}
			// In dev or debug builds, an icon that matched nothing is returned as the default icon
			// tinted cyan.
			if (DevPrefs.isDevOrDebug()) {
				color = Color.CYAN
			}
			return color?.let { c -> getETDrawable(appContext, R.drawable.icon_default, c) ?: defaultIcon } ?: defaultIcon
		}
	}
}
