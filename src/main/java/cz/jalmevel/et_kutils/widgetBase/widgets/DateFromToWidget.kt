/*
 * Lets the user pick a start and an end date-time, kept in two Calendar fields that survive across
 * binds. bind first attaches watchers to both text fields, then writes the formatted values. Each
 * button opens a date picker and then a time picker. Their callbacks change the matching Calendar,
 * rewrite its field and report both times to the delegate. The watchers mark both layouts with
 * error text whenever the start is not earlier than the end. The delegate also receives the
 * current pair at the end of every bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import java.util.Calendar
import java.util.Date

class DateFromToWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    var delegate: IDateFromToWidgetDelegate? = null

    override val viewLayoutId: Int = R.layout.widget_date_from_to

    var calFrom: Calendar = Calendar.getInstance()
    var calTo: Calendar = Calendar.getInstance().apply {
        // Starts the end one hour after the start: 60 * 60 * 1000 = 3,600,000 ms, so a start of
        // 10:00 gives an end of 11:00.
        timeInMillis = calFrom.timeInMillis + 60 * 60 * 1000
    }

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        view.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // MARK: dummy
            }

            override fun afterTextChanged(s: Editable?) {
                // Compares the Calendars, not the typed text, and treats equal times as wrong too.
                // For example, both fields at 14:30 on the same day flag both layouts.
                if (calFrom.timeInMillis >= calTo.timeInMillis) {
                    view.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = appContext.getString(R.string.from_text_input_kutils)
                    view.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = appContext.getString(R.string.to_text_input_kutils)
                }
                else {
                    view.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = null
                    view.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = null
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // MARK: dummy
            }
        })

        view.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // MARK: dummy
            }

            override fun afterTextChanged(s: Editable?) {
                if (calFrom.timeInMillis >= calTo.timeInMillis) {
                    view.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = appContext.getString(R.string.from_text_input_kutils)
                    view.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = appContext.getString(R.string.to_text_input_kutils)
                }
                else {
                    view.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = null
                    view.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = null
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // MARK: dummy
            }
        })

        view.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
        view.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))

        view.findViewById<FrameLayout>(R.id.fromButton).setOnClickListener {
            DatePickerDialog(it.context, { _, year, month, dayOfMonth ->
                calFrom.set(Calendar.YEAR, year)
                calFrom.set(Calendar.MONTH, month)
                calFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // The time picker opens only after a date is chosen. If it is dismissed, the date
                // part of calFrom has already changed but the delegate is not called.
                TimePickerDialog(it.context, { _, hourOfDay, minute ->
                    calFrom.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calFrom.set(Calendar.MINUTE, minute)

                    view.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))

                    delegate?.dateSet(calFrom.time, calTo.time)

                }, calFrom.get(Calendar.HOUR_OF_DAY), calFrom.get(Calendar.MINUTE), true).apply {
                    // apply runs before show, so while the time dialog is open the field shows the
                    // new date with the old time.
                    view.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                    show()
                }

            }, calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH), calFrom.get(Calendar.DAY_OF_MONTH)).apply {
                // Days before the current moment cannot be picked, but this bounds only the dialog
                // and not values assigned to the Calendars directly.
                this.datePicker.minDate = Date().time
                show()
            }
        }

        view.findViewById<FrameLayout>(R.id.toButton).setOnClickListener {
            DatePickerDialog(it.context, { _, year, month, dayOfMonth ->
                calTo.set(Calendar.YEAR, year)
                calTo.set(Calendar.MONTH, month)
                calTo.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                TimePickerDialog(it.context, { _, hourOfDay, minute ->
                    calTo.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calTo.set(Calendar.MINUTE, minute)

                    view.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))

                    // Both ends are sent even though only the end changed, so the delegate always
                    // gets a consistent pair.
                    delegate?.dateSet(calFrom.time, calTo.time)

                }, calTo.get(Calendar.HOUR_OF_DAY), calTo.get(Calendar.MINUTE), true).apply {
                    view.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                    show()
                }

            }, calTo.get(Calendar.YEAR), calTo.get(Calendar.MONTH), calTo.get(Calendar.DAY_OF_MONTH)).apply {
                this.datePicker.minDate = Date().time
                show()
            }
        }

        // Runs on every bind, so the delegate is told the current range even when the user has
        // picked nothing.
        delegate?.dateSet(calFrom.time, calTo.time)
    }

}
