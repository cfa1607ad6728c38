/*
 * Registers for SMS alerts on the local server, verifies the registration with the code that the
 * server's SMS gateway logged, changes its topics and deletes it. Each test opens the screen
 * through its dashboard tile and fills and submits the form with register. It then reads the code
 * back from the gateway's sms/messages list before verify types it into the dialog. Progress is
 * judged by what CityguidePrefs holds and by which widgets the screen shows: topic switches before
 * registration and after verification, and none while the code is awaited.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.shownTexts
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.SwitchWidget
import cz.jalmevel.cityguide.widget.TopicSwitchWidget
import cz.jalmevel.localserver.LocalServer
import java.net.URL
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The SMS alerts (the dashboard's SMS zprávy tile) on the local server, whose SMS gateway lists the texts it sent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class SMSRegistrationFragmentTest {
    @get:Rule
    val app = StartedApp()

    private fun open(): SMSRegistrationFragment {
        val screen = app.start().openTile(15000L) as SMSRegistrationFragment
        // The topic switches arrive after loading, and register needs them to pick a topic.
        idleUntil { screen.widgets<TopicSwitchWidget>().isNotEmpty() }
        return screen
    }

    private fun SMSRegistrationFragment.toggle(widget: SwitchWidget) {
        // Clicks the SwitchCompat inside the widget's row, as a user would, instead of setting the
        // widget's value.
        viewOf(widget).findViewById<SwitchCompat>(R.id.switchCompact).performClick()
        idle()
    }

    /**
     * single fails unless exactly one topic switch has that title.
     */
    private fun SMSRegistrationFragment.topic(name: String) = widgets<TopicSwitchWidget>().single { it.title == name }

    /** Fills in the form (nickname, [phone], [topic], consent) and registers; the code is then awaited. */
    private fun SMSRegistrationFragment.register(phone: String, topic: String) {
        viewOf(nameW).type("Jana")
        viewOf(phoneW).type(phone)
        toggle(topic(topic))
        // The consent switch is told apart from the topic switches by its custom id.
        toggle(widgets<SwitchWidget>().single { it.customId == SMSRegistrationFragment.AGREEMENTS_CUSTOM_ID })
        tap(registrationButtonW)
        // Submitting is done once the topic switches are gone and the stored SMS user carries the
        // phone number that was typed.
        idleUntil { widgets<TopicSwitchWidget>().isEmpty() && CityguidePrefs.userForSMS?.phone == phone }
    }

    /** The code in the last text that the SMS gateway sent to [phone]. */
    private fun textedCode(phone: String): String {
        val texts = JSONArray(URL(LocalServer.start().baseUrl + "sms/messages").readText())
        // The code is taken as the last six characters of the final message to that phone, in the
        // gateway's list order.
        return (0 until texts.length()).map { texts.getJSONObject(it) }.last { it.getString("phone") == phone }.getString("text").takeLast(6)
    }

    private fun SMSRegistrationFragment.verify(code: String) {
        tap(button(getString(R.string.verify)))
        // The code goes into the dialog's only EditText; single fails if there is none or there
        // are several.
        latestDialog.window!!.decorView.descendants().filterIsInstance<EditText>().single().setText(code)
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun aRegistrationIsVerifiedWithTheTextedCodeChangesItsTopicsAndIsDeleted() {
        val screen = open()
        screen.register("777100200", "Krizové zprávy")
        screen.verify(textedCode("777100200"))
        // Verification is done once a code is stored and the topic switches are shown again.
        idleUntil { CityguidePrefs.SMSCode != null && screen.widgets<TopicSwitchWidget>().isNotEmpty() }
        assertEquals(screen.getString(R.string.successfully_verified), ShadowToast.getTextOfLatestToast())

        screen.toggle(screen.topic("Kultura a akce"))
        screen.tap(screen.button(screen.getString(R.string.refresh_sms)))
        // The stored topics list the first topic followed by the newly switched one.
        idleUntil { CityguidePrefs.userForSMS?.usersTopics?.map { it?.name } == listOf("Krizové zprávy", "Kultura a akce") }

        screen.tap(screen.button(screen.getString(R.string.delete_user_data2)))
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
        // Deletion clears the stored user and brings back the consent switch of a new
        // registration.
        idleUntil { CityguidePrefs.userForSMS == null && screen.widgets<SwitchWidget>().any { it.customId == SMSRegistrationFragment.AGREEMENTS_CUSTOM_ID } }
    }

    @Test
    fun aWrongCodeIsRefusedAndTheRegistrationStillAwaitsItsCode() {
        val screen = open()
        screen.register("777100300", "Krizové zprávy")
        // Chooses a code that cannot be the one sent: 222222 if the texted code is 111111,
        // otherwise 111111.
        screen.verify(if (textedCode("777100300") == "111111") "222222" else "111111")
        idleUntil { latestDialog.window!!.decorView.shownTexts().contains("Nesprávný kód") }
        // The refused code leaves no stored code behind.
        assertNull(CityguidePrefs.SMSCode)
        // While the code is still awaited, the screen offers just the verify and delete buttons,
        // in that order.
        assertEquals(listOf(screen.getString(R.string.verify), screen.getString(R.string.delete_user_data2)),
            screen.widgets<cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget>().map { it.text })
    }
}
