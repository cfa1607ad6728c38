/*
 * Shows one MPItem as a scrollable detail screen assembled from widgets, with rating, comments,
 * reporting, editing and deleting offered only when the BasicConf in the arguments lists the
 * matching action. newInstance packs the item, both configs and a location flag into the
 * arguments; onCreate reads them and, if comments are enabled, posts the item id into
 * MpItemViewModel. An observer on the view model's comments, registered in onActivityCreated,
 * calls showData, which rebuilds the whole widget list from item and the current comments each
 * time. Later changes are shown the same way, by running showData again: a sent comment replaces
 * comments, and an edit returns through changed. The edit and delete buttons are attached to the
 * activity's coordinator layout from onCreateOptionsMenu and detached in onDestroyView.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.model.Parent
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.MpItemViewModel
import cz.jalmevel.cityguide.widget.CommentWidget
import cz.jalmevel.cityguide.widget.MpBusinessCardWidget
import cz.jalmevel.cityguide.widget.MpRatingWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

import java.util.ArrayList

/**
 * Implements IItemChangedDelegate; its changed pops the child back stack that showEdit pushes, so
 * it is the way back from the edit screen with a new item.
 */
class MpItemDetailFragment : BaseDynamicWidgetFragmentV2(false), IItemChangedDelegate {

    /**
     * Current item: restored from saved state in onCreate, otherwise taken from the MP_ITEM
     * argument on the first showData, and replaced by changed. It is saved in onSaveInstanceState
     * so an edited item survives recreation.
     */
    var item: MPItem? = null
    /**
     * Read from the arguments in onCreate; its actionsAvailable list decides which optional
     * sections and actions appear. When it is null, comments are not requested and no rating or
     * report section is added.
     */
    var basicConf: BasicConf? = null
    /**
     * Only handed on to the edit screen in showEdit.
     */
    var filterConf: FilterConf? = null

    /**
     * Kept so onCreateOptionsMenu can pass them back to addFab for reuse, showEdit and changed can
     * hide and show them, and onDestroyView can detach them.
     */
    var fabModifie: FloatingActionButton? = null
    var fabDelete: FloatingActionButton? = null

    /**
     * Scoped to this fragment through ViewModelProvider(this); refreshComments writes the item id
     * into itemId and showData reads comments.
     */
    val mpItemViewModel: MpItemViewModel by lazy {
        ViewModelProvider(this).get(MpItemViewModel::class.java)
    }

    /**
     * The action bar title is set to the generic detail string after showToolbar has run, and
     * bottom navigation is turned off for this screen.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).supportActionBar?.title = appContext.getString(R.string.detail)
        // The hard cast on the line above smart-casts activity to MainActivity, which is why
        // handleBottomNavigation resolves here; a host of any other type throws ClassCastException
        // there first.
        activity.handleBottomNavigation(false)
    }


    override fun onResume() {
        super.onResume()
    }


    /**
     * Only the item comes from saved state; both configs are always read from the arguments.
     * Comments are requested only when a COMMENT action is available; otherwise refreshComments is
     * not called here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation; showData then falls back to the MP_ITEM argument.
        item = savedInstanceState?.getParcelable(MP_ITEM)

        basicConf = arguments?.getParcelable(MP_BASIC_CONF)
        filterConf = arguments?.getParcelable(MP_FILTER_CONF)


        val commentAvailable = basicConf?.actionsAvailable?.find { it.actionType == MPActionType.COMMENT }
        if (commentAvailable != null) {
            refreshComments()
        }
    }

    /**
     * Takes the id from the MP_ITEM argument rather than from item, so after an edit it still uses
     * the id of the item originally passed in. postValue may be called from any thread; if itemId
     * is null nothing is posted.
     */
    fun refreshComments() {
        val id = arguments?.getParcelable<MPItem>(MP_ITEM)
        mpItemViewModel.itemId?.postValue(id?.id)
    }

