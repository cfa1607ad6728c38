/*
 * Abstract base for items shown in a RecyclerView or added straight to a parent view. Each
 * subclass supplies a layout id and its own binding, and the base does the shared work.
 * getViewHolder and getViewHolderForView inflate viewLayoutId and pass the view to
 * createViewHolder. bindView then applies bindDefault before the subclass bind. areContentsTheSame
 * compares getHash results. handleClickAccessibility makes each view's click and long-click
 * accessibility actions match onClickListener.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.Defaults

abstract class MyDynamicWidget<out T : MyDynamicWidget.DynamicViewHolder> constructor(val id: Long = -1L,
                                                             val idString: String = "") {
    // Groups this widget belongs to
    val groups = ArrayList<String>()

    /**
     * Read by bindDefault to choose the ripple foreground and by handleClickAccessibility to
     * choose the accessibility actions.
     */
    open var onClickListener: View.OnClickListener? = null
    /**
     * A null padding or bgColor falls back to the matching Defaults value in bindDefault.
     */
    open var paddingLeftPx: Int? = null
    open var paddingRightPx: Int? = null
    open var paddingTopPx: Int? = null
    open var paddingBottomPx: Int? = null
    open var bgColor: Int? = null
    open var weight: Int? = null
    open var searchText: String = ""
    open var isRecyclable: Boolean = true
    open var swipeable: Boolean = true

    // ACCESSIBILITY
    open var accessibilityContentDescription: String? = null
    open var accessibilityClickText: String? = null
    open var accessibilityIsHeader = false
    open val importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    /**
     * Computed once, on first read, from the possibly overridden importantForAccessibility; it is
     * false only when that value is IMPORTANT_FOR_ACCESSIBILITY_NO.
     */
    open val accessibilityListCountable by lazy { importantForAccessibility != View.IMPORTANT_FOR_ACCESSIBILITY_NO }



// ------------------------------------------------------ default vars ------------------------------------------------------ \\

    val isRecycleView: Boolean
        get() = true
    val viewHolderClass: Class<DynamicViewHolder>
        get() = DynamicViewHolder::class.java
    /**
     * Assigned only by inflate; reading it before inflate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: View

    /**
     * Subclasses must override this before any inflation, since -1 names no layout resource.
     */
    open val viewLayoutId: Int
        get() = -1

    /**
     * Flags that travel with the holder; bindDefault copies the widget's swipeable into
     * isSwipeable on every bind.
     */
    open class DynamicViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var isDragAndDrop = false
        var isSwipeable = true
    }

    /**
     * Fully qualified JVM name of the runtime subclass, not of this base class.
     */
    fun getClassName(): String = this.javaClass.name

    fun setOnClickListener(l: (View) -> Unit) {
        onClickListener = View.OnClickListener(l)
    }



// ------------------------------------------------------ implementations ------------------------------------------------------ \\

    open fun onViewRecycled(holder: @UnsafeVariance T) {}

    /** baseline binding for every object */
    open fun bindDefault(holder: @UnsafeVariance T) {
        holder.isSwipeable = swipeable
        holder.itemView.importantForAccessibility = importantForAccessibility
        // Background, padding and listener are set on every bind because a recycled holder still
        // carries the previous widget's values.
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(paddingLeftPx ?: Defaults.paddingLeft, paddingTopPx
                ?: Defaults.paddingTop, paddingRightPx ?: Defaults.paddingRight, paddingBottomPx
                ?: Defaults.paddingBottom)
        holder.itemView.setOnClickListener(onClickListener)

        // DEFAULT ROUND RIP PRO PICN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (onClickListener != null) {
                val outValue = android.util.TypedValue()
                // With resolveRefs set to true, outValue.resourceId holds the theme's
                // selectable-background drawable, used as the touch ripple.
                holder.itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                holder.itemView.foreground = ContextCompat.getDrawable(holder.itemView.context, outValue.resourceId)
            } else {
                // Cleared so a recycled view doesn't keep the ripple of an earlier clickable
                // widget.
                holder.itemView.foreground = null
            }
        }

        // ACCESSIBILITY
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    /** default binding of View (includes Widget Specific View bind) */
    open fun bindView(holder: @UnsafeVariance T) {
        // Defaults run first so the subclass bind can override background, padding or listener.
        bindDefault(holder)
        bind(holder)
    }

    /** Just chance to bind ItemTouchHelper, before viewHolders binding */
    open fun bindItemTouchHelper(holder: @UnsafeVariance T, touchHelper: ItemTouchHelper? = null) {

    }

    /** Need to bind Widget Specific View stuff */
    abstract fun bind(holder: @UnsafeVariance T)

    /** creating of viewHolder */
    open fun getViewHolder(parent: ViewGroup?): DynamicViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout params.
        val itemView = LayoutInflater.from(parent?.context).inflate(viewLayoutId, parent, false)
        return createViewHolder(itemView)
    }

    /** creating of viewHolder by adding to parent */
    open fun getViewHolderForView(parent: ViewGroup?): DynamicViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(viewLayoutId, parent, false)
        // Outside a RecyclerView nothing attaches the view, so it is added to parent here.
        parent?.addView(itemView)
        return createViewHolder(itemView)
    }

    /** inflate of widget */
    open fun inflate(inflater: LayoutInflater): View {
        // With a null root, the layout_ attributes on the layout's root element are not applied.
        view = inflater.inflate(viewLayoutId, null)
        return view
    }

    /** the real place to create viewHolder */
    open fun createViewHolder(itemView: View): DynamicViewHolder {
        // Subclasses override this to return their own holder type.
        return DynamicViewHolder(itemView)
    }

    /** check for differencies */
    open fun <W : MyDynamicWidget<@UnsafeVariance T>> areContentsTheSame(toCompare: W): Boolean {
        // When neither widget overrides getHash, both hashes are null and the result is true.
        return getHash() == toCompare.getHash()
    }

    open fun getHash(): String? {
        return null
    }

    /** To call from group, to clear subviews stuffs etc ... */
    open fun onRemove() {

    }

    // ---------------------------------------- ACCESSIBILITY stuffs ---------------------------------------- \\
    fun handleClickAccessibility(vararg views: View) {
        // Each view's clickability follows onClickListener; long click is always disabled along
        // with its accessibility action.
        views.forEach {
            if (onClickListener != null) {
                it.isClickable = true
                // Replaces the click action's spoken label with accessibilityClickText; the
                // handler calls the listener current at that moment and returns true, meaning the
                // action is handled.
                ViewCompat.replaceAccessibilityAction(it, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, accessibilityClickText, { view, _ ->
                    onClickListener?.onClick(view)
                    true
                })
            } else {
                it.isClickable = false
                ViewCompat.removeAccessibilityAction(it, AccessibilityNodeInfoCompat.ACTION_CLICK)
            }

            it.isLongClickable = false
            ViewCompat.removeAccessibilityAction(it, AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)
        }
    }
}
