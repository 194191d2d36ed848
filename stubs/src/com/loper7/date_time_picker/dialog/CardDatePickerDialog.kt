/*
 * Stand-in for DateTimePicker (com.loper7.date_time_picker, com.github.loperSeven:DateTimePicker), which no
 * registry serves. Written from the calls Q5 makes: a dialog with a date and a time picker that hands the chosen
 * moment, in milliseconds, to the listener.
 */
package com.loper7.date_time_picker.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import java.util.Calendar

class CardDatePickerDialog private constructor(context: Context, private val builder: Builder) :
    AlertDialog(context) {

    interface OnChooseListener {
        fun onChoose(millisecond: Long)
    }

    companion object {
        fun builder(context: Context): Builder = Builder(context)
    }

    private val datePicker = DatePicker(context)
    private val timePicker = TimePicker(context)

    init {
        val calendar = Calendar.getInstance()
        timePicker.setIs24HourView(true)
        timePicker.hour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = calendar.get(Calendar.MINUTE)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(datePicker)
        layout.addView(timePicker)
        setView(layout)
        if (builder.title != null) setTitle(builder.title)
        setButton(DialogInterface.BUTTON_POSITIVE, builder.chooseText) { _, _ ->
            val chosen = Calendar.getInstance()
            chosen.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute, 0)
            chosen.set(Calendar.MILLISECOND, 0)
            builder.onChooseListener?.onChoose(chosen.timeInMillis)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText) { dialog, _ -> dialog.dismiss() }
        setOnShowListener {
            builder.themeColor?.let { color ->
                getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
                getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
            }
        }
    }

    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var themeColor: Int? = null
        internal var chooseText: String = "确定"
        internal var cancelText: String = "取消"
        internal var onChooseListener: OnChooseListener? = null

        fun setTitle(value: String): Builder {
            title = value
            return this
        }

        fun setThemeColor(value: Int): Builder {
            themeColor = value
            return this
        }

        fun setOnChoose(text: String = "确定", listener: OnChooseListener? = null): Builder {
            chooseText = text
            onChooseListener = listener
            return this
        }

        fun build(): CardDatePickerDialog = CardDatePickerDialog(context, this)
    }
}
