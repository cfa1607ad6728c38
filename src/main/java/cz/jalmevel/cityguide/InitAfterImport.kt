/*
 * Chooses what to show after an import: the tutorial if it has not been shown and onBoardingPages
 * is non-null, otherwise the dashboard plus a navigation target. In every case it then requests
 * geofencing permission, handles the promo and clears dbImpoted.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.observeOnce

internal class InitAfterImport(
        private val activity: MainActivity,
        private val guid: Long?,
        private val itemType: Int?,
        private val ticketId: String?,
        private val surveyId: String?,
        private val shopId: String?,
        private val title: String?,
        private val url: String?
        ) {

    fun run() {
        if (!CityguidePrefs.tutorialShown && c.onBoardingPages != null) {
            activity.initTutorial()
        } else {
            if (!activity.navigator.isDashboardAdded()) {
                activity.initDashboard()
            }
            when {
                guid != null && guid > 0 -> {
                    when (itemType) {
                        // Item type 7 opens the defect screen directly by guid.
                        7 -> activity.navigateToDefect(guid)
                        else -> DB.sectionDao().loadBriefByGuid(guid).observeOnce { brief ->
                            if (brief != null) {
                                activity.navigateToSection(brief)
                            } else {
                                activity.navigateToDetail(guid)
                            }
                        }
                    }
                }
                ticketId != null -> activity.navigateToTicket(ticketId)
                surveyId != null -> activity.navigateToSurvey(surveyId)
                shopId != null -> activity.navigateToShop(shopId, title)
                // A null or empty url leaves just the dashboard.
                url.isNullOrEmpty() -> {
                }
                else -> activity.navigateToDetail(url = url)
            }
        }
        activity.requestLocationPermissionForGeofencing()
        activity.handlePromo()
        activity.dbImpoted = false
    }
}
