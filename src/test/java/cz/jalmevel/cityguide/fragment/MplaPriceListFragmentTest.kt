/*
 * Tests the parking price list and its payment under Robolectric. openParking makes one back press
 * to the dashboard and opens the Parkování tile. enterPlate types a plate into the plate button's
 * dialog and waits until a new first price widget replaces the earlier one. payFirstPrice taps the
 * first price and confirms. One test pays with a paired card after two plates and checks the
 * detail screen; the other checks the state without a plate and the refusal without a card.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.MPLAImageTextWidget
import cz.jalmevel.cityguide.widget.MplaPriceWidget
import cz.jalmevel.cityguide.widget.MplaRzButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parking prices of the Parkování tile (zone lipnice-centrum of the MPLA stand-in) and their payment. */
@RunWith(RobolectricTestRunner::class)
class MplaPriceListFragmentTest {
    @get:Rule
    val app = StartedApp()

    private fun openParking(activity: MainActivity): MplaPriceListFragment {
        // Only one back press is made, so the cast below fails unless the dashboard is then on
        // screen.
        activity.onBackPressed()
        idle()
        val dashboard = activity.currentScreen as DashboardFragment
        dashboard.tap(dashboard.widgets<BasicDashboardWidget>().first { it.section.title == "Parkování" })
        return activity.currentScreen as MplaPriceListFragment
    }

    /** The plate entered in the plate button's dialog; the prices for it load. */
    private fun enterPlate(prices: MplaPriceListFragment, plate: String) {
        // The current first price, or null when none shows. A different instance later marks the
        // prices for the new plate.
        val before = prices.widgets<MplaPriceWidget>().firstOrNull()
        prices.tap(prices.widgets<MplaRzButtonWidget>().single())
        latestDialog.window!!.decorView.descendants().filterIsInstance<EditText>().first().setText(plate)
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
        // Comparing references also covers the second plate, whose prices may equal the first
        // plate's in content.
        idleUntil { prices.widgets<MplaPriceWidget>().firstOrNull().let { it != null && it !== before } }
    }

    private fun payFirstPrice(prices: MplaPriceListFragment) {
        prices.tap(prices.widgets<MplaPriceWidget>().first())
        // "Opravdu si přejete zaplatit parkovaní ...?" - Zaplatit
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun aPriceForThePlateLastEnteredIsPaidWithThePairedCardAndThePaymentShowsUnpaid() {
        val activity = app.start()
        // Dismissing the dialog left open after pairing makes latestDialog return the parking
        // dialogs that follow.
        pairCard(signIn(activity, "eva@lipnice.example"), "5555 5555 5555 4444")
        latestDialog.dismiss()
        val prices = openParking(activity)
        enterPlate(prices, "2A45678")
        // The plate with a space is entered last, and the detail below shows it without the space,
        // as 1J23456.
        enterPlate(prices, "1J2 3456")
        assertEquals(listOf("30 min", "60 min", "120 min"), prices.widgets<MplaPriceWidget>().map { it.priceListItem!!.label })

        payFirstPrice(prices)
        idleUntil { activity.currentScreen is MplaDetailFragment }
        val detail = activity.currentScreen as MplaDetailFragment
        idleUntil { detail.widgets<MPLAImageTextWidget>().isNotEmpty() }

        val lines = detail.widgets<MPLAImageTextWidget>().map { it.text }
        // Entries 0 and 2 of the detail are the amount and the payment state; entry 1 is not
        // checked.
        assertEquals(listOf("10 CZK", "Neúspěšná platba"), listOf(lines[0], lines[2]))
        assertTrue(detail.widgets<TextWidget>().any { it.text == "Parkování Lipnice – centrum, RZ 1J23456" })
    }

    @Test
    fun withoutAPlateThereIsNoPriceAndWithoutACardThePaymentIsRefused() {
        val activity = app.start()
        signIn(activity, "adam@lipnice.example")
        val prices = openParking(activity)
        idle()
        // Without a plate no price shows, and the plate button asks for one.
        assertTrue(prices.widgets<MplaPriceWidget>().isEmpty())
        assertEquals("Zadejte RZ", prices.widgets<MplaRzButtonWidget>().single().text)

        enterPlate(prices, "2A45678")
        payFirstPrice(prices)
        // The refusal message starts with Zkuste. findViewById can return null before the dialog
        // shows, so the check is null-safe.
        idleUntil { latestDialog.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Zkuste") == true }

        // The refused payment leaves the price list on screen.
        assertTrue(activity.currentScreen is MplaPriceListFragment)
    }
}
