package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import cz.jalmevel.cityguide.DEEPLINK_SHOP_ITEM_ID
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.model.PaymentState
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.view.LiveWebView
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.EshopPaymentWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.getThemeColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The e-shop items of the feed (Průvodce městem) on the local server's e-shop, with the NIA login stand-in. */
@RunWith(RobolectricTestRunner::class)
class EshopDetailFragmentTest {
    @get:Rule
    val app = StartedApp()

    /** The item's screen, once the NIA login that it opens with (EshopInterceptor needs the device's registration) has registered the device. */
    private fun item(activity: MainActivity): EshopDetailFragment {
        val screen = activity.currentScreen as EshopDetailFragment
        val (webView, page) = niaLogin(screen)
        // The user logs in on the NIA page, which redirects to the service provider with an access token.
        webView.follow(submitForm(page, mapOf("username" to "jan.novak", "password" to "Heslo123",
            "redirect_uri" to Uri.parse(page).getQueryParameter("redirect_uri")!!)))
        idleUntil { (screen.w.adapter?.itemCount ?: 0) > 0 }
        return screen
    }

    /** The NIA login page that the item opens, its web view and the redirect URI it names. */
    private fun niaLogin(shop: EshopDetailFragment): Pair<LiveWebView, String> {
        idleUntil { shop.childFragmentManager.fragments.any { it is EshopRegistrationFragment } }
        val login = shop.childFragmentManager.fragments.filterIsInstance<EshopRegistrationFragment>().single()
        val webView = login.requireDialog().findViewById<LiveWebView>(R.id.webView)
        val page = shadowOf(webView).lastLoadedUrl
        return webView to page
    }

    @Test
    fun aShopLinkOpensItsItemWhosePaymentShowsUnpaid() {
        val activity = app.start()
        val dashboard = activity.currentScreen as DashboardFragment
        dashboard.tap(dashboard.widgets<BasicDashboardWidget>().first { it.section.guid == 1L })
        val list = activity.currentScreen as ListFragmentSimple
        idle()
        list.tap(list.widgets<ListItemWidgetV2>().first { it.titleText == "Poplatek ze psa" })

        val shop = item(activity)
        assertEquals("Poplatek ze psa", shop.sectionTitle)
        // the button's white text on the app's primary colour
        val button = shop.viewOf(shop.button(shop.getString(R.string.eshop_pay))).findViewById<View>(R.id.button)
        assertEquals(activity.getThemeColor(R.attr.colorPrimary), (button.background as GradientDrawable).color!!.defaultColor)
        shop.tap(shop.button(shop.getString(R.string.eshop_pay)))
        idleUntil { shop.widgets<EshopPaymentWidget>().size >= 2 }

        val payment = shop.widgets<EshopPaymentWidget>().first().payment!!
        assertEquals(PaymentState.UNPAID, payment.paymentState)
        assertEquals("1340", payment.paymentId)
    }

    @Test
    fun anItemOpensAfterTheNiaLoginAndItsPurchaseMakesAPayment() {
        val shop = item(app.start { putExtra(DEEPLINK_SHOP_ITEM_ID, "vstupenka-hrad") })
        assertEquals(0, NiaPrefs.niaRegRes!!.errorCode)
        assertNotNull(NiaPrefs.niaJWTTokenRes)

        // the purchase carries the e-shop's token that the login gave
        shop.tap(shop.button(shop.getString(R.string.eshop_buy)))
        idleUntil { shop.widgets<EshopPaymentWidget>().firstOrNull()?.payment?.amount == 150.0 }
        assertEquals(PaymentState.UNPAID, shop.widgets<EshopPaymentWidget>().first().payment!!.paymentState)
    }

    @Test
    fun aNiaReplyWithoutARegistrationIsNoLogin() {
        val activity = app.start { putExtra(DEEPLINK_SHOP_ITEM_ID, "vstupenka-hrad") }
        val shop = activity.currentScreen as EshopDetailFragment
        val (webView, page) = niaLogin(shop)

        // An access token the NIA did not give: its reply carries an error code and no data to decrypt.
        webView.follow(Uri.parse(page).getQueryParameter("redirect_uri") + "?access_token=forged")
        idleUntil { shop.childFragmentManager.fragments.none { it is EshopRegistrationFragment } }

        assertNull(NiaPrefs.niaRegRes)
        assertTrue(activity.currentScreen is EshopDetailFragment)
    }
}
