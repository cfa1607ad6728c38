package cz.jalmevel.cityguide.filters

import java.util.Locale

/** The locale filter values and item tags are lowercased with (the app's language). */
val LOCALE: Locale = Locale("cs", "CZ")
