/*
 * Shows a picker of half-hour slots from 09:00 to 21:00 for today, tomorrow or the day after, and
 * reports the chosen slot as epoch milliseconds. initView builds the 24 slots in allTimes as
 * offsets from local midnight. It copies into availableTimes the slots still ahead of now, and the
 * RecyclerView adapter renders that list. The day buttons set selectedDay, refill availableTimes
 * and refresh the adapter, while the item listener keeps at most one slot chosen. Confirming adds
 * midnight and the day offset to the chosen slot, passes start and end to TimeSlotCallback, and
 * closes the dialog.
 */
package net.fenrevia.q5.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qcloud.tuicore.R.color
import java.text.SimpleDateFormat
import java.util.Date
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils.setOnClick
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterChooseTime
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnChooseTime

/**
 * callback gets one onSlotChosen call per confirm press with a chosen slot, and none on cancel.
 */
class SignInTimeDialog(context: Context, val callback: TimeSlotCallback) : BaseDialog(context) {
    /**
     * All 24 slots as millisecond offsets from local midnight. availableTimes holds these same
     * objects, so a choose flag set under one day stays set after switching days.
     */
    val allTimes = ArrayList<BnChooseTime>()
    var selectedDay = 1 // 1: today, 2: tomorrow, 3: day after tomorrow
    /**
     * The adapter's list, cleared and refilled in place rather than replaced, with adapter told to
     * redraw after each refill.
     */
    val availableTimes = ArrayList<BnChooseTime>()

    lateinit var adapter: AdapterChooseTime

