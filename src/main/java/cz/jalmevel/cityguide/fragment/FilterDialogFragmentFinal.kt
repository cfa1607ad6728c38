/*
 * A dialog fragment that lists filter widgets in a RecyclerView, pins itself to the top-right
 * corner of the window and closes on a rightward fling. onCreate reads the arguments written by
 * newInstance, and filterUsage decides which LiveData from the parent fragment's view models
 * showData observes. Each emission rebuilds the widget list and diffs it into the shared adapter.
 * In the date-range mode, a "from" and a "to" date picker are built, and observers on filterFrom
 * and filterTo keep each picker's min or max bound in step with the other's chosen date.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FilterDialogFragmentFinal : MyBaseDynamicWidgetDialogFragment() {

  var sectionGuid: Long? = null
  /**
   * Stays 0 when no width was passed; only a positive value changes the list width in
   * onCreateDialog.
   */
  var dialogWidthDp: Int = 0

  override fun initAdditional() {
  }

  override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
    return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
  }

  override fun loadData() {
    super.loadData()

    showData()
  }

  /**
   * Fed every touch on the list by the item touch listener in onCreateDialog; the only gesture it
   * acts on is a fling, in RecyclerViewOnGestureListener.
   */
  val detector = GestureDetectorCompat(appContext, RecyclerViewOnGestureListener())
  var sectionColor = getThemeColor(appContext, R.attr.primaryEtColor)

  /**
   * Scoped to the parent fragment, so the dialog reads and writes the same instances as its
   * parent; requireParentFragment throws if the dialog is not shown as a child fragment.
   */
  private val preparatorViewModel: CityguideViewModel by viewModels({ requireParentFragment() })
  private val sectionViewModel: SectionViewModel by viewModels({ requireParentFragment() })

  var filterUsage: FilterUsage = FilterUsage.REGULAR

  /**
   * Kept so renderFromToWidgets can unregister the previous pair before adding new ones; otherwise
   * every re-render would leave extra observers updating widgets no longer in the list.
   */
  private var fromObserver: Observer<Calendar?>? = null
  private var toObserver: Observer<Calendar?>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    try {
      arguments?.let {
        sectionColor = it.getInt("screenColor")
      }
      arguments?.let {
        // Bundle.getLong gives 0 when the key is missing.
        sectionGuid = it.getLong("sectionGuid")
      }
      (arguments?.getSerializable("filterUsage") as? FilterUsage)?.let {
        this.filterUsage = it
      }
      arguments?.let {
        // Bundle.getInt gives 0 when newInstance got no width, which leaves the layout width
        // untouched.
        dialogWidthDp = it.getInt("dialogWidthDp")
      }
    }catch (e: Exception) {
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    initAdditional()

    if (recyclerView?.parent == null) {
      recyclerView = RecyclerView(requireContext())
    } else {
      recyclerView = null
      recyclerView = RecyclerView(requireContext())
    }

    val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
    recyclerView = dialogView.findViewById(R.id.recyclerView)
    layoutManager = LinearLayoutManager(activity)

    // Converts dp to pixels, e.g. 320 dp at density 2.75 gives 880 px; the existing layoutParams
    // object is changed in place, so nothing happens if the view has none.
    if(dialogWidthDp > 0) {
      val params = recyclerView?.layoutParams
      params?.width = (dialogWidthDp * resources.displayMetrics.density).toInt()
    }

    if (recyclerView?.layoutManager == null) {
      recyclerView?.layoutManager = layoutManager
    }

    // The adapter must exist before loadData, because updates go through
    // adapter?.updateDataUsingDiff and are dropped while it is null.
    if (adapter == null) {
      adapter = createAdapter()
    }

    // Observers registered here get values only once the fragment's lifecycle is at least started,
    // so the adapter attached just below is in place before the first list arrives.
    loadData()

    if (recyclerView?.adapter == null) {
      recyclerView?.adapter = adapter
    }

    val alertDialog = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
        .setView(dialogView)
        .create()

    recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
      override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
      override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
      // Returning false lets scrolling and clicks reach the list; the listener only forwards
      // events to the detector.
      override fun onInterceptTouchEvent(
        rv: RecyclerView,
        e: MotionEvent,
      ): Boolean {
        // to prevent onFling() not being called
        detector.onTouchEvent(e)

        return false
      }
    })

    // Zero margins with top-right gravity keep the dialog against that corner.
    alertDialog.window?.attributes?.let {
      it.gravity = Gravity.TOP or Gravity.RIGHT
      it.horizontalMargin = 0f
      it.verticalMargin = 0f
      it.windowAnimations = R.style.FilterDialogAnimation
    }

    return alertDialog
  }

  /**
   * The default fromTo is read at call time. With no tree and the range off nothing happens.
   * Otherwise the "filterType" argument picks one kind of content: FROM_TO with fromTo true gives
   * the date widgets, ALL with a tree gives the tree's widgets. Any other combination sends an
   * empty list, which clears the adapter.
   */
  private fun showDataUpdate(it: FilterTree?, fromTo: Boolean? = sectionViewModel.filterFromTo.value) {
    if (it == null && fromTo != true) {
      return
    }

    val mutableList = MyDynamicWidgetListModel()
    if (arguments?.getSerializable("filterType") == FilterType2.FROM_TO && fromTo == true) {
      mutableList.addAll(renderFromToWidgets())
    }
    if (arguments?.getSerializable("filterType") == FilterType2.ALL && it != null) {
      mutableList.addAll(it.renderToWidgets(filterUsage))
    }

    adapter?.updateDataUsingDiff(mutableList)
  }

  private fun showData() {
    when(filterUsage) {
      FilterUsage.MAPBOX_STYLE -> preparatorViewModel.styleFilterTree.observe(this) { showDataUpdate(it) }
      FilterUsage.MAPBOX_LAYER -> preparatorViewModel.layerFilterTree.observe(this) { showDataUpdate(it) }
      FilterUsage.NEW_EVENTS -> {
        // Passing null means the list is redrawn only while filterFromTo is true.
        sectionViewModel.filterFrom.observe(this) { showDataUpdate(null) }
        sectionViewModel.filterTo.observe(this) { showDataUpdate(null) }
      }
      else -> {
        sectionViewModel.filterTree.observe(this) { showDataUpdate(it) }
        // A change of the range flag redraws with the tree's current value.
        sectionViewModel.filterFromTo.observe(this) { showDataUpdate(sectionViewModel.filterTree.value, it) }
      }
    }
  }

  /**
   * Builds new pickers and widgets on every call. The from picker cannot go before today, and its
   * max is the chosen "to" date or today plus two years. The to picker's min is the chosen "from"
   * date or today.
   */
  private fun renderFromToWidgets(): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
    val from = Calendar.getInstance()
    val maxFrom = Calendar.getInstance().also { it.add(Calendar.YEAR, 2) }
    val dpdFrom = getDatePicker(from, sectionViewModel.filterFrom)
    dpdFrom.maxDate = sectionViewModel.filterTo.value ?: maxFrom
    dpdFrom.minDate = Calendar.getInstance()
    // Both pickers open on today, since both take the same from calendar.
    val dpdTo = getDatePicker(from, sectionViewModel.filterTo)
    dpdTo.minDate = sectionViewModel.filterFrom.value ?: Calendar.getInstance()
    val btnFrom = getDateFilterWidget("od:", dpdFrom, "DatepickerdialogFrom", sectionViewModel.filterFrom)
    val btnTo = getDateFilterWidget("do:", dpdTo, "DatepickerdialogTo", sectionViewModel.filterTo)

    fromObserver?.let { sectionViewModel.filterFrom.removeObserver(it) }
    fromObserver = Observer<Calendar?> { date ->
      date?.let {
        btnFrom.text = formatDate(date)
        btnFrom.selected = true
        dpdTo.minDate = date
      } ?: run {
        btnFrom.text = appContext.getString(R.string.select_date)
        btnFrom.selected = false
        dpdTo.minDate = Calendar.getInstance()
      }

      btnFrom.update()
    }.also { sectionViewModel.filterFrom.observe(this, it) }

    toObserver?.let { sectionViewModel.filterTo.removeObserver(it) }
    toObserver = Observer<Calendar?> { date ->
      date?.let {
        btnTo.text = formatDate(date)
        btnTo.selected = true
        dpdFrom.maxDate = date
      } ?: run {
        btnTo.text = appContext.getString(R.string.select_date)
        btnTo.selected = false
        dpdFrom.maxDate = maxFrom
      }

      btnTo.update()
    }.also { sectionViewModel.filterTo.observe(this, it) }

    // Each date button is followed by a divider.
    return listOf(btnFrom, W.fiterDividerWidget(), btnTo, W.fiterDividerWidget())
  }

  private fun getDatePicker(from: Calendar, calendarLV: MutableLiveData<Calendar?>): DatePickerDialog {
    return DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
      val date = Calendar.getInstance()
      // Kotlin's indexed set calls Calendar.set(year, month, day, hour, minute), giving 00:00 on
      // the picked day; seconds and milliseconds keep the current time's values.
      date[year, monthOfYear, dayOfMonth, 0] = 0
      // postValue hands the date over on the main thread later, and the observers above then
      // update the button and the other picker's bound.
      calendarLV.postValue(date)
    }, from[Calendar.YEAR], from[Calendar.MONTH], from[Calendar.DAY_OF_MONTH]).apply {
      accentColor = getThemeColor(appContext, R.attr.primaryEtColor)
    }
  }

  private fun getDateFilterWidget(text: String, datePicker: DatePickerDialog, tag: String, calendarLV: MutableLiveData<Calendar?>): DateFilterWidget {
    return DateFilterWidget().apply {
      from = text
      onClick = View.OnClickListener { datePicker.show(parentFragmentManager, tag) }
      // Posting null sends the observers to their empty branch: the button shows the "select date"
      // text and the other picker's bound is reset.
      onCancelClick = View.OnClickListener { calendarLV.postValue(null) }
    }
  }

  private fun formatDate(date: Calendar): String {
    // Formats day, full month name and year, with month names in Czech.
    val dateFormatIn = SimpleDateFormat("d. MMMM. yyyy", Locale("cs", "CZ"))
    val d = Date()
    d.time = date.timeInMillis

    return dateFormatIn.format(d)
  }

  inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
      if (e1 != null) {
        // Distances and velocities are in pixels. Example: e1.x = 100 and e2.x = 300 give 200 >
        // 120, and with velocityX = 500 > 200 the right-swipe branch dismisses the dialog. The
        // other three directions do nothing.
        if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          // leftSwipe
        } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          // rightSwipe
          dialog?.dismiss()
        } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
          // topSwipe
        } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
          // downSwipe
        }
      }

      return super.onFling(e1, e2, velocityX, velocityY)
    }
  }

  companion object {

    private const val SWIPE_MIN_DISTANCE = 120
    private const val SWIPE_THRESHOLD_VELOCITY = 200

    /**
     * A null widthDp leaves "dialogWidthDp" out of the bundle, so the dialog keeps its layout
     * width.
     */
    fun newInstance(
      screenColor: Int,
      sectionGuid: Long,
      filterUsage: FilterUsage,
      widthDp: Int? = null,
      filterType: FilterType2 = FilterType2.ALL
    ): FilterDialogFragmentFinal {
      val args = Bundle()
      args.putInt("screenColor", screenColor)
      args.putLong("sectionGuid", sectionGuid)
      args.putSerializable("filterUsage", filterUsage)
      args.putSerializable("filterType", filterType)

      if (widthDp != null) {
        args.putInt("dialogWidthDp", widthDp)
      }
      val dialog = FilterDialogFragmentFinal()
      dialog.arguments = args

      return dialog
    }
  }

}
