/*
 * Lists icon states. prefix is the name suffix that IconManager appends, and the companion's
 * helpers pick OPEN or CLOSE from stored preferences and test an icon URL's "suffix" query value.
 */
package cz.jalmevel.cityguide.utils

import android.net.UrlQuerySanitizer

enum class IconStateType {
	DEFAULT,
	ACTIVE,
	OPEN,
	CLOSE,
	UNFINISHED,
	FINISHED;

	val prefix: String
		get() = when (this) {
			DEFAULT,
			CLOSE -> ""
			OPEN -> "open"
			ACTIVE -> "active"
			// These two states have no prefix, so reading prefix for them, as IconManager.icon16
			// does, throws.
			UNFINISHED,
			FINISHED -> throw Exception("Unsupported IconStateType")
		}

	companion object {
		fun getStateForItem(itemGuid: Long?): IconStateType {
			return if (CityguidePrefs.isItemOpened(itemGuid)) OPEN else CLOSE
		}

		fun openable2(iconUrl: String?): Boolean {
			if (iconUrl.isNullOrBlank()) return false

			val iconUrlSanitizer = UrlQuerySanitizer()
			iconUrlSanitizer.allowUnregisteredParamaters = true
			iconUrlSanitizer.parseUrl(iconUrl)

			return iconUrlSanitizer.getValue("suffix") == "newsItem"
		}
	}
}
