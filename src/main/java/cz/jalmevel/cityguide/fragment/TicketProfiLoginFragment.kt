/*
 * Shows either a Ticketing Profi login form or, once a stored login response exists, the signed-in
 * user's name and email with a sign-out button. showData builds a fresh widget list from
 * TicketProfiPrefs.response and hands it to the adapter. The email and password fields post their
 * text into the fragment's view model, and its sendButtonEnable live data toggles the login
 * button. login sends those credentials through TicketRepository, stores a successful response and
 * rebuilds the list. Sign-out clears the response and the credentials and rebuilds it again.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.TicketProfiLoginVIewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketUser
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class TicketProfiLoginFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        fun newInstance() = TicketProfiLoginFragment()
    }


    var sendButtonWidget: RoundedButtonWidget? = null
    /**
     * ViewModelProvider(this) scopes the view model to this fragment. The login and password
     * values therefore outlive each showData rebuild and configuration changes, and login() reads
     * them later.
     */
    val ticketDetailViewModel: TicketProfiLoginVIewModel by lazy {
        ViewModelProvider(this).get(TicketProfiLoginVIewModel::class.java)
    }


    override var sectionTitle: String = "Ticketing Profi"

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // The !! throws if the adapter is created while the fragment has no activity.
            return MyDynamicWidgetRecyclerAdapter(this@TicketProfiLoginFragment.activity!!, MyMapperContext())
        }

        // The observer looks the button up by id in the adapter's current model on each change, so
        // it still reaches the new button after showData replaces the list. In the signed-in view
        // there is no LOGIN_BUTTON, so the cast yields null and nothing happens. If
        // sendButtonEnable is null, no observer is registered at all.
        override fun loadData() {
            super.loadData()
            this@TicketProfiLoginFragment.showData()
            // Keep the login button's enabled state in sync with the form validity
            ticketDetailViewModel.sendButtonEnable?.observe(viewLifecycleOwner, Observer {
                (adapter?.model?.getByStringId("LOGIN_BUTTON") as? RoundedButtonWidget)?.buttonEnable(it)
            })
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Requires the host to be MainActivity. The safe cast only guards the toolbar call, while the
     * plain cast on the following line throws for any other activity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).supportActionBar?.title = sectionTitle
        activity.handleBottomNavigation(false)
    }

    override fun showData() {
        super.showData()
        val list: MyDynamicWidgetListModel = MyDynamicWidgetListModel()

        val response = TicketProfiPrefs.response
        // The stored response alone decides which view is built. A non-null value gives the
        // read-only profile, and null gives the login form.
        if (response != null) {
            // Both profile fields take their values from response.data, so they get null text when
            // the response carries no data.
            list.add(EditTextWidget("NAME").apply {
                textValue = response.data?.firstName
                hint = "Jméno"
                clickable = false
                editable = false
            })
            list.add(EditTextWidget("EMAIL2").apply {
                textValue = response.data?.email
                hint = "Email"
                clickable = false
                editable = false
            })
            list.add(TextWidget("INFO").apply {
                text = "Jste přihlášeni. Pro přístup do Ticketingu Profi použijte nové tlačítko v sekci Závady."
                paddingBottomPx = 0
                gravity = Gravity.CENTER
            })
            list.add(ImageWidget().apply {
                paddingTopPx = 0
                paddingBottomPx = 0
                heightPx = getDp(20)
                drawableRes = R.drawable.icon_professional_hexagon_00
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            })

            list.add(RoundedButtonWidget("SIGN_OUT_BUTTON").apply {
                fillColor = appContext?.let { it.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary) }
                textColor = appContext.getETColor(R.color.white)
                heightPx = getDp(50)
                widthPx = -1
                roundRadiusPx = getDp(30f)
                paddingBottomPx = getDp(24)
                // Clearing the stored response makes the following showData build the login form.
                // Resetting login and password to empty strings keeps the view model in step with
                // the new, empty fields.
                setOnClickListener {
                    TicketProfiPrefs.response = null
                    ticketDetailViewModel.login.value = ""
                    ticketDetailViewModel.password.value = ""
                    showData()
                }

                text = "Odhlásit"
                bgColor = appContext.getETColor(R.color.transparent)
            })


        } else {
            list.add(EditTextWidget("EMAIL").apply {
                hint = "Email"
                imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                textChangedDelegate = object : IEditTextDelegate {
                    override fun afterTextChanged(textNew: String, valid: Boolean) {
                        // Each edit feeds the login live data, which login() reads when the button
                        // is pressed.
                        ticketDetailViewModel.login.postValue(textNew)
                    }
                }
            })
            list.add(EditTextWidget("PASSWORD").apply {
                hint = "Heslo"
                imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                textChangedDelegate = object : IEditTextDelegate {
                    override fun afterTextChanged(textNew: String, valid: Boolean) {
                        ticketDetailViewModel.password.postValue(textNew)
                    }
                }
            })

            list.add(RoundedButtonWidget("LOGIN_BUTTON").apply {
                fillColor = appContext?.let { it.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary) }
                textColor = appContext.getETColor(R.color.white)
                heightPx = getDp(50)
                widthPx = -1
                roundRadiusPx = getDp(30f)
                paddingBottomPx = getDp(24)
                // The new button starts from the view model's current value, so a rebuilt form
                // matches the last known validity. It falls back to disabled when there is no
                // value yet.
                isEnable = ticketDetailViewModel.sendButtonEnable?.value ?: false
                setOnClickListener {
                    login()
                }

                text = "Přihlásit"
                bgColor = appContext.getETColor(R.color.transparent)
            })
        }


        // If the adapter does not exist yet, the built list is dropped and nothing is shown.
        w.adapter?.updateData(list)

    }

    fun login() {
        // The credentials are taken from the live data as they are at click time and may be null
        // if a field was never edited.
        val user = TicketUser(ticketDetailViewModel.login.value, ticketDetailViewModel.password.value)
        val req = TicketProfiLoginReq(user)
        observeOnceWhenFinished(TicketRepository.loginTicketingProfi(req), viewLifecycleOwner, Observer {
            // LOADING shows the spinner, and any other status hides it. Only SUCCESS with data
            // stores the response and switches to the profile view. The success toast appears even
            // when data is null. For example, an ERROR result whose data.error is null shows the
            // dialog "Chyba" with "Neuspěšné přihlášení".
            when (it.status) {
                Status.LOADING -> {
                    (w as IBaseWidgetFragment).showLoading()
                }
                else -> {
                    w.hideLoading()
                    if(it.status == Status.SUCCESS){
                        it.data?.let{ it ->
                            TicketProfiPrefs.response = it
                            showData()
                        }
                        toast("Úspěšně přihlášen")
                    }else{
                        // The dialog is shown only while the fragment still has a context, so a
                        // result arriving after detach is silently ignored.
                        context?.let{ ctx ->
                            ctx.showOkDialog("Chyba", "${it.data?.error ?: "Neuspěšné přihlášení"}")
                        }
                    }

                }
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
