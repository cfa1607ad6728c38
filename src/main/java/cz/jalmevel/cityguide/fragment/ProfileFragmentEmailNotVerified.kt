/*
 * Shows the user's profile screen as a list of dynamic widgets and rebuilds it whenever sign-in,
 * email verification or the MPLA card pairing changes. showData observes the view model's
 * dashboard sections. On each emission it builds either a signed-in form (avatar, configurable
 * fields, save, MPLA pairing and log-out buttons) or a signed-out prompt that starts the
 * FirebaseUI sign-in flow. Refreshes come from the widget provider's loadData, an auth state
 * listener registered once per instance, the sign-in activity result and the cardCreated callback.
 * Profile edits go into the Firebase display name, while the plate number and card are kept in
 * CityguidePrefs.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.getMaskedPan
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.CircleImageWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoNeutralDialog
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.util.Calendar
import java.util.TreeMap

import timber.log.Timber

/**
 * Implements the card picker delegate so that a dialog shown in this fragment's child fragment
 * manager can hand a newly created card handle back through cardCreated.
 */
class ProfileFragmentEmailNotVerified : BaseDynamicWidgetFragmentV2(), MplaCardPickerDialogFragmentDelegate {

    /**
     * Set to true only by newInstanceShouldLoadNewMplaCard. loadData reads it once and then clears
     * it, so the stored handle is fetched on the first load only.
     */
    var shouldLoadMplaCard = false