    /**
     * The section colours are assigned before super.onActivityCreated, so base-class code run from
     * that call already sees them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val color = appContext.getThemeColor(R.attr.defaultSectionColor)
        sectionColor = color
        if (c.computeStatusBarColorDetail) {
            sectionColorDark = ColorsUtils.darken(color, 12)
        }
        super.onActivityCreated(savedInstanceState)
        // LiveData also delivers a value it already holds when the observer becomes active, so a
        // fetch that finished earlier still triggers showData; the view lifecycle owner ties the
        // observer to this view.
        mpItemViewModel.comments?.observe(viewLifecycleOwner, Observer<MpCommentsRes> { showData() })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // SRC_IN keeps the progress bar's shape and paints it in sectionColor; w.showLoading is
        // called here and showData calls w.hideLoading after it fills the list.
        view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
        w.showLoading()
    }

    /**
     * Returns a listener that hides the toolbar and puts PhotoPagerFragment with all photos into
     * R.id.container, starting at selectedPhotoId. The transaction goes on the back stack so Back
     * returns to this detail, and commitAllowingStateLoss lets the click go through even after
     * state has been saved.
     */
    fun getOpenGalleryClickListener(
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        return View.OnClickListener {
            (activity as? MainActivity)?.hideToolbar()
            activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container,
                    PhotoPagerFragment.newInstance(photos, selectedPhotoId, true) as Fragment,
                    "PhotoPagerFragment"
                )?.commitAllowingStateLoss()
        }
    }

    /**
     * Saves the possibly edited item so onCreate restores it instead of the argument copy.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(MP_ITEM, item)
        super.onSaveInstanceState(outState)
    }

    /**
     * Rebuilds the entire list in a fixed order: header image, title, dates, body text, price, map
     * row, extra-photo slider, contacts, rating, discussion, report button. The list then goes to
     * w.adapter. When both item and the MP_ITEM argument are null, nothing is built and
     * w.hideLoading is not called.
     */
    override fun showData() {
        (activity as MainActivity).supportActionBar?.title = appContext.getString(R.string.detail)

        // Once set, item is kept, so an item delivered by changed is not overwritten by the
        // original argument.
        if (item == null) {
            item = arguments?.getParcelable(MP_ITEM)
        }

        item?.let {

            val widgetList = MyDynamicWidgetListModel()


            // The first image becomes the header, but photos holds every image, that one included,
            // so the gallery can page through all of them.
            val image = it.images?.firstOrNull()
            val photos = arrayListOf<PhotoPagerFragment.Photo>()
            it.images?.forEach {
                photos.add(PhotoPagerFragment.Photo().apply {
                    id = it.id
                    url = it.url
                })
            }
            image?.let { img ->
                widgetList.add(
                    W.detailImageWidget(img.url ?: "", ImageView.ScaleType.CENTER_CROP)
                        .apply {
                            // An image without an id opens the gallery with -1 as the selected id.
                            onClickListener = getOpenGalleryClickListener(photos, img.id ?: -1)
                            accessibilityClickText = getString(R.string.access_show_gallery)
                        })
            }

            widgetList.add(TextWidget().apply {
                // Falls back to the generic detail string when the item has no title.
                this.text = it.title ?: appContext.getString(R.string.detail)
                this.textSize = appContext.resources.getDimension(R.dimen.text_biggest)
                this.accessibilityIsHeader = true
            })

            // One row per date; a tap asks CityguideDateUtils for a calendar intent for that date
            // and starts it only when one is returned.
            it.dates?.forEach { date ->
                widgetList.add(W.basicButtonWidget().apply {
                    iconUrl = "assets://time"
                    tintColor = sectionColor
                    title = CityguideDateUtils.getFormattedDate(date)
                    textColor = appContext.getThemeColor(R.attr.gray_darker)
                    accessibilityClickText = getString(R.string.access_save_calendar)
                    onClickListener = View.OnClickListener {
                        CityguideDateUtils.addToCalIntent(item!!, date)?.let { startActivity(it) }
                    }
                })
            }


            // The body uses the first non-blank of three sources: textBlocks, then textHtml, then
            // text. The HTML is first turned by HTMLParser into a string that goes through the
            // same JSON renderer. For example, with textBlocks blank and both textHtml and text
            // set, only the HTML is shown and text is ignored.
            if (it.textBlocks.isNullOrBlank().not()) {
                widgetList.addAll(BlockRenderer.getWidgetsFromJson(it.textBlocks!!))
            } else if (it.textHtml.isNullOrBlank().not()) {
                val textHtmlRawText = HTMLParser().parseToString(it.textHtml!!)
                widgetList.addAll(BlockRenderer.getWidgetsFromJson(textHtmlRawText))
            } else if (it.text.isNullOrBlank().not()) {
                // Links in plain text open through showLinkFromTab, with link colour and tab
                // toolbar colour both set to sectionColor.
                widgetList.add(TextWidgetWithChromeTab().apply {
                    this.text = it.text ?: appContext.getString(R.string.text)
                    this.linkColor = sectionColor
                    this.textSizePx = DisplayUtils.spToPx(14f)
                    toolbarColor = sectionColor
                    this.linespacingMultiplier = 1.5f
                    this.onLinkClick = { context, url -> showLinkFromTab(context, url) }
                })
            }

            // Inside this let, it is the price as a Double, not the item. Double.toString is used
            // for the label, so a price of 150 shows as 150.0 followed by the currency suffix.
            it.price?.toDouble()?.let {
                widgetList.add(
                    W.basicButtonWidget()
                        .apply {
                            this.iconUrl = "assets://penize"
                            this.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                            this.textColor = appContext.getThemeColor(R.attr.gray_darker)
                            this.title = it.toString() + " Kč"

                            // The price row has no click listener, and its arrow is hidden.
                            hideArrow = true
                        }
                )
            }




            // The map row needs the SHOW_LOCATION argument true and both coordinates present. A
            // missing key reads as false with getBoolean, but newInstance always writes it, true
            // by default.
            if (arguments?.getBoolean(SHOW_LOCATION) == true
                && it.location?.longitude != null
                && it.location?.latitude != null
            ) {
                // The trimmed place name is used only when it is non-blank and differs from the
                // title, compared before trimming. A place equal to the title, or blank, falls
                // back to the show-on-map label.
                var title = if (it.location?.place.isNullOrBlank().not() && it.location?.place != it.title) {
                    it.location?.place!!.trim()
                } else {
                    appContext.getString(R.string.show_on_map)
                }
                // Name passed to openMap; falls back to a generic target string when there is no
                // title.
                val mapTitle = it.title ?: appContext.getString(R.string.target_kutils)
                widgetList.add(W.basicButtonWidget().apply {
                    this.iconUrl = "assets://poi"
                    this.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                    this.textColor = appContext.getThemeColor(R.attr.gray_darker)
                    this.title = title
                    this.accessibilityClickText = getString(R.string.access_show_map)
                    this.onClickListener = View.OnClickListener {
                        // Coordinates are read from item again at tap time rather than captured
                        // when the row is built.
                        lets(item?.location?.latitude, item?.location?.longitude) { latitude, longitude ->
                            openMap(latitude, longitude, mapTitle)
                        }
                    }
                })
            }


            // gallery images; the first photo is already shown as the main image
            val sliderItemList = arrayListOf<SlideWidget.SliderItem>()

            // Index 0 is skipped because the header already shows it; as with the header, an image
            // without an id opens the gallery with -1 as the selected id.
            for (i in 1 until photos.size) {
                val url = photos[i].url
                val openGalleryClickListener = getOpenGalleryClickListener(photos, photos[i].id ?: -1)
                sliderItemList.add(SlideWidget.SliderItem("", "", null, url, null, openGalleryClickListener))
            }





            // Because index 0 is left out, the slider appears only when the item has at least two
            // photos.
            if (sliderItemList.isNotEmpty()) {
                widgetList.add(W.slideWidget(sliderItemList).apply {
                    this.paddingTopPx = Defaults.paddingTop
                    this.paddingBottomPx = Defaults.paddingBottom
                    // The slider strip is a fixed 100dp high with 10dp corners; the gap between
                    // images reuses the default right padding.
                    this.heightPx = 100.getDp()
                    this.cornerRadiusPx = 10f.getDp()
                    this.spaceBetwenImagesPx = Defaults.paddingRight
                })
            }

            // Each card gets its own separator before and after, so two contacts yield separator,
            // card, separator, separator, card, separator.
            it.contacts?.forEach {
                widgetList.add(W.separatorWidget())
                widgetList.add(MpBusinessCardWidget().apply {
                    businessCard = it
                    paddingLeftPx = 0
                    paddingRightPx = 0
                    paddingTopPx = 0
                    paddingBottomPx = 0
                    inicialsBgColor = appContext.getThemeColor(R.attr.businessCardInitialsBackgroundColor)
                    inicialsTextColor = appContext.getThemeColor(R.attr.businessCardInitialsColor)
                    nameTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
                    tintColor = appContext.getThemeColor(R.attr.defaultSectionColor)
                })
                widgetList.add(W.separatorWidget())
            }




            // The rating heading and widget are added only when a RATING action is available.
            basicConf
                ?.actionsAvailable
                ?.find { it.actionType == MPActionType.RATING }?.let {
                    widgetList.add(W.detailHeaderSeparatorWidget())
                    widgetList.add(
                        W.detailHeaderWidget(
                            appContext.getString(
                                R.string.rating
                            )
                        )
                            .apply {
                                paddingBottomPx = 0.getDp()
                            })
                    val ratingWidget = MpRatingWidget().apply {
                        // A missing current value shows as 0 and a missing vote count as 0.
                        rating = if (item?.rating?.currentValue != null) {
                            item?.rating?.currentValue?.toFloat()!!
                        } else
                            0f
                        count = item?.rating?.voteNumber ?: 0
                        // A tap opens the rating dialog through navigator for the item id, or -1
                        // when the item has no id.
                        onClickListener = View.OnClickListener {

                            navigator?.navigateToMpRatingDialogFragment(item?.id
                                ?: -1, object : IMpRefreshDelegate {
                                override fun refresh() {

                                }
                            })
                        }
                    }

                    if (basicConf?.actionsAvailable?.find { it.actionType == MPActionType.RATING } != null) {
                        widgetList.add(ratingWidget)
                    }
                }



            // The discussion appears only when comments holds a value. A value with no threads
            // still shows the heading and the add-comment button.
            mpItemViewModel.comments?.value?.let { comment ->
                widgetList.add(W.detailHeaderSeparatorWidget())
                widgetList.add(W.detailHeaderWidget("Diskuze"))


                widgetList.add(
                    RoundedButtonWidget().apply {
                        fillColor = context?.getThemeColor(R.attr.colorPrimary)
                        textColor = appContext.getETColor(R.color.white)
                        heightPx = 50.getDp()
                        paddingTopPx = 4.getDp()
                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                        roundRadiusPx = 30f.getDp()
                        paddingBottomPx = 8.getDp()
                        text = "Přidat komentář"
                        onClickListener = View.OnClickListener {
                           // A new top-level comment: the parent carries the item id and no
                           // comment id.
                           showCommentDialog(item?.id, null)
                        }
                    }
                )


                // Each thread adds its main comment, then its reactions indented by 64dp on a
                // different background, then an indented reply button, then a separator with a
                // 10dp top margin.
                comment.commentThreads?.forEach { commentThread ->
                    commentThread.main?.let { com ->
                        widgetList.add(CommentWidget(com.id ?: -1).apply {
                            // A long press on any comment, main or reaction, opens the report
                            // dialog for that comment's id, or -1 without one.
                            longClickListener = {
                                showReportCommentDialog(com.id ?: -1)
                                true
                            }
                            paddingTopPx = 4.getDp()
                            paddingBottomPx = 2.getDp()
                            backgroundColor = appContext.getThemeColor(R.attr.commentMainBackground)
                            this.comment = com
                        })
                    }
                    commentThread.commentReactions?.forEach { com ->
                        widgetList.add(CommentWidget(com.id ?: -1).apply {
                            this.longClickListener = {
                                showReportCommentDialog(com.id ?: -1)
                                true
                            }
                            paddingTopPx = 2.getDp()
                            paddingBottomPx = 2.getDp()
                            backgroundColor = appContext.getThemeColor(R.attr.commentSubBackground)
                            this.comment = com
                            paddingLeftPx = 64.getDp()
                        })
                    }

                    widgetList.add(
                        RoundedButtonWidget().apply {
                            fillColor = context?.getETColor(R.color.white)
                            strokeColor = appContext.getThemeColor(R.attr.primaryEtColor)
                            strokeWidthPx = 2.getDp()
                            textColor = appContext.getThemeColor(R.attr.colorPrimary)
                            heightPx = 50.getDp()
                            paddingLeftPx = 64.getDp()
                            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                            roundRadiusPx = 30f.getDp()
                            paddingTopPx = 4.getDp()
                            paddingBottomPx = 4.getDp()
                            text = "Reagovat"
                            onClickListener = View.OnClickListener {
                                // A reply: the parent carries the thread's main comment id and no
                                // item id, the reverse of the top-level button.
                                showCommentDialog(null, commentThread.main?.id)
                            }
                        }
                    )

                    widgetList.add(W.detailHeaderSeparatorWidget().apply {
                        marginTopPx = 10.getDp()
                    })
                }
            }

            // The report-content button is added only when a REPORT action is available.
            basicConf
                ?.actionsAvailable
                ?.find { it.actionType == MPActionType.REPORT }?.let {

                    widgetList.add(
                        RoundedButtonWidget().apply {
                            fillColor = context?.getThemeColor(R.attr.colorPrimary)
                            textColor = appContext.getETColor(R.color.white)
                            heightPx = 50.getDp()
                            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                            roundRadiusPx = 30f.getDp()
                            text = "Nahlásit nevhodný obsah"

                            onClickListener = View.OnClickListener {
                                showBadContentDialog()
                            }
                        }
                    )

                }


            // Hands the finished list to w.adapter and then calls w.hideLoading, on every rebuild.
            w.adapter?.updateData(widgetList)

            w.hideLoading()
        }
    }

    /**
     * Reports the whole item with whatever text was typed, an empty string included; an item
     * without an id is reported as -1. LOADING calls w.showLoading, every other state calls
     * w.hideLoading, and success, error and connection error each show their own toast.
     */
    fun showBadContentDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Nahlásit nevhodný obsah")

        val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, view as ViewGroup?, false)
        val input = dialogLayout.findViewById<View>(R.id.input) as EditText
        builder.setView(dialogLayout)

        builder.setPositiveButton("Odeslat") { dialogInterface, _ ->
            MPItemsRepository.reportItem(item?.id ?: -1, input.text?.toString() ?: "")
                .observeOnceWhenFinished(this@MpItemDetailFragment) {
                    if (it.status == Status.SUCCESS) {
                        Toast.makeText(
                            appContext,
                            appContext.getString(R.string.report_successfully_sent),
                            Toast.LENGTH_SHORT
                        ).show()
                        dialogInterface.dismiss()
                    } else if (it.status == Status.ERROR) {
                        Toast.makeText(
                            appContext,
                            appContext.getString(R.string.report_failed_to_send),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (it.status == Status.ERROR_CONNECTION) {
                        Toast.makeText(
                            appContext,
                            appContext.getString(R.string.report_failed_to_send_connection),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    if (it.status == Status.LOADING) {
                        w.showLoading()
                    } else {
                        w.hideLoading()
                    }
                }
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Same flow as showBadContentDialog, but for a single comment. Blank text only shows a toast
     * and sends nothing, and a null id is sent as -1.
     */
    fun showReportCommentDialog(commentId: Long?) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Nahlásit komentář")

        val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, view as ViewGroup?, false)
        val input = dialogLayout.findViewById<View>(R.id.input) as EditText
        builder.setView(dialogLayout)

        builder.setPositiveButton("Nahlásit") { dialogInterface, _ ->
            if (input.text.isNullOrBlank().not()) {
                MPItemsRepository.reportComment(commentId ?: -1, input.text?.toString() ?: "")
                    .observeOnceWhenFinished(this@MpItemDetailFragment) {
                        if (it.status == Status.SUCCESS) {
                            Toast.makeText(
                                appContext,
                                appContext.getString(R.string.report_successfully_sent),
                                Toast.LENGTH_SHORT
                            ).show()
                            dialogInterface.dismiss()
                        } else if (it.status == Status.ERROR) {
                            Toast.makeText(
                                appContext,
                                appContext.getString(R.string.report_failed_to_send),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (it.status == Status.ERROR_CONNECTION) {
                            Toast.makeText(
                                appContext,
                                appContext.getString(R.string.report_failed_to_send_connection),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        if (it.status == Status.LOADING) {
                            w.showLoading()
                        } else {
                            w.hideLoading()

                        }
                    }
            } else {
                toast("Před odesláním vyplňte text.")
            }
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Callers pass either itemId for a top-level comment or commentId for a reply to a thread,
     * with the other null; both go into Parent.
     */
    fun showCommentDialog(itemId: Long?, commentId: Long?) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Nový komentář")

        val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, view as ViewGroup?, false)
        val input = dialogLayout.findViewById<View>(R.id.input) as EditText
        builder.setView(dialogLayout)

        builder.setPositiveButton("Odeslat") { dialogInterface, _ ->
            if (input.text.isNullOrBlank().not()) {
                MPItemsRepository.sendComment(
                    MpCommentReq(
                        input.text?.toString(),
                        Parent(commentId, itemId)
                    )
                ).observeOnceWhenFinished(viewLifecycleOwner) {
                    if (it?.status == Status.LOADING) {
                        w.showLoading()
                    } else {
                        w.hideLoading()
                        // Success needs both SUCCESS status and no errorCode. The returned
                        // comments then replace the view model value, whose observer calls
                        // showData, so a new comment appears without a separate fetch.
                        if (it.status == Status.SUCCESS && it.data?.errorCode == null) {
                            toast("Komentář byl úspěšně odeslán")
                            mpItemViewModel?.comments?.postValue(it.data)
                        } else {
                            toast("Komentář se nepodařilo odeslat, zkuste to prosím později.")
                        }
                    }
                }
            } else {
                toast("Před odesláním vyplňte komentář.")
            }
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Reads BasicConf straight from the arguments. Delete takes position 0, and edit takes
     * position 1 only when a delete button exists. With both, edit sits 70dp above delete. The
     * current buttons are passed back in so addFab can reuse them when the menu is built again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        arguments?.getParcelable<BasicConf>(MP_BASIC_CONF)?.let {
            it.actionsAvailable?.find { it.actionType == MPActionType.REMOVE }?.let {
                fabDelete = addFab(requireContext(), fabDelete, 0, clickFunc = { clicRemove() }, srcIcon = R.drawable.ic_delete)
            }
            it.actionsAvailable?.find { it.actionType == MPActionType.MODIFIE }?.let {
                fabModifie = addFab(requireContext(), fabModifie, if(fabDelete!=null) 1 else 0, clickFunc = { clickEdit() }, srcIcon = R.drawable.ic_edit_black)
            }
        }
    }

    /**
     * If MODIFIE requires login, showEdit runs through FirebaseAuthUtils.showLoginOrDoFunc;
     * otherwise it runs at once. A null basicConf makes the comparison false and goes straight to
     * showEdit. first throws when no MODIFIE action exists, and the edit button is added only when
     * one does.
     */
    fun clickEdit() {
        if (basicConf?.actionsAvailable?.first { it.actionType == MPActionType.MODIFIE }?.authorizationType == MPAuthorizationType.LOGIN_REQUIRED) {
            context?.let {
                FirebaseAuthUtils.showLoginOrDoFunc(it, { showEdit() }, navigator)
            }
        } else {
            showEdit()
        }
    }

    /**
     * Hides both buttons and adds MpItemCreateFragment as a child in containerCoordinatorLayout on
     * the child back stack. The edit title is a fixed prefix followed by the parent's slug.
     * changed pops this entry and shows the buttons again.
     */
    fun showEdit() {
        fabDelete?.hide()
        fabModifie?.hide()
        item?.let { item ->
            childFragmentManager.beginTransaction().add(
                R.id.containerCoordinatorLayout,
                MpItemCreateFragment.newInstance(item, filterConf, basicConf, "Úprava ${this.item?.parent?.slug}") as Fragment
            ).addToBackStack(null).commit()
        }
    }

    /**
     * Mirrors clickEdit for the REMOVE action, with removeDialog as the guarded step.
     */
    fun clicRemove() {
        if (basicConf?.actionsAvailable?.first { it.actionType == MPActionType.REMOVE }?.authorizationType == MPAuthorizationType.LOGIN_REQUIRED) {
            context?.let {
                FirebaseAuthUtils.showLoginOrDoFunc(it, { removeDialog() }, navigator)
            }
        } else {
            removeDialog()
        }
    }

    /**
     * removeItem runs only from the confirm button; cancel gets no handler.
     */
    fun removeDialog() {
        requireContext().showOkCancelDialog(
            "Smazat položku",
            "Opravdu si přejete smazat tuto položku?",
            { dialogInterface, _ ->
                removeItem()
                dialogInterface?.dismiss()
            },
            null,
            "Smazat"
        )
    }

    /**
     * Nothing is sent for an item without an id. The result is watched with a plain observe owned
     * by the fragment. Success with no errorCode shows a toast and leaves through onBackPressed;
     * any other finished state shows a generic error toast.
     */
    fun removeItem() {
        item?.id?.let {
            MPItemsRepository.deleteItem(it)
                .observe(this, Observer {
                    if (it.status == Status.LOADING) {
                        w.showLoading()
                    } else {
                        w.hideLoading()
                        if (it.status == Status.SUCCESS && it.data?.errorCode == null) {
                            Toast.makeText(appContext, "Položka byla smazána", Toast.LENGTH_SHORT).show()

                            activity?.onBackPressed()
                        } else {
                            Toast.makeText(appContext, "Došlo k chybě. Prosím opakujte akci později.", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        }
    }


    /**
     * Returns a button in the activity's containerCoordinatorLayout. fabSource is reused when it
     * is still a child of that layout; otherwise a new button is inflated, attached and set up. A
     * reused button keeps its old position, icon and listener, so position, clickFunc and srcIcon
     * matter only for a new one.
     */
    fun addFab(
        context: Context,
        fabSource: FloatingActionButton?,
        position: Int = 0,
        clickFunc: () -> Unit,
        srcIcon: Int?
    ): FloatingActionButton? {
        var fabTest = fabSource
        val layout2 = requireActivity().findViewById<CoordinatorLayout>(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout)
        // a button attached to a different layout cannot be reused
        if (fabTest?.parent != layout2) {
            fabTest = null
        }
        if (fabTest == null) {
            val lf = LayoutInflater.from(context)
            fabTest = lf.inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            layout2?.addView(fabTest)

            var lp2 = fabTest?.layoutParams as? CoordinatorLayout.LayoutParams
            lp2?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            // Buttons stack up from the bottom: position 0 sits 16dp up, position 1 at 86dp, and
            // each further position 70dp higher.
            lp2?.bottomMargin = 16.getDp() + 70.getDp() * position
            lp2?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            lp2?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            lp2?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp2?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            srcIcon?.let {
                fabTest?.setImageResource(it)
            }

            // Reassigning layoutParams after addView requests a new layout, so the gravity and
            // margins set above take effect.
            fabTest?.layoutParams = lp2
            fabTest?.setOnClickListener {
                clickFunc()
                fabTest?.visibility = View.VISIBLE
            }
        }
        return fabTest
    }

    /**
     * Called with the edited item; null keeps the current item. It pops the edit child, shows both
     * buttons again and rebuilds the screen from the current item.
     */
    override fun changed(item: MPItem?) {
        item?.let { this.item = it }

        childFragmentManager.popBackStack()
        fabDelete?.show()
        fabModifie?.show()
        showData()
    }


    /**
     * Keys into the arguments bundle; MP_ITEM is also the key for the saved instance state.
     */
    companion object {
        const val MP_ITEM = "MP_ITEM"
        const val MP_BASIC_CONF = "MP_BASIC_CONF"
        const val MP_FILTER_CONF = "MP_FILTER_CONF"
        const val SHOW_LOCATION = "SHOW_LOCATION"

        /**
         * showLocation defaults to true. Null configs are stored as they are, which leaves out
         * every optional action and section tied to them.
         */
        fun newInstance(
            item: MPItem,
            basicConfig: BasicConf?,
            filterConf: FilterConf?,
            showLocation: Boolean = true
        ): MpItemDetailFragment {
            val fragment = MpItemDetailFragment()
            val args = Bundle()
            args.putParcelable(MP_ITEM, item)
            args.putParcelable(MP_BASIC_CONF, basicConfig)
            args.putParcelable(MP_FILTER_CONF, filterConf)
            args.putBoolean(SHOW_LOCATION, showLocation)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The buttons are in the activity's layout: they leave with this screen.
        listOf(fabDelete, fabModifie).forEach { (it?.parent as? ViewGroup)?.removeView(it) }
    }
}