    //9 21
    override fun initView() {
        for (i in 0 until 24) {
            val bean = BnChooseTime()
            // Slot i starts at 9 h plus i half hours: i = 0 gives 32,400,000 ms (09:00), and i =
            // 23 gives 73,800,000 ms (20:30), ending at 75,600,000 (21:00).
            bean.startTime = 9 * 60 * 60 * 1000L + 30 * 60 * 1000L * i
            bean.endTime = 9 * 60 * 60 * 1000L + 30 * 60 * 1000L * (i + 1)
            bean.choose = false
            allTimes.add(bean)
        }

        val currentTime = Date().time
        allTimes.forEach {
            // Formatting today's date as yyyy-MM-dd and parsing it back drops the time of day,
            // leaving local midnight. A slot stays only if midnight plus its start is later than
            // now, so at 10:10 the first kept slot is 10:30.
            val today =
                SimpleDateFormat("yyyy-MM-dd").parse(SimpleDateFormat("yyyy-MM-dd").format(Date()))
            if ((today!!.time + it.startTime) > currentTime) {
                availableTimes.add(it)
            }
        }

        findViewById<RecyclerView>(R.id.rvSignLog).let {
            it.layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rvSignLog).addItemDecoration(ItemDividerDecoration(1))
            AdapterChooseTime(
                availableTimes,
                object : ItemActionListener {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onItemAction(type: String, position: Int) {
                        availableTimes.forEach {
                            it.choose = false
                        }
                        if (type == "1") {
                            availableTimes[position].choose = true
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            ).also {
                // Assigned before any click handler can run, since they and the item listener all
                // call adapter.notifyDataSetChanged().
                adapter = it

                availableTimes.clear()
                val currentTime = Date().time
                allTimes.forEach {
                    val today =
                        SimpleDateFormat("yyyy-MM-dd").parse(
                            SimpleDateFormat("yyyy-MM-dd").format(
                                Date()
                            )
                        )
                    if ((today!!.time + it.startTime) > currentTime) {
                        availableTimes.add(it)
                    }
                }

                // Once the 20:30 slot has started, nothing is left for today and its button is
                // hidden, while selectedDay still starts at 1.
                if (availableTimes.size == 0){
                    findViewById<TextView>(R.id.bt1).visibility = View.GONE
                }
            }
        }


        // Labels show month-day for now, +24 h and +48 h, each with its day tag.
        findViewById<TextView>(R.id.bt1).text =
            SimpleDateFormat("MM-dd").format(Date()) + "[今天]"
        findViewById<TextView>(R.id.bt2).text =
            SimpleDateFormat("MM-dd").format(Date().time + 24 * 3600 * 1000L) + "[明天]"
        findViewById<TextView>(R.id.bt3).text =
            SimpleDateFormat("MM-dd").format(Date().time + 24 * 3600 * 1000L * 2) + "[后天]"
        setOnClick(findViewById<TextView>(R.id.bt1), object : Callback {
            override fun call() {
                selectedDay = 1
                findViewById<TextView>(R.id.bt1).setBackgroundColor(context.resources.getColor(color.white))
                findViewById<TextView>(R.id.bt2).setBackgroundColor(context.resources.getColor(R.color.passport_purple_bg_blue))
                findViewById<TextView>(R.id.bt3).setBackgroundColor(context.resources.getColor(R.color.passport_purple_bg_blue))
                // Today is refiltered on each press, so slots that started while the dialog was
                // open drop out.
                availableTimes.clear()
                val currentTime = Date().time
                allTimes.forEach {
                    val today =
                        SimpleDateFormat("yyyy-MM-dd").parse(
                            SimpleDateFormat("yyyy-MM-dd").format(
                                Date()
                            )
                        )
                    if ((today!!.time + it.startTime) > currentTime) {
                        availableTimes.add(it)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })


        setOnClick(findViewById<TextView>(R.id.bt2), object : Callback {
            override fun call() {
                selectedDay = 2
                findViewById<TextView>(R.id.bt1).setBackgroundColor(context.resources.getColor(R.color.passport_purple_bg_blue))
                findViewById<TextView>(R.id.bt2).setBackgroundColor(context.resources.getColor(color.white))
                findViewById<TextView>(R.id.bt3).setBackgroundColor(context.resources.getColor(R.color.passport_purple_bg_blue))
                availableTimes.clear()
                // Later days show all 24 slots, since none has started yet.
                availableTimes.addAll(allTimes)
                adapter.notifyDataSetChanged()
            }
        })

        setOnClick(findViewById<TextView>(R.id.bt3), object : Callback {
            override fun call() {
                selectedDay = 3
                findViewById<TextView>(R.id.bt1).setBackgroundColor(context.resources.getColor(R.color.passport_purple_bg_blue))
                findViewById<TextView>(R.id.bt2).setBackgroundColor(context.resources.getColor(R.color.passport_purple_bg_blue))
                findViewById<TextView>(R.id.bt3).setBackgroundColor(context.resources.getColor(color.white))
                availableTimes.clear()
                availableTimes.addAll(allTimes)
                adapter.notifyDataSetChanged()
            }
        })

        // The adapter is attached only after the day buttons are wired.
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapter

        //init listener
        setOnClick(findViewById<TextView>(R.id.da_cancel), object : Callback {
            override fun call() {
                dismiss()
            }
        })
        setOnClick(findViewById<TextView>(R.id.da_ok), object : Callback {
            override fun call() {
                // With no chosen slot the press does nothing and the dialog stays open.
                if (availableTimes.none { it.choose }) return
                when (selectedDay) {
                    1 -> {
                        var startTime = 0L
                        // The listener allows one chosen slot; if several were set, the last in
                        // list order would win.
                        availableTimes.forEach {
                            if (it.choose) {
                                startTime = it.startTime
                            }
                        }

                        val today =
                            SimpleDateFormat("yyyy-MM-dd").parse(
                                SimpleDateFormat("yyyy-MM-dd").format(
                                    Date()
                                )
                            )
                        // End is start plus 30 min, one slot width. For example, 14:00
                        // (50,400,000) gives midnight + 50,400,000 to midnight + 52,200,000.
                        callback.onSlotChosen(
                            today!!.time + startTime,
                            today!!.time + startTime + 30 * 60 * 1000L
                        )
                    }

                    2 -> {
                        var startTime = 0L
                        availableTimes.forEach {
                            if (it.choose) {
                                startTime = it.startTime
                            }
                        }
                        val tomorrow =
                            SimpleDateFormat("yyyy-MM-dd").parse(
                                SimpleDateFormat("yyyy-MM-dd").format(
                                    Date()
                                )
                            )
                        // Tomorrow is today's midnight plus 86,400,000 ms, so the 09:30 slot
                        // starts at midnight + 86,400,000 + 34,200,000.
                        callback.onSlotChosen(
                            tomorrow!!.time + startTime + 24 * 3600 * 1000L,
                            tomorrow!!.time + startTime + 24 * 3600 * 1000L + 30 * 60 * 1000L
                        )
                    }

                    3 -> {
                        var startTime = 0L
                        availableTimes.forEach {
                            if (it.choose) {
                                startTime = it.startTime
                            }
                        }
                        val afterTomorrow =
                            SimpleDateFormat("yyyy-MM-dd").parse(
                                SimpleDateFormat("yyyy-MM-dd").format(
                                    Date()
                                )
                            )
                        // Adds 2 × 86,400,000 = 172,800,000 ms to today's midnight before the slot
                        // offset.
                        callback.onSlotChosen(
                            afterTomorrow!!.time + startTime + 24 * 3600 * 1000L * 2,
                            afterTomorrow!!.time + startTime + 24 * 3600 * 1000L * 2 + 30 * 60 * 1000L
                        )
                    }
                }
                // Dismissed only after the callback returns.
                dismiss()
            }
        })
    }

    override fun getLayoutId(): Int {
        // Must contain rvSignLog, bt1 to bt3, da_cancel and da_ok, which initView looks up by id.
        return R.layout.dialog_sign_in_time_choose
    }

}