    /**
     * Lazily takes the shared FirebaseAuth instance. Every read of currentUser below goes through
     * it, so all checks see the same signed-in user.
     */
    val auth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * Widget provider that owns the recycler view and adapter. Its loadData is the entry point
     * that triggers the first showData and the deferred card fetch.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {

        // Uses activity!!, so the adapter may only be created while the fragment is attached;
        // otherwise it throws a NullPointerException.
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(
            this@ProfileFragmentEmailNotVerified.activity!!,
            MyMapperContext()
        )

        override fun initAdditional() {
            recyclerView?.let {
                it.overScrollMode = View.OVER_SCROLL_NEVER
            }
        }

        // Renders immediately, then re-renders once Firebase has reloaded the user, because the
        // cached isEmailVerified flag may be stale until reload completes.
        override fun loadData() {
            super.loadData()
            // The verification flag is captured before reload so the completion listener can
            // compare old and new values. A signed-out user counts as false here.
            val wasVerif = auth.currentUser?.isEmailVerified ?: false
            // When there is no current user, reload is never called and only the synchronous
            // showData below runs.
            auth.currentUser?.reload()?.addOnCompleteListener {
                // refresh when the verification state changed or the user is gone
                if (auth.currentUser?.isEmailVerified != wasVerif) {
                    this@ProfileFragmentEmailNotVerified.showData()
                }
            }

            // Draws from cached user data right away rather than waiting for the network reload.
            this@ProfileFragmentEmailNotVerified.showData()

            // Fetches the card stored under CityguidePrefs.mplaHandleId by reusing the same path
            // the picker dialog triggers.
            if (shouldLoadMplaCard) {
                CityguidePrefs.mplaHandleId?.let {
                    cardCreated(it)
                }
                // Cleared even when no handle was stored, so a later reload never retries the
                // fetch.
                shouldLoadMplaCard = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The called flag keeps a second view creation on the same instance from adding another
        // listener. onDestroy removes the one listener kept in authListener.
        if (!called) {
            // Rebuilds only for a signed-in user with a verified email. Sign-outs are instead
            // handled by the showData calls in the button handlers.
            auth.addAuthStateListener(FirebaseAuth.AuthStateListener {
                if (auth.currentUser != null && auth.currentUser?.isEmailVerified == true) {
                    showData()
                }
            }.also { authListener = it })

            called = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds a settings item whose icon is tinted with the theme's toolbar tint and which opens
        // settings through the navigator, if one is set.
        createMenuItem(appContext.getString(R.string.settings), Icon("assets://settings", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
            navigator?.navigateToSettings()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // The profile title and back button are applied only when the host is a MainActivity; any
        // other host keeps its toolbar untouched.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = appContext.getString(R.string.profile), showBack = true)
        }
    }

    /**
     * Guard for the one-time listener registration in onViewCreated. It lives on the instance, so
     * it survives view recreation.
     */
    var called = false
    /**
     * Held so that onDestroy can unregister exactly the listener that was added.
     */
    private var authListener: FirebaseAuth.AuthStateListener? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the FirebaseUI sign-in request is handled; results with other request codes are
        // only passed to super.
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == Activity.RESULT_OK) {
                context?.apply {
                    Toast.makeText(this, appContext.getString(R.string.successful_log_in), Toast.LENGTH_SHORT).show()
                }
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
                if (response != null) {
                    // Of all error codes, only NO_NETWORK gets a toast. Every failure or
                    // cancellation is still logged below.
                    when (response.error?.errorCode) {
                        ErrorCodes.NO_NETWORK -> context?.apply {
                            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                Timber.e("login result code: $resultCode, data: ${data?.dataString}")
            }

            // Re-renders whatever the outcome, so a successful sign-in switches to the signed-in
            // form and a failure keeps the sign-in prompt.
            showData()
        }
    }

    /**
     * Rebuilds the whole list on each emission of sectionsDashboard; the emitted value itself is
     * ignored and only the current auth state decides the content. IllegalStateException is caught
     * and logged so a call made without a view does not crash.
     */
    override fun showData() {
        try {
            activity?.getPreferences(0)
            val viewModel = ViewModelProvider(this).get(CityguideViewModel::class.java)
            viewModel.sectionsDashboard.removeObservers(this)
            // Bound to the view lifecycle, so the rebuild callback stops when the view is
            // destroyed.
            viewModel.sectionsDashboard.observe(viewLifecycleOwner, Observer {
                if (auth.currentUser != null) {
                    auth.currentUser?.photoUrl
                    val models = MyDynamicWidgetListModel()
                    // Avatar shows the account photo URL when there is one and otherwise falls
                    // back to a bundled drawable.
                    models.add(CircleImageWidget().apply {
                        if (auth.currentUser?.photoUrl != null) {
                            setUrl(auth.currentUser?.photoUrl?.toString() ?: "")
                        } else {
                            setDrawableRes(R.drawable.profil)
                        }
                        setScaleType(ImageView.ScaleType.FIT_CENTER)
                        setHeightPx(100.dp)
                        setPaddingTopPx(40.dp)
                    })

                    val nameEtw = W.getEditTextWidget(appContext.getString(R.string.your_name), FirebaseAuthUtils.getName()
                            ?: "")

                    // Plate field is prefilled from CityguidePrefs.mplaRz and written back only by
                    // the save button when RC.hasMpla is set.
                    val mplaEtw = W.getEditTextWidget(appContext.getString(R.string.spz), CityguidePrefs.mplaRz
                            ?: "")
                            .apply {
                                setEditable(true)
                            }

                    // Gender picker preselects the stored gender only if it matches a category key
                    // (see getCategoryWidget).
                    val genderEtw = getCategoryWidget(appContext.getString(R.string.gender), FirebaseAuthUtils.getGender(), FirebaseAuthUtils.getGenderCategories())
                    val birthEtw = W.getEditTextWidget(appContext.getString(R.string.birth_date), FirebaseAuthUtils.getBirth()
                            ?: "")
                    birthEtw.apply {
                        setClickable(true)
                    }

                    // One Calendar is shared by all taps on the birth field. It starts at the
                    // stored birth date when that parses with FMT_DD_MM_YYYY, otherwise at now, so
                    // the picker reopens on the last chosen date.
                    val cal = Calendar.getInstance()
                    FirebaseAuthUtils.getBirth()?.toDate(FormatterUtils.FMT_DD_MM_YYYY)?.let {
                        cal.time = it
                    }
                    birthEtw.apply {
                        setOnClickListener {
                            // A date picked in the dialog is written into cal, shown as text and
                            // pushed to the adapter so this one row redraws without rebuilding the
                            // list.
                            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                                cal.set(Calendar.YEAR, year)
                                cal.set(Calendar.MONTH, monthOfYear)
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                setTextValue(cal.time.toString(FormatterUtils.FMT_DD_M_YYYY))
                                w.adapter?.updateWidget(this@apply)
                            }
                            DatePickerDialog(requireContext(), dateSetListener,
                                    cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH),
                                    cal.get(Calendar.DAY_OF_MONTH)).show()
                        }
                    }
                    // Which fields appear depends on c.profileShowTypes. A null list shows none of
                    // the optional fields and also hides the save and log-out buttons.
                    if (c.profileShowTypes?.contains("name") == true) {
                        models.add(nameEtw)
                    }
                    // Email is shown read-only because it comes from the Firebase account and is
                    // not part of the saved display name.
                    if (c.profileShowTypes?.contains("email") == true) {
                        val emailEtw = W.getEditTextWidget(appContext.getString(R.string.email), auth.currentUser?.email ?: "")
                        emailEtw.setEditable(false)
                        models.add(emailEtw)
                    }
                    // Plate and card rows appear only when the RC.hasMpla flag is on. The card row
                    // is read-only and shows the masked number of the stored card.
                    if (RC.hasMpla) {
                        models.add(mplaEtw)
                        CityguidePrefs.mplaCard?.let { mplaCard ->
                            val mplaCardEtw = W.getEditTextWidget("MPLA karta", mplaCard.getMaskedPan()
                                    ?: "")
                                    .apply {
                                        setEditable(false)
                                    }
                            models.add(mplaCardEtw)
                        }
                    }
                    // A separator is added only together with the gender picker.
                    if (c.profileShowTypes?.contains("gender") == true) {
                        models.add(genderEtw)
                        models.add(getSeparatorWidget())
                    }

                    if (c.profileShowTypes?.contains("birth") == true) {
                        models.add(birthEtw)
                    }
                    // The save button depends on the "name" entry because the name is the first
                    // part of the display name it writes.
                    if (c.profileShowTypes?.contains("name") == true) {
                        models.add(RoundedButtonWidget().apply {
                            setFillColor(context?.getETColor(R.color.white))
                            setStrokeColor(appContext.getThemeColor(R.attr.colorPrimary))
                            setStrokeWidthPx(1.dp)
                            setTextColor(appContext.getThemeColor(R.attr.colorPrimary))
                            setHeightPx(50.dp)
                            setWidthPx(ViewGroup.LayoutParams.MATCH_PARENT)
                            setRoundRadiusPx(30f.dp)
                            setPaddingBottomPx(16.dp)
                            setOnClickListener {
                                // display name is stored as "name|{json of birth and gender}"
                                var displayName = nameEtw.getTextValue()
                                if (RC.hasMpla) {
                                    CityguidePrefs.mplaRz = mplaEtw.getTextValue()
                                }
                                c.profileShowTypes?.let {
                                    // Keeps the order of profileShowTypes. For example, with
                                    // ["name","gender","birth"], name "Jan", gender "M" and birth
                                    // "1.2.1990", the result is Jan|{"gender": "M","birth":
                                    // "1.2.1990"}. With neither key present it becomes Jan|{}.
                                    val types = it.filter {
                                        it == "birth" || it == "gender"
                                    }
                                    displayName += """|{"""
                                    types.forEachIndexed { index, s ->
                                        if (index != 0) {
                                            displayName += ","
                                        }
                                        displayName += """"$s": "${
                                            when (s) {
                                                "birth" -> birthEtw.getTextValue()
                                                "gender" -> genderEtw.getSelectedItem<String>()
                                                else -> ""
                                            }
                                        }""""
                                    }
                                    displayName += """}"""
                                }
                                val profileUpdates = UserProfileChangeRequest.Builder()
                                        .setDisplayName(displayName)
                                        .build()
                                // The save result is only reported by a toast. The list is not
                                // rebuilt, so the fields keep the edited text.
                                auth.currentUser?.updateProfile(profileUpdates)?.addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        Toast.makeText(appContext, appContext.getString(R.string.successfully_save), Toast.LENGTH_SHORT).show()
                                    } else {
                                        Toast.makeText(appContext, appContext.getString(R.string.unsuccessfully_save), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            setText(appContext.getString(R.string.save))
                        })
                    }
                    if (RC.hasMpla) {
                        // Whether a card is stored in CityguidePrefs chooses between a pairing
                        // button and a removal button.
                        if (CityguidePrefs.mplaCard == null) {
                            models.add(RoundedButtonWidget().apply {
                                setFillColor(context?.getThemeColor(R.attr.colorPrimary))
                                setTextColor(appContext.getETColor(R.color.white))
                                setHeightPx(50.dp)
                                setWidthPx(ViewGroup.LayoutParams.MATCH_PARENT)
                                setRoundRadiusPx(30f.dp)
                                setPaddingTopPx(0)
                                setPaddingBottomPx(16.dp)
                                setOnClickListener {
                                    // Only the positive answer does anything. The middle and
                                    // cancel choices close the dialog without an action.
                                    context?.showYesNoNeutralDialog("Spárování MPLA karty", "Máte již v MPLA ověřený účet s totožnou emailovou adresou, kterou jste přihlášeni do aplikace?",
                                            appContext.getString(R.string.yes_kutils), "Vytvořit nový účet", appContext.getString(R.string.cancel),
                                            { _, _ ->
                                                if (auth.currentUser?.email != null) {
                                                    // The card picker opens only when the signed-in
                                                    // account has an email address.
                                                    MplaCardPickerDialogFragment.showDialog(childFragmentManager)
                                                }
                                            },
                                            { _, _ -> })
                                }
                                setText("Spárovat MPLA kartu")

                            })
                        } else {
                            models.add(RoundedButtonWidget().apply {
                                setFillColor(context?.getThemeColor(R.attr.colorPrimary))
                                setTextColor(appContext.getETColor(R.color.white))
                                setHeightPx(50.dp)
                                setWidthPx(ViewGroup.LayoutParams.MATCH_PARENT)
                                setRoundRadiusPx(30f.dp)
                                setPaddingTopPx(0)
                                setPaddingBottomPx(16.dp)
                                setOnClickListener {
                                    // Removing the card clears both the card and its handle, then
                                    // redraws so the pairing button comes back.
                                    CityguidePrefs.mplaCard = null
                                    CityguidePrefs.mplaHandleId = null
                                    showData()
                                }
                                setText("Odebrat MPLA kartu ")

                            })
                        }
                    }
                    // Log-out is offered only when at least one profile type is configured.
                    if (c.profileShowTypes?.isNotEmpty() == true) {
                        models.add(RoundedButtonWidget().apply {
                            setFillColor(context?.getThemeColor(R.attr.colorPrimary))
                            setTextColor(appContext.getETColor(R.color.white))
                            setHeightPx(50.dp)
                            setWidthPx(ViewGroup.LayoutParams.MATCH_PARENT)
                            setRoundRadiusPx(30f.dp)
                            setPaddingTopPx(0)
                            setPaddingBottomPx(16.dp)
                            setOnClickListener {
                                // Signs out and clears the stored token, plate, handle and card.
                                // showData then draws the signed-out prompt, because currentUser
                                // is now null.
                                FirebaseAuth.getInstance().signOut()
                                CityguidePrefs.firebaseAuthToken = ""
                                CityguidePrefs.mplaRz = null
                                CityguidePrefs.mplaHandleId = null
                                CityguidePrefs.mplaCard = null
                                showData()
                            }
                            setText(appContext.getString(R.string.log_out))
                        })
                    }
                    // Replaces the adapter's whole list with the freshly built models.
                    w.adapter?.updateData(models)
                } else {
                    // Signed-out branch: a static prompt whose only action starts sign-in.
                    val models = MyDynamicWidgetListModel()
                    models.add(ImageWidget().apply {
                        setDrawableRes(R.drawable.profile_add)
                        setScaleType(ImageView.ScaleType.FIT_CENTER)
                        setHeightPx(100.dp)
                        setPaddingTopPx(40.dp)
                    })

                    models.add(TextWidget().apply {
                        text = appContext.getString(R.string.your_profile)
                        setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER)
                        setTextSize(32f.dp)
                    })

                    models.add(TextWidget().apply {
                        setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER)
                        setTextColor(appContext.getThemeColor(R.attr.subtitleText))
                        text = getString(R.string.profile_subtitle_text)
                    })
                    models.add(SpaceWidget().apply {
                        setHeightPx(60.dp)
                    })
                    models.add(RoundedButtonWidget().apply {
                        setFillColor(context?.getETColor(R.color.white))
                        setTextColor(appContext.getThemeColor(R.attr.colorPrimary))
                        setStrokeColor(appContext.getThemeColor(R.attr.colorPrimary))
                        setHeightPx(50.dp)
                        setWidthPx(ViewGroup.LayoutParams.MATCH_PARENT)
                        setStrokeWidthPx(1.dp)
                        setRoundRadiusPx(30f.dp)
                        setPaddingBottomPx(24.dp)
                        setOnClickListener {
                            // Opens FirebaseUI with the configured logo, theme and providers. The
                            // result comes back to onActivityResult under RC_SIGN_IN.
                            startActivityForResult(
                                AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setLogo(c.firebaseloginLogo)
                                    .setTheme(R.style.firebaseUILightTheme)
                                    .setAvailableProviders(FirebaseAuthUtils.getAvailableProviders())
                                    .setIsSmartLockEnabled(false)
                                    .build(),
                                RC_SIGN_IN
                            )
                        }
                        setText(appContext.getString(R.string.log_in))
                    })
                    w.adapter?.updateData(models)
                }
            })
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Builds a thin horizontal line with 16 dp side margins in the delimiter colour, used between
     * list rows.
     */
    fun getSeparatorWidget(): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder> {
        return SpaceWidget().apply {
            setHeightPx(1.5.dp.toInt())
            setMarginLeftPx(16.dp)
            setMarginRightPx(16.dp)
            setBackgroundColor(appContext.getETColor(R.color.grayDelimiter))
        }
    }

    /**
     * Builds a single-choice picker over the given categories. The background defaults to the
     * transparent colour.
     */
    fun getCategoryWidget(title: String?, selectedCat: String?, categories: TreeMap<String, String>, backroundColor: Int = appContext.getETColor(R.color.transparent)): TextPickerWidget<String, String> {
        // The picker gets its own copy of the map, so later changes to the caller's map do not
        // reach the widget.
        val cats = TreeMap(categories)
        return TextPickerWidget<String, String>().apply {
            setTitle(title)
            setTexts(cats)
            setPaddingLeftPx(24.dp)
            setPaddingRightPx(24.dp)
            setPaddingBottomPx(0.dp)
            setOnSelected { }
            // The loop leaves tmp as selectedCat when it is one of the keys and as an empty string
            // otherwise. A null selectedCat leaves the picker without a selection call.
            if (selectedCat != null) {
                var tmp = ""
                categories.keys.forEach {
                    if (selectedCat == it) {
                        tmp = it
                    }
                }
                setSelectedItem(tmp)
            }
            setBgColor(backroundColor)
        }
    }

    /**
     * Called by the card picker dialog or by loadData with a stored handle. It loads the card,
     * stores it on success and redraws.
     */
    override fun cardCreated(handleId: String) {
        // Uses only the second dot-separated part of the handle, so "x.y.z" looks up "y". A handle
        // without a dot does nothing.
        handleId.split(".").getOrNull(1)?.let { hid ->

            MPLARepository.getCard(hid)?.let {
                // LOADING shows the provider's spinner. Any other status hides it and is then
                // treated as success or error.
                it.observeOnceWhenFinished(viewLifecycleOwner) { res ->
                    when {
                        res.status == Status.LOADING -> w.showLoading()
                        else -> {
                            w.hideLoading()
                            if (res.status == Status.SUCCESS) {
                                context?.showOkDialog(
                                        "Úspěšně získaná MPLA karta",

                                        "${res.data?.getMaskedPan() ?: ""}"

                                )
                                // The card is stored before showData, so the rebuilt list shows
                                // the card row and the removal button.
                                CityguidePrefs.mplaCard = res.data
                                showData()
                            } else {
                                // Connection errors get a fixed message. Other errors show the
                                // error text parsed from the response message, or a generic
                                // unknown-error dialog when parsing yields nothing.
                                when (res.status) {
                                    Status.ERROR_CONNECTION -> {
                                        context?.showOkDialog(appContext.getString(R.string.internet_connection_error), appContext.getString(R.string.check_internet_connection))
                                    }
                                    else -> {
                                        TypeConvertors().mplaErrorFromJson(res.message)?.error?.let { errMsg ->
                                            context?.showOkDialog(appContext.getString(R.string.chyba), errMsg)
                                        }
                                                ?: context?.showOkDialog(appContext.getString(R.string.chyba), appContext.getString(R.string.unknown_error))
                                    }
                                }


                            }
                        }
                    }

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregisters the listener in onDestroy rather than onDestroyView, matching the
        // once-per-instance registration guarded by called.
        authListener?.let { auth.removeAuthStateListener(it) }
        authListener = null
        super.onDestroy()
    }


    companion object {
        /** The request code of the sign-in screen. */
        const val RC_SIGN_IN = 123

        /**
         * Factory for opening the profile right after a card was created elsewhere. The flag makes
         * the first loadData fetch the card stored under CityguidePrefs.mplaHandleId.
         */
        fun newInstanceShouldLoadNewMplaCard(): ProfileFragmentEmailNotVerified = ProfileFragmentEmailNotVerified().apply {
            shouldLoadMplaCard = true
        }
    }

}
