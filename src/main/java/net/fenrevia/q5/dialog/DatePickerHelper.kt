/*
 * Opens the platform DatePickerDialog at a default date with optional bounds and title, and
 * reports the chosen day both as text in a caller-given pattern and as epoch milliseconds.
 * showDatePicker builds and shows the dialog; the private listener formats the result once the
 * user confirms a date.
 */
package net.fenrevia.q5.dialog

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DatePickerHelper {

    fun showDatePicker(context: Context,
                       title: String?,
                       defaultDate: Calendar,
                       dateFormat: String,
                       oldestDate: Long?,
                       newestDate: Long?,
                       onDateSelected: (String, Long) -> Unit) {
        val defaultYear = defaultDate.get(Calendar.YEAR)
        // Calendar months are zero-based, which is what DatePickerDialog expects, so no adjustment
        // is made.
        val defaultMonth = defaultDate.get(Calendar.MONTH)
        val defaultDay = defaultDate.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            context,
            DateSetListener(dateFormat = dateFormat, onDateSelected = onDateSelected),
            defaultYear,
            defaultMonth,
            defaultDay
        )

        // Bounds are epoch milliseconds; a null leaves the picker's own limit in place.
        if (oldestDate != null) {
            datePickerDialog.datePicker.minDate = oldestDate
        }
        if (newestDate != null) {
            datePickerDialog.datePicker.maxDate = newestDate
        }
        if (title != null) {
            datePickerDialog.setTitle(title)
        }
        datePickerDialog.show()
    }

    private class DateSetListener(private val dateFormat: String,
                                  private val onDateSelected: (String, Long) -> Unit): DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
            val cal = Calendar.getInstance()
            // set changes only year, month and day, so the reported milliseconds keep the time of
            // day at which the date was picked.
            cal.set(year, month, day)

            val myFormat = dateFormat
            val dateFormat = SimpleDateFormat(myFormat, Locale.getDefault())
            val dateStr = dateFormat.format(cal.time)
            onDateSelected(dateStr, cal.timeInMillis)
        }
    }
}
