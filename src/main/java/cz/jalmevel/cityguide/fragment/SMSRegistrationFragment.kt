/*
 * Runs an SMS-notification sign-up flow whose screen is chosen from two stored preferences: no
 * stored user shows a registration form, a stored user without a stored code shows a verify
 * screen, and both together show the verified user's topic settings. showData loads the topic list
 * and picks the screen; each screen builds a fresh widget list model and swaps it into the
 * adapter. The registration, code-verify and logout calls write their results into CityguidePrefs
 * and then call showData again, so those two preferences are the shared state that moves the user
 * between screens. Checked topics are read back from the widgets currently in the adapter model,
 * so they reflect whichever screen is on display.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationTopic
import cz.jalmevel.cityguide.repository.SMSRegistrationRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.SwitchWidget
import cz.jalmevel.cityguide.widget.TopicSwitchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

class SMSRegistrationFragment: BaseDynamicWidgetFragmentV2() {



    companion object{
        /**
         * Tags the agreement switch so isAllSet can pick it out from any other SwitchWidget in the
         * model.
         */
        const val AGREEMENTS_CUSTOM_ID = "AGREEMENTS_CUSTOM_ID"
    }

    override var sectionTitle: String = appContext.getString(R.string.sms_registration_title)

    /**
     * Kept as a fragment property so showRegistration can add the same instance on every rebuild;
     * editing it re-evaluates the registration button, although isAllSet does not look at the
     * name.
     */
    val nameW = W.getEditTextWidget(appContext.getString(R.string.nickname), "", 1, 6, object : IEditTextDelegate {
        override fun afterTextChanged(name: String, valid: Boolean) {
            refreshLoginButton()
        }
    }).apply {
        paddingTopPx = getDp(0)
        required = false
    }

    /**
     * The phone text is the only field isAllSet requires to be non-blank.
     */
    val phoneW = W.getEditTextWidget(appContext.getString(R.string.phone), "", 2, 6, object : IEditTextDelegate {
        override fun afterTextChanged(name: String, valid: Boolean) {
            refreshLoginButton()
        }
    }).apply {
        paddingTopPx = getDp(0)
        required = true
    }

    /**
     * Shared across rebuilds of the registration form; it starts disabled and only
     * refreshLoginButton changes its enabled state afterwards.
     */
    val registrationButtonW = RoundedButtonWidget().apply {
        fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
        textColor = appContext.getETColor(R.color.white)
        heightPx = getDp(50)
        widthPx = -1
        roundRadiusPx = getDp(30f)
        setOnClickListener {
            registration()
        }
        enable = false
        text = appContext.getString(R.string.registration)
    }


    /**
     * The cast throws if the fragment is hosted by any activity other than MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as MainActivity).showToolbar(0, sectionTitle)
    }

    /**
     * Fetches the topic list and, on a successful answer, routes to one of the three screens by
     * the stored preferences; failures show a dialog and replace the list with a retry widget.
     */
    override fun showData(){
        val call = SMSRegistrationRepository().topics()
        call?.observeOnceWhenFinished(this) {
            if (it.status == Status.LOADING) {
                w.showLoading()
            } else {

                w.hideLoading()

                // A SUCCESS status still counts as a failure when the body carries an errorCode;
                // if topics are null the callback returns with the loading indicator hidden and
                // the list unchanged.
                if (it.status == Status.SUCCESS && it.data?.errorCode == null) {
                    val topics = it.data?.topics ?: return@observeOnceWhenFinished

                    // No user means registration form; a user without a code means the verify
                    // screen; a user with a code means the verified screen.
                    if(CityguidePrefs.userForSMS == null){
                        showRegistration(topics)
                    } else {
                        if(CityguidePrefs.SMSCode == null){
                            showRegistredUser()
                        } else {
                            showVerifiedUser(topics)
                        }
                    }
                } else if (it.data?.errorCode != null){
                    context?.let { c ->
                        c.showOkDialog(it.data?.message.toString(), it.data?.description.toString())
                    }
                    // Each failure branch ends here so the user gets a retry entry instead of an
                    // empty list.
                    showNoData()
                } else if ((it.status == Status.ERROR_CONNECTION) ) {
                    context?.let { c ->
                        c.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
                    }
                    showNoData()
                } else if (it.status == Status.ERROR || it.status == Status.ERROR_AUTHORIZATION) {
                    context?.let { c ->
                        c.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
                    }
                    showNoData()
                }
            }
        }
    }

    /**
     * Replaces the whole list with one widget whose click calls showData again.
     */
    fun showNoData(){

        val m = MyDynamicWidgetListModel()

        val noDataWidget = NoDataWidget().also {
            it.setOnClickListener {
                showData()
            }
            it.iconRes = R.drawable.ic_refresh
        }

        m.add(noDataWidget)
        w.adapter?.updateData(m)
    }

    /**
     * Builds the verified-user screen: read-only name and phone, one switch per topic pre-checked
     * from the stored user's topics, a refresh button that re-sends the registration with the
     * stored code, and a delete button that logs out on the server.
     */
    fun showVerifiedUser(topics: List<SMSRegistrationTopic>){

        val m = MyDynamicWidgetListModel()
        val userForSMS = CityguidePrefs.userForSMS

        val refreshButton = RoundedButtonWidget().apply {
            fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = -1
            roundRadiusPx = getDp(30f)
            paddingBottomPx = 0
            setOnClickListener {
                // Sends the stored phone, nickname and SMSCode; sendRegistration adds the topics
                // from the switches currently checked.
                sendRegistration(userForSMS?.phone ?: "", userForSMS?.nickname ?: "", CityguidePrefs.SMSCode)
            }
            enable = false
            text = getString(R.string.refresh_sms)
        }
        val title = W.detailHeaderWidget(getString(R.string.user))
        m.add(title)

        val nameW = W.getEditTextWidget(getString(R.string.name), userForSMS?.nickname, 1, 6).apply {
            paddingTopPx = getDp(0)
            editable = false
        }
        m.add(nameW)

        val phoneW = W.getEditTextWidget(getString(R.string.phone), userForSMS?.phone, 1, 6).apply {
            editable = false
        }
        m.add(phoneW)

        for(v in topics){

            // A topic counts as subscribed when its id matches any id in the stored user's topics.
            val userTopic = userForSMS?.usersTopics?.firstOrNull { t -> t?.id == v.id }

            val topicW = TopicSwitchWidget(v).apply {
                isChecked = userTopic != null
                backgroundColor = getSectionColor()
                // Enables refresh only when the checked set differs from the saved set in either
                // direction and is not empty; e.g. saved {1,2} with only 1 checked enables it,
                // checking both again disables it, and unchecking all disables it.
                onCheckedChange = {
                    var refreshVisibility = false
                    val savedTopics = CityguidePrefs.userForSMS?.usersTopics
                    val checkedTopics = w.adapter?.model?.filterIsInstance<TopicSwitchWidget>()?.filter{ t -> t.isChecked }

                    checkedTopics?.forEach {
                        val checkedTopicId = it.topic.id
                        // A checked topic that is not among the saved ones.
                        savedTopics?.firstOrNull { s -> s?.id == checkedTopicId} ?: run {
                            refreshVisibility = true
                        }
                    }

                    savedTopics?.forEach {
                        // A saved topic that is no longer checked.
                        val savedTopicId = it?.id
                        checkedTopics?.firstOrNull { s -> s.topic.id == savedTopicId} ?: run {
                            refreshVisibility = true
                        }
                    }

                    refreshButton.buttonEnable((checkedTopics?.size ?: 0) > 0 && refreshVisibility)
                }
            }
            m.add(topicW)
        }

        m.add(refreshButton)

        // Asks for confirmation first, then calls sendLogout so the user is removed on the server
        // before the prefs are cleared.
        val deleteButton = RoundedButtonWidget().apply {
            fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = -1
            roundRadiusPx = getDp(30f)
            paddingBottomPx = 0
            setOnClickListener {
                context?.let { c ->
                    c.showYesNoDialog(getString(R.string.delete_user_data), appContext.getString(R.string.delete_user_description_part) + " " + userForSMS?.phone + "?", { _, _ ->
                        sendLogout()
                    })
                }
            }
            enable = true
            text = getString(R.string.delete_user_data2)
        }
        m.add(deleteButton)


        w.adapter?.updateData(m)
    }

    /**
     * Builds the screen for a stored but unverified user; verify opens the code dialog, and delete
     * only clears the local prefs without any server call.
     */
    fun showRegistredUser(){

        val m = MyDynamicWidgetListModel()
        val userForSMS = CityguidePrefs.userForSMS

        val title = W.detailHeaderWidget(getString(R.string.user)).apply {
            paddingBottomPx = getDp(0)
        }
        m.add(title)

        val nameW = W.getEditTextWidget(getString(R.string.name), userForSMS?.nickname, 1, 6).apply {
            paddingTopPx = getDp(0)
            editable = false
        }
        m.add(nameW)

        val phoneW = W.getEditTextWidget(getString(R.string.phone), userForSMS?.phone, 1, 6).apply {
            editable = false
        }
        m.add(phoneW)

        val descW = W.baseTextWidget(getString(R.string.verify_sms_description)).apply {
            linespacingMultiplier = 1.5f
        }
        m.add(descW)

        val verifyButton = RoundedButtonWidget().apply {
            fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = -1
            roundRadiusPx = getDp(30f)
            paddingBottomPx = 0
            setOnClickListener {
                showCheckCodeDialog()
            }
            enable = true
            text = getString(R.string.verify)
        }
        m.add(verifyButton)

        val deleteButton = RoundedButtonWidget().apply {
            fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = -1
            roundRadiusPx = getDp(30f)
            paddingBottomPx = 0
            setOnClickListener {
                context?.let { c ->
                    c.showYesNoDialog(getString(R.string.delete_user_data), appContext.getString(R.string.delete_user_description_part) + " " + userForSMS?.phone + "?", { _, _ ->
                        CityguidePrefs.userForSMS = null
                        CityguidePrefs.SMSCode = null
                        // With both prefs now null, showData routes back to the registration form.
                        showData()
                    })
                }
            }
            enable = true
            text = getString(R.string.delete_user_data2)
        }
        m.add(deleteButton)


        w.adapter?.updateData(m)
    }

    /**
     * Builds the registration form from the shared name, phone and button widgets plus one switch
     * per topic and the agreement switch; showData reaches it only when userForSMS is null, so the
     * prefills and pre-checks stay empty unless that pref changes in between.
     */
    fun showRegistration(topics: List<SMSRegistrationTopic>){


        val m = MyDynamicWidgetListModel()
        val userForSMS = CityguidePrefs.userForSMS

        val title = W.baseTextWidget(getString(R.string.sms_registration_description)).apply {
            paddingBottomPx = 0
            linespacingMultiplier = 1.5f
        }
        m.add(title)

        // Reassigned on every build because the widget outlives each model.
        nameW.textValue = userForSMS?.nickname
        nameW.editable = true
        m.add(nameW)

        phoneW.textValue = userForSMS?.phone
        phoneW.editable = true
        m.add(phoneW)

        // The asterisk matches the rule in isAllSet that at least one topic must be checked.
        W.detailHeaderWidget(appContext.getString(R.string.choose_favorite_cat) + " *").apply {
            linespacingMultiplier = 1.5f
            paddingBottomPx = getDp(10)
            paddingTopPx = getDp(32)
            m.add(this)
        }

        for(v in topics){

            val userTopic = userForSMS?.usersTopics?.firstOrNull { t -> t?.id == v.id }

            val topicW = TopicSwitchWidget(v).apply {
                isChecked = userTopic != null
                backgroundColor = getSectionColor()
                onCheckedChange = {
                    refreshLoginButton()
                }
            }
            m.add(topicW)
        }

        W.baseTextWidget(appContext.getString(R.string.sms_registration_agreements_description)).apply {
            linespacingMultiplier = 1.5f
            paddingBottomPx = getDp(0)
            m.add(this)
        }

        // Created unchecked on every build, so the user has to agree again each time the form is
        // shown.
        SwitchWidget().apply {
            customId = AGREEMENTS_CUSTOM_ID
            this.title = getString(R.string.agree_with_conditions)
            isChecked = false
            backgroundColor = getSectionColor()
            onCheckedChange = {
                refreshLoginButton()
            }
        }.also { s ->
            m.add(s)
        }

        // Added as the same instance each time, so its enabled state carries over between builds.
        m.add(registrationButtonW)

        w.adapter?.updateData(m)
    }

    /**
     * Starts a new registration with the typed phone and name and no code; the topics are
     * collected again inside sendRegistration.
     */
    fun registration(){
        var topicsStr = ""
        w.adapter?.model?.filterIsInstance<TopicSwitchWidget>()?.forEach{
            if(it.isChecked){
                topicsStr = if(topicsStr == ""){
                    it.topic.id.toString()
                } else {
                    "$topicsStr,${it.topic.id}"
                }
            }
        }

        val phone = phoneW.textValue?:""
        val name = nameW.textValue?:""

        sendRegistration(phone, name, null)
    }

    /**
     * Shows a dialog asking for the SMS code and verifies it against the stored phone. On success
     * the returned user and the typed code are stored and showData moves to the verified screen.
     * Error code 403 drops only the code and 404 drops both prefs before re-routing; every
     * errorCode also shows the server message.
     */
    fun showCheckCodeDialog(){
        val alert = AlertDialog.Builder(requireContext())
        val edittext = EditText(requireContext())
        // Wraps the EditText so it gets 20 dp of side padding inside the dialog.
        val fl: FrameLayout = FrameLayout(requireContext())
        fl.addView(edittext)
        fl.setPadding(getDp(20), 0, getDp(20), 0)
        edittext.hint = getString(R.string.code)
        alert.setTitle(getString(R.string.verify))
        alert.setMessage(getString(R.string.sms_code_description))

        alert.setView(fl)
        alert.setPositiveButton(getString(R.string.verify)) { _, _ ->
            val code = edittext.text.toString()
            val userForSMS = CityguidePrefs.userForSMS

            val smsReq = CodeVerifyReq(userForSMS?.phone ?: "", code)
            val call = SMSRegistrationRepository().codeVerify(smsReq)
            call?.observeOnceWhenFinished(this) {
                if (it.status == Status.LOADING) {
                    w.showLoading()
                } else {
                    w.hideLoading()
                }
                if (it.status == Status.SUCCESS && it.data?.errorCode == null) {
                    val user = it.data?.user?: return@observeOnceWhenFinished

                    CityguidePrefs.userForSMS = user
                    CityguidePrefs.SMSCode = code
                    appContext.toast(getString(R.string.successfully_verified))

                    showData()

                } else if (it.data?.errorCode != null){
                    if(it.data?.errorCode == 403){
                        CityguidePrefs.SMSCode = null
                        showData()
                    } else if(it.data?.errorCode == 404){
                        CityguidePrefs.SMSCode = null
                        CityguidePrefs.userForSMS = null
                        showData()
                    }

                    context?.let { c ->
                        c.showOkDialog(it.data?.message.toString(), it.data?.description.toString())
                    }
                } else if (it.status == Status.ERROR_CONNECTION){
                    context?.let { c ->
                        c.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
                    }
                } else if ((it.status == Status.ERROR || it.status == Status.ERROR_AUTHORIZATION)){
                    context?.let { c ->
                        c.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
                    }
                }
            }
        }
        alert.setNegativeButton(appContext.getString(R.string.cancel)) { _, _ ->
        }

        // AlertDialog buttons exist only after show(), so getButton must come after this call.
        val dialog: AlertDialog = alert.show()
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = false

        // Keeps Verify disabled while the code field is blank or whitespace only.
        edittext.doAfterTextChanged {
            positiveButton.isEnabled = !it.isNullOrBlank()
        }
    }

    /**
     * Called from every field, topic switch and agreement switch change on the registration form.
     */
    fun refreshLoginButton(){
        registrationButtonW.buttonEnable(isAllSet())
    }

    /**
     * True only when the phone is non-blank, at least one topic switch is checked and the
     * agreement switch is checked; the name is not required. It reads the adapter model, so it
     * only gives a useful answer while the registration form is displayed.
     */
    fun isAllSet(): Boolean{
        val atleastOneTopicChecked = w.adapter?.model?.filterIsInstance<TopicSwitchWidget>()?.firstOrNull{ it.isChecked } != null
        val agreementsChecked = w.adapter?.model?.filterIsInstance<SwitchWidget>()?.firstOrNull{ it.isChecked && it.customId == AGREEMENTS_CUSTOM_ID } != null
        val phone = phoneW.textValue

        return !phone.isNullOrBlank() && atleastOneTopicChecked && agreementsChecked
    }

    /**
     * Joins the ids of the checked topic switches with commas in model order, e.g. checked 3 and 7
     * give "3,7" and none gives an empty string, then posts them with the phone, name and code. On
     * success only the returned user is stored and SMSCode is left as it was, so a first
     * registration without a code leads to the verify screen and a refresh from the verified
     * screen stays verified.
     */
    fun sendRegistration(phone: String, name: String, code: String?){
        var topicsStr = ""
        w.adapter?.model?.filterIsInstance<TopicSwitchWidget>()?.forEach{
            if(it.isChecked){
                topicsStr = if(topicsStr == ""){
                    it.topic.id.toString()
                } else {
                    "$topicsStr,${it.topic.id}"
                }
            }
        }

        val smsReq = SMSRegistrationReq(phone, name, topicsStr, code)
        val call = SMSRegistrationRepository().registration(smsReq)
        call.observeOnceWhenFinished(this) {
            if (it.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()
            }

            if (it.status == Status.SUCCESS && it.data?.errorCode == null) {
                val user = it.data?.user?: return@observeOnceWhenFinished

                CityguidePrefs.userForSMS = user

                showData()

            } else if (it.data?.errorCode != null){
                // 403 drops the stored code so showData falls back to the verify screen.
                if(it.data?.errorCode == 403){
                    CityguidePrefs.SMSCode = null
                    showData()
                }

                // Shown for every errorCode, including after the 403 reroute.
                context?.let { c ->
                    c.showOkDialog(getString(R.string.error), it.data?.message.toString())
                }
            } else if (it.status == Status.ERROR_CONNECTION){
                context?.let { c ->
                    c.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
                }
            } else if ((it.status == Status.ERROR || it.status == Status.ERROR_AUTHORIZATION)){
                context?.let { c ->
                    c.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
                }
            }
        }
    }

    /**
     * Sends the stored phone and code to the logout call; on success both prefs are cleared and
     * showData returns to the registration form.
     */
    fun sendLogout(){
        val code = CityguidePrefs.SMSCode
        val userForSMS = CityguidePrefs.userForSMS

        val smsReq = CodeVerifyReq(userForSMS?.phone, code)
        val call = SMSRegistrationRepository().logout(smsReq)
        call?.observeOnceWhenFinished(this) {
            if (it.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()
            }

            if (it.status == Status.SUCCESS && it.data?.errorCode == null) {

                CityguidePrefs.userForSMS = null
                CityguidePrefs.SMSCode = null

                showData()

            } else if (it.data?.errorCode != null){
                // 401 drops only the code, so the user lands on the verify screen; 404 drops both
                // prefs and shows the registration form again.
                if(it.data?.errorCode == 401){
                    CityguidePrefs.SMSCode = null
                    showData()
                } else if(it.data?.errorCode == 404){
                    CityguidePrefs.SMSCode = null
                    CityguidePrefs.userForSMS = null
                    showData()
                }

                context?.let { c ->
                    c.showOkDialog(it.data?.message.toString(), it.data?.description.toString())
                }
            } else if (it.status == Status.ERROR_CONNECTION){
                context?.let { c ->
                    c.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
                }
            } else if ((it.status == Status.ERROR || it.status == Status.ERROR_AUTHORIZATION)){
                context?.let { c ->
                    c.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
