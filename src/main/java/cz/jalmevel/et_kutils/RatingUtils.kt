package cz.jalmevel.et_kutils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import java.util.Date

class RatingUtils {
    companion object {
        @Suppress("DEPRECATION")
        val prefs: SharedPreferences by lazy {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }
        /**
         * Ověří, zda uplynulo asponň x dní a zároveň y běhů
         * @param afterDays po kolika dnech se má začít ukázat
         * @param afterRuns až od jakého počtu spuštění se to má použít
         * @param and ne jen jedno z toho
         */
        fun shouldShowDialog(afterDays: Int, afterRuns: Int, and: Boolean): Boolean {
            // Once setShowAgain(false) is stored, this always returns false.
            if (!getShowAgain()) return false
            val actualRuns = getRuns()
            // With no stored first run, counting starts from now.
            val first = getFirstRun()?:Date()

            // With and = true, both the run count and the day limit must be met; with false,
            // either is enough.
            if(and) {
                return actualRuns >= afterRuns && isBefore(first, Date(), afterDays)
            } else {
                return actualRuns >= afterRuns || isBefore(first, Date(), afterDays)
            }
        }

        /**
         * Zvýší počet běhů
         */
        fun addRun() {
            prefs.edit().apply {
                // Read-then-write, so two concurrent calls can count as one run.
                putInt("runs", getRuns() + 1)
                apply()
            }
            saveFirstRun()
        }

        /**
         * Jaký je momentálně počet běhů
         */
        fun getRuns(): Int {
            return prefs.getInt("runs",0)
        }

        /**
         * Uložíme datum prvního běhu (posunuté o 4 dny zpět), pokud ještě uložené není
         */
        private fun saveFirstRun() {
            if(getFirstRun() == null) {
                prefs.edit().apply {
                    // Stored 4 days back, so the day limit is reached 4 days sooner than it would
                    // be from the real first run.
                    putLong("firstRun", addXdays(Date(),-4).time)
                    apply()
                }
            }
        }

        /**
         * Má se dialog ukázat ještě jednou?
         */
        private fun getShowAgain(): Boolean {
            return prefs.getBoolean("showRateDialogAgain", true)
        }

        /**
         * Nastavení, jestli ukazovat znovu
         */
        fun setShowAgain(show: Boolean) {
            prefs.edit().apply {
                putBoolean("showRateDialogAgain", show)
                apply()
            }
        }

        /**
         * Získání uloženého datumu prvního běhu
         */
        fun getFirstRun(): Date? {
            val long = prefs.getLong("firstRun", -1)
            // -1 marks "not stored yet".
            return if(long==-1L) null else Date(long)
        }

        fun rateAppOnStore(packageName: String = appContext.packageName) {
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is needed to start an activity from the application context. NO_HISTORY
            // keeps the store out of the back stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

            try {
                appContext.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // Falls back to the web page when no app handles the market: scheme.
                appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

        }
    }
}
