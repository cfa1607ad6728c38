/*
 * Writes a changed Survey2 back to the local database through the survey2 DAO's update call.
 */
package cz.jalmevel.cityguide.repository

import cz.jalmevel.cityguide.preparator.getLocalDB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.tickets.Survey2

suspend fun updateSurvey(survey2: Survey2) {
    getLocalDB(appContext).survey2Dao()?.let {
        it.update(survey2)
    }
}
