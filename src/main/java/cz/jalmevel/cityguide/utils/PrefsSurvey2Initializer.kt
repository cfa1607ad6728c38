package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import cz.jalmevel.et_kutils.appContext

/** The preferences of the surveys' unsent answers (Survey2Prefs). */
fun prefsSurvey2Initializer(): SharedPreferences = appContext.getSharedPreferences("survey2_prefs", Context.MODE_PRIVATE)
