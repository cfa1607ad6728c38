/*
 * Shows a list of MP items from MpItemsViewModel, chosen by the slug and user-list flag that
 * newInstance stores in the arguments. onCreate wires swipe-to-refresh and observers:
 * filteredItems rebuilds the list through showData, and loading drives the refresh spinner.
 * onCreateOptionsMenu watches basicConf to place floating buttons in the activity's coordinator
 * layout, and watches filterConf to rebuild a filter menu item that opens MPFilterDialogFragment.
 * Item taps and the create button navigate onward, passing the current basicConf and filterConf
 * values. onDestroyView takes the buttons back out of the activity layout.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * Fragment for showing MP items in a list.
 */
class MPListFragment : SectionWidgetFragment(), MpItemsViewModelInterface {

    override val mpItemsViewModel: MpItemsViewModel by lazy {
        // The factory lambda runs only when no view model exists yet for this fragment, and a
        // missing IS_USER_LIST argument counts as false.
        ViewModelProvider(this, BaseViewModelFactory { MpItemsViewModel(arguments?.getBoolean(IS_USER_LIST) == true) }).get(MpItemsViewModel::class.java)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.let {
            // Only a MainActivity gets this call; any other activity is passed over by the safe
            // cast.
            it.handleBottomNavigation(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title argument leaves an empty title.
        sectionTitle = arguments?.getString(FRAGEMNT_TITLE) ?: ""

        w.swipeToRefresh {
            refresh()
        }

        // Posts the slug at creation instead of waiting for a swipe; onActivityCreated posts it
        // again.
        refresh()

        // loading and error are nullable on the view model, so these observers may never be
        // attached.
        mpItemsViewModel.loading?.observe(this, Observer { isLoading ->
            w.swipeLayout?.isRefreshing = isLoading
        })

        mpItemsViewModel.filteredItems.observe(this, Observer {
            showData(it)

        })

        mpItemsViewModel.error?.observe(this, Observer {
            showError()
        })
    }

    /**
     * Kept between menu rebuilds so addFab can reuse a button that is still attached instead of
     * inflating a duplicate.
     */
    var fabAdd: FloatingActionButton? = null
    var fabMyList: FloatingActionButton? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // onCreateOptionsMenu can run several times, so old observers are removed first or each
        // call would stack another one; the owner is the parent fragment when there is one.
        mpItemsViewModel.basicConf?.removeObservers(this.parentFragment ?: this)
        mpItemsViewModel.basicConf?.observe(this.parentFragment ?: this, Observer {
            val add = it?.actionsAvailable?.find { it.actionType == MPActionType.ADD }
            if (add != null) {
                // add new feature
                fabAdd = addFab(requireContext(), fabAdd, 0, ::clickCreateItem, null)
            }
            val myList = it?.actionsAvailable?.find { it.actionType == MPActionType.MY_LIST }
            if (myList != null) {
                // Position 1 puts this button above the add button: per the spacing rule in
                // addFab, its bottom margin is 16 + 70 = 86 dp.
                fabMyList = addFab(requireContext(), fabMyList, if (fabAdd != null) 1 else 0, {
                    // Opens a new instance of this screen with the same slug and title but with
                    // isUserList set to true.
                    navigator?.navigate(
                        newInstance(
                            arguments?.getString(SLUGNAME) ?: "",
                            arguments?.getString(FRAGEMNT_TITLE) ?: "",
                            true
                        )
                    )
                }, R.drawable.icon_list2_00)
            }

        })

        mpItemsViewModel.filterConf?.removeObservers(this)
        mpItemsViewModel.filterConf?.observe(this, Observer {
            // Clearing first means repeated filterConf emissions still leave only one filter item.
            menu.clear()

            createBadgedMenuItem(appContext.getString(R.string.filter),
                Icon("assets://filter", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
                showFilterDialog()
            }
        })
    }

    /**
     * Returns fabSource unchanged while it is still a child of the coordinator layout; otherwise
     * it inflates a new button, adds it there and pins it bottom-right, with position counting
     * slots up from the bottom. A null srcIcon keeps the layout's own image, and the result is
     * null if the inflated view is not a FloatingActionButton.
     */
    fun addFab(context: Context, fabSource: FloatingActionButton?, position: Int = 0, clickFunc: () -> Unit, srcIcon: Int?): FloatingActionButton? {
        var fab = fabSource
        val layout = requireActivity().findViewById<CoordinatorLayout>(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout)
        // A button left over from an earlier view, whose parent is gone or different, is dropped
        // and built again.
        if (fab?.parent != layout) {
            fab = null
        }
        if (fab == null) {
            val inflater = LayoutInflater.from(context)
            fab = inflater.inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            layout?.addView(fab)
            val params = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            if (params != null) {
                params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                // i will be BOLD and add hardcoded spacings since i know what im doing!
                // 16dp + 70dp per position from bottom, 16dp from left and right side
                params.bottomMargin = getDp(16) + position * getDp(70)
                params.rightMargin = DisplayUtils.dpToPx(16f).toInt()
                params.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            }

            params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            srcIcon?.let {
                fab?.setImageResource(it)
            }

            // Assigning the params again makes the view apply the changed gravity, margins and
            // size.
            fab?.layoutParams = params
            fab?.setOnClickListener {
                clickFunc()
                fab?.visibility = View.VISIBLE
            }
        }

        return fab
    }


    fun showError() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh()
    }

    /**
     * Builds one widget per item, and tapping one opens MpItemDetailFragment with the configs
     * current at tap time. A null or empty list yields only a no-items text widget.
     */
    fun showData(items: List<MPItem>?) {
        val listModel = MyDynamicWidgetListModel()
        items?.forEach { item ->
            W.listItemWidgetFromMpItem(item) {
                navigator?.navigate(
                    MpItemDetailFragment.newInstance(
                        item,
                        mpItemsViewModel.basicConf?.value,
                        mpItemsViewModel.filterConf?.value
                    )
                )
            }.also {
                // The diff hash is the item's updateDate, so an item with a new updateDate is seen
                // as changed.
                it.setHashForDiff(item.updateDate)
                listModel.add(it)
            }
        }

        if (items.isNullOrEmpty()) {
            listModel.add(W.baseTextWidget(appContext.getString(R.string.no_items_found)))
        }

        // If the adapter is null, nothing on screen is updated.
        w.adapter?.updateDataUsingDiffByIdStr(listModel)
    }

    fun refresh() {
        // Without a slug argument nothing is posted; postValue hands the value to observers on the
        // main thread.
        arguments?.getString(SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
    }

    private fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        val prev: Fragment? = childFragmentManager.findFragmentByTag("dialog_mp_filter")
        // If a dialog with this tag already exists, no second one is shown and the transaction is
        // never committed.
        if (prev != null) {
            return
        }

        MPFilterDialogFragment.newInstance()
            .also { newFragment ->
                newFragment.show(ft, "dialog_mp_filter")
                // Running pending transactions makes the dialog exist right away, so its window
                // can be sized below.
                childFragmentManager.executePendingTransactions()

                // force dialog width
                val layoutParams = WindowManager.LayoutParams()
                newFragment.dialog?.window?.let {
                    layoutParams.copyFrom(it.attributes)
                    // For example, a screen 1080 px wide gives a dialog 648 px wide.
                    layoutParams.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
                    layoutParams.height = (ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                newFragment.dialog?.window?.attributes = layoutParams
            }
    }

    /**
     * Reads the authorization type of the ADD action: LOGIN_REQUIRED goes through
     * FirebaseAuthUtils.showLoginOrDoFunc with createItem as the follow-up, and with no context
     * nothing happens.
     */
    fun clickCreateItem() {
        // check if it is loginRequired
        val type = mpItemsViewModel.basicConf?.value?.actionsAvailable
            ?.first { it.actionType == MPActionType.ADD }?.authorizationType

        if (type == MPAuthorizationType.LOGIN_REQUIRED) {
            context?.let {
                FirebaseAuthUtils.showLoginOrDoFunc(it, { createItem() }, navigator)
            }
        } else {
            createItem()
        }
    }

    /**
     * Navigates only when filterConf already has a value; the screen title is the lowercased
     * fragment title with a prefix.
     */
    fun createItem() {
        // first check if we have filter object
        mpItemsViewModel.filterConf?.value?.let { conf ->
            MpItemCreateFragment.newInstance(
                conf,
                arguments?.getString(SLUGNAME) ?: "",
                "Nová ${arguments?.getString(FRAGEMNT_TITLE)?.toLowerCase()}",
                mpItemsViewModel.basicConf?.value
            ).let {
                navigator?.navigate(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The buttons are in the activity's layout: they leave with this screen.
        listOf(fabAdd, fabMyList).forEach { (it?.parent as? ViewGroup)?.removeView(it) }
    }

    companion object {
        /**
         * These keys are read throughout this fragment and reused when opening the user's own
         * list.
         */
        const val SLUGNAME: String = "SLUGNAME"
        const val FRAGEMNT_TITLE: String = "FRAGEMNT_TITLE"
        const val IS_USER_LIST: String = "IS_USER_LIST"
        /**
         * isUserList defaults to false, which gives the general list rather than the user's own
         * list.
         */
        fun newInstance(slugname: String, fragmentTitle: String, isUserList: Boolean = false): MPListFragment {
            return MPListFragment().apply {
                arguments = Bundle().apply {
                    putString(SLUGNAME, slugname)
                    putBoolean(IS_USER_LIST, isUserList)
                    putString(FRAGEMNT_TITLE, fragmentTitle)
                }
            }
        }
    }

}
