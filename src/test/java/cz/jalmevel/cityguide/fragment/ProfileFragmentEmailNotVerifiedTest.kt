/*
 * Drives the profile screen through the signIn, pairCard, widgets, button and tap helpers, on a
 * fresh app from the StartedApp rule. One test checks that the signed-in e-mail fills the form's
 * E-mail field, and that signing out clears FirebaseAuth's current user, empties the edit widgets
 * and brings back the log-in button. The other pairs a card and checks the masked number kept in
 * CityguidePrefs and the shorter mask the form shows.
 */
package cz.jalmevel.cityguide.fragment

import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile (the dashboard's Profil control): sign-in through the Firebase Auth stand-in, the MPLA card pairing, sign-out. */
@RunWith(RobolectricTestRunner::class)
class ProfileFragmentEmailNotVerifiedTest {
    @get:Rule
    val app = StartedApp()

    @Test
    fun aSignedInUserSeesTheProfileAndSignsOut() {
        val activity = app.start()
        val profile = signIn(activity, "jana@lipnice.example")

        assertEquals("jana@lipnice.example", profile.widgets<EditTextWidget>().first { it.hint == "E-mail" }.textValue)
        profile.tap(profile.button(activity.getString(R.string.log_out)))

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(profile.widgets<EditTextWidget>().isEmpty())
        // The returned button is discarded; the lookup alone checks that the log-in button is
        // back.
        profile.button(activity.getString(R.string.log_in))
    }

    @Test
    fun aCardPairedOnMplaPageIsKeptAndShown() {
        val profile = signIn(app.start(), "petr@lipnice.example")
        pairCard(profile, "4111 1111 1111 1111")

        // The stored number keeps the first six and last four of the 16 digits typed, so 4111 1111
        // 1111 1111 becomes 411111, six asterisks, then 1111.
        assertEquals("411111******1111", CityguidePrefs.mplaCard!!.pan)
        assertEquals("**** **** **** 1111", profile.widgets<EditTextWidget>().first { it.hint == "MPLA karta" }.textValue)
        profile.button("Odebrat MPLA kartu ")
    }
}
