/*
 * Shows a filter screen for orders and returns the chosen filter as a result. Time presets in a
 * grid, a start/end date picker, three tabs ("1"/"2"/"3") and product, member and destination
 * pickers all edit one `pram` object. `pram` arrives through ARouter injection and is replayed
 * into the views when the screen opens. The product, member and destination pickers are child
 * screens whose results come back through `onActivityResult`. The confirm button copies times and
 * ids into `pram`, sets it as the `RESULT_OK` extra "pram" and finishes.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_dialog_choose.*
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterChooseDate
import net.fenrevia.q5.model.BnChooseType
import net.fenrevia.q5.model.pram.BnChoosePram
import net.fenrevia.q5.model.resp.BnDest
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnVip

/**
 * Route path that ARouter uses to open this screen; callers read the result from the "pram" extra.
 */
@Route(path = "/zmrj/DialogOrderChoose")
class DialogOrderChoose : BaseActivity() {
    /**
     * Bound to the local preset list built in initViews; each click or reset changes isCheck on
     * the list items and then calls notifyDataSetChanged.
     */
    lateinit var adapterBagMargeCust: AdapterChooseDate
    /**
     * Written only by the start-time click handler and used as the date the picker opens on.
     */
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    /**
     * Zero means no product was picked; the confirm handler writes productIds only when this is
     * non-zero, and likewise for destId.
     */
    var productId: Int = 0
    /**
     * Null means no member was picked; it is copied into pram on every confirm, so null clears any
     * earlier membershipId.
     */
    var membershipId: Int? = null
    var destId: Int = 0
    /**
     * Holds the incoming filter and is also the object returned on confirm; keeps its default
     * instance when the launcher supplies no "pram".
     */
    @Autowired(name = "pram") @JvmField var pram: BnChoosePram = BnChoosePram()
    /**
     * "1", "2" and "3" match tabs 0, 1 and 2 and choose which start/end pair in pram gets the
     * times: order, pu or da.
     */
    var state = "1"
    var selectedDate: String = ""

    override fun initConfig() {
        // Copies the route's extras into the @Autowired field, so pram holds the caller's filter
        // from here on.
        ARouter.getInstance().inject(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_dialog_choose

    @SuppressLint("SimpleDateFormat")
    override fun initViews() {
        // Date-only pattern; each preset appends " 00:00:00" or " 23:59:59" as literal text to
        // make whole-day bounds.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val list = ArrayList<BnChooseType>()
        // The position in this list is the index i the click listener receives; only the first
        // entry starts checked.
        list.add(BnChooseType(true, getString(R.string.order_choose_time0)))
        list.add(BnChooseType(false, getString(R.string.order_choose_time1)))
        list.add(BnChooseType(false, getString(R.string.order_choose_time2)))
        list.add(BnChooseType(false, getString(R.string.order_choose_time3)))
        list.add(BnChooseType(false, getString(R.string.order_choose_time4)))
        list.add(BnChooseType(false, getString(R.string.order_choose_time5)))
        list.add(BnChooseType(false, getString(R.string.order_choose_time6)))
        // Three columns, so the seven presets fill three rows (3 + 3 + 1).
        rvQuery.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapterBagMargeCust = AdapterChooseDate(list)
        var currentChoose = getString(R.string.order_choose_time1)
        rvQuery.adapter = adapterBagMargeCust
        // Single choice: every item is unchecked, then only the clicked one is checked.
        adapterBagMargeCust.setOnItemClickListener { _, _, i ->
            for (bnChooseType in list) {
                bnChooseType.isCheck = false
            }
            list[i].isCheck = true
            val type = list[i].type

            // Cases are matched by comparing the item label with each string resource, so the
            // first resource equal to the label wins.
            when {
                type == getString(R.string.order_choose_time0) -> {
                    // The first preset empties both fields; if nothing else is set, confirm then
                    // sends no time range.
                    tvTimeStart.text = ""
                    tvTimeEnd.text = ""
                }
                type == getString(R.string.order_choose_time1) -> {
                    val calendar = Calendar.getInstance()
                    // Adding 0 days leaves today, so this preset covers today from midnight to
                    // 23:59:59.
                    calendar.add(Calendar.DATE, 0)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(date) + " 23:59:59"
                    selectedDate = list[i].type
                }
                type == getString(R.string.order_choose_time2) -> {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -1)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(date) + " 23:59:59"
                    selectedDate = list[i].type
                }
                type == getString(R.string.order_choose_time3) -> {
                    val calendar = Calendar.getInstance()
                    // Start is 6 days back and end is today, so the range covers seven calendar
                    // days, today included.
                    calendar.add(Calendar.DATE, -6)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(Date()) + " 23:59:59"
                    selectedDate = list[i].type
                }
                type == getString(R.string.order_choose_time4) -> {
                    val calendar = Calendar.getInstance()
                    // 30 days back through today, so 31 calendar days. The next two presets follow
                    // the same rule with 90 and 180.
                    calendar.add(Calendar.DATE, -30)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(Date()) + " 23:59:59"
                    selectedDate = list[i].type
                }
                type == getString(R.string.order_choose_time5) -> {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -90)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(Date()) + " 23:59:59"
                    selectedDate = list[i].type
                }
                type == getString(R.string.order_choose_time6) -> {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -180)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(Date()) + " 23:59:59"
                    selectedDate = list[i].type
                }
            }
            adapterBagMargeCust.notifyDataSetChanged()
        }
        ViewUtils.setOnClick(im_sd, object : Callback {
            override fun call() {
                finish()
            }
        })

        // Starting tab matches the default state "1"; the restore block near the end may switch
        // it.
        selectTab(0)
        ViewUtils.setOnClick(lyCreate, object : Callback {
            override fun call() {
                state = "1"
                selectTab(0)
            }
        })
        ViewUtils.setOnClick(lyRe, object : Callback {
            override fun call() {
                state = "2"

                selectTab(1)
            }
        })
        ViewUtils.setOnClick(lyOut, object : Callback {
            override fun call() {
                state = "3"
                selectTab(2)
            }
        })
        tvTimeStart.setOnClickListener {
            // The picker always opens on today's date, not on the date already shown in the field.
            val c = Calendar.getInstance()
            year = c.get(Calendar.YEAR)
            month = c.get(Calendar.MONTH)
            day = c.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(this@DialogOrderChoose, DatePickerDialog.OnDateSetListener { _, i, i2, i3 ->
                val mYear = i.toString()
                // DatePickerDialog gives a zero-based month. For the 5th of March, i2 = 2 and i3 =
                // 5, and the branches below build "yyyy-03-05".
                val mMonth = i2 + 1
                val mDay = i3
                val date: String?
                if (mMonth < 10) {
                    date = if (mDay < 10) {
                        "$mYear-0$mMonth-0$mDay"
                    } else {
                        "$mYear-0$mMonth-$mDay"
                    }
                } else {
                    date = if (mDay < 10) {
                        "$mYear-$mMonth-0$mDay"
                    } else {
                        "$mYear-$mMonth-$mDay"
                    }
                }
                // The start time is pinned to midnight, so the parse on confirm always sees the
                // full "yyyy-MM-dd HH:mm:ss" form.
                tvTimeStart.text = "$date 00:00:00"
                selectedDate = date
            }, year, month, day).show()
        }
        tvTimeEnd.setOnClickListener {
            val c = Calendar.getInstance()
            // These locals shadow the fields of the same name, so picking an end date leaves year,
            // month and day as they were.
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(this@DialogOrderChoose, DatePickerDialog.OnDateSetListener { _, i, i2, i3 ->
                val mYear = i.toString()
                val mMonth = i2 + 1
                val mDay = i3
                val date: String?
                if (mMonth < 10) {
                    date = if (mDay < 10) {
                        "$mYear-0$mMonth-0$mDay"
                    } else {
                        "$mYear-0$mMonth-$mDay"
                    }
                } else {
                    date = if (mDay < 10) {
                        "$mYear-$mMonth-0$mDay"
                    } else {
                        "$mYear-$mMonth-$mDay"
                    }
                }
                // The end is pinned to the last second of the chosen day, so a range whose start
                // and end share a date still covers the whole day.
                tvTimeEnd.text = "$date 23:59:59"
            }, year, month, day).show()
        }
        ViewUtils.setOnClick(tvProduct, object : Callback {
            override fun call() {
                // The request codes are 1002 for product, 1001 for member and 1003 for
                // destination; onActivityResult tells the replies apart by these numbers.
                ARouter.getInstance().build("/zmrj/DialogProduct").navigation(this@DialogOrderChoose, 1002)
            }
        })
        ViewUtils.setOnClick(tvVip, object : Callback {
            override fun call() {
                val router = ARouter.getInstance()
                val postcard = router.build("/zmrj/DialogVip")
                postcard.navigation(this@DialogOrderChoose, 1001)
            }
        })
        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/DestStationActivity").navigation(this@DialogOrderChoose, 1003)
            }
        })
        // Resets to the first preset and clears every picker and its pram field. The state and
        // pram's time fields stay as they are; the next confirm overwrites the times for the
        // current state.
        bt1.setOnClickListener {
            for (bnChooseType in list) {
                bnChooseType.isCheck = false
            }
            list[0].isCheck = true
            adapterBagMargeCust.notifyDataSetChanged()
            tvTimeStart.text = ""
            tvTimeEnd.text = ""
            tvProduct.text = ""
            tvVip.text = ""
            tvDest.text = ""
            productId = 0
            membershipId = null
            destId = 0
            // Empty arrays, not null, so the returned filter says that no product or destination
            // is selected.
            pram.productIds = arrayOfNulls(0)
            pram.destIds = arrayOfNulls(0)
            pram.productCode = ""
            pram.membershipName = ""
            pram.destName = ""
        }
        bt2.setOnClickListener {
            // Takes the first branch unless the first preset is checked and both fields are empty,
            // which is the only case that sends no time range.
            if (!list[0].isCheck || !TextUtils.isEmpty(tvTimeStart.text.toString()) || !TextUtils.isEmpty(tvTimeEnd.text.toString())) {
                // With a preset other than the first checked but both fields empty, the range
                // falls back to today's full day.
                if (TextUtils.isEmpty(tvTimeStart.text.toString()) && TextUtils.isEmpty(tvTimeEnd.text.toString())) {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, 0)
                    val date = calendar.time
                    tvTimeStart.text = sdf.format(date) + " 00:00:00"
                    tvTimeEnd.text = sdf.format(date) + " 23:59:59"
                }
                // Both start as now, so a field that is empty or unparsable makes its parse throw
                // and keeps the current moment. For example, if only the start is picked, the end
                // is the time of the tap.
                var startTime: Date = Date()
                var endTime: Date = Date()
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                try {
                    startTime = df.parse(tvTimeStart.text.toString())!!
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                try {
                    endTime = df.parse(tvTimeEnd.text.toString())!!
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                // Only a start strictly after the end is refused; equal times pass.
                if (startTime.after(endTime)) {
                    ViewUtils.showToast(resources.getString(R.string.time_error))
                } else {
                    val intent = Intent()
                    pram.state = state

                    // Only the pair for the current state is written; the pairs of the other two
                    // tabs keep whatever pram already held.
                    when {
                        state == "1" -> {
                            pram.orderDatetimeStart = startTime.time
                            pram.orderDatetimeEnd = endTime.time
                        }
                        state == "2" -> {
                            pram.puDatetimeStart = startTime.time
                            pram.puDatetimeEnd = endTime.time
                        }
                        state == "3" -> {
                            pram.daDatetimeStart = startTime.time
                            pram.daDatetimeEnd = endTime.time
                        }
                    }

                    // One-element arrays; when the id is 0 the earlier productIds or destIds in
                    // pram are left in place.
                    val pids = arrayOf<Int?>(productId)
                    val destids = arrayOf<Int?>(destId)

                    if (productId != 0) {
                        pram.productIds = pids
                    }

                    if (destId != 0) {
                        pram.destIds = destids
                    }
                    pram.membershipId = membershipId
                    intent.putExtra("pram", pram)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {
                // No time range: the current state's pair is set to null, while product, member
                // and destination are handled as in the branch above.
                val intent = Intent()
                pram.state = state
                when {
                    state == "1" -> {
                        pram.orderDatetimeStart = null
                        pram.orderDatetimeEnd = null
                    }
                    state == "2" -> {
                        pram.puDatetimeStart = null
                        pram.puDatetimeEnd = null
                    }
                    state == "3" -> {
                        pram.daDatetimeStart = null
                        pram.daDatetimeEnd = null
                    }
                }
                val pids = arrayOf<Int?>(productId)
                val destids = arrayOf<Int?>(destId)

                if (productId != 0) {
                    pram.productIds = pids
                }

                if (destId != 0) {
                    pram.destIds = destids
                }
                pram.membershipId = membershipId
                intent.putExtra("pram", pram)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        when {
            // Replays the incoming filter. For state "1" the tab is selected even without times;
            // for "2" and "3" the tab and state change only when a start time is present.
            pram.state == "1" -> {
                if (pram.orderDatetimeStart != null) {
                    // Passing the stored millisecond Long to SimpleDateFormat.format works because
                    // it formats a Number as epoch milliseconds. The end value is expected to be
                    // set whenever the start is.
                    tvTimeStart.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pram.orderDatetimeStart)
                    tvTimeEnd.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pram.orderDatetimeEnd)
                }
                selectTab(0)
            }
            pram.state == "2" -> {
                if (pram.puDatetimeStart != null) {
                    tvTimeStart.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pram.puDatetimeStart)
                    tvTimeEnd.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pram.puDatetimeEnd)

                    state = "2"
                    selectTab(1)
                }
            }
            pram.state == "3" -> {
                if (pram.daDatetimeStart != null) {
                    tvTimeStart.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pram.daDatetimeStart)
                    tvTimeEnd.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pram.daDatetimeEnd)
                    state = "3"
                    selectTab(2)
                }
            }
        }
        // Only the names are shown again. productId and destId stay 0 and membershipId stays null,
        // so confirming keeps the caller's productIds and destIds but clears membershipId.
        tvProduct.text = pram.productCode
        tvVip.text = pram.membershipName
        tvDest.text = pram.destName
    }

    /**
     * Each child screen returns its picked object as a Serializable under "data". Its display text
     * goes to the view and to pram, and its id goes to the field that confirm copies into pram.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            val result = bundle?.getSerializable("data") as BnProduct
            tvProduct.text = result.productCode
            pram.productCode = result.productCode
            productId = result.id
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            val result = bundle?.getSerializable("data") as BnVip
            tvVip.text = result.membershipName
            pram.membershipName = result.membershipName
            membershipId = result.id
        }
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            val result = bundle?.getSerializable("data") as BnDest
            tvDest.text = result.destName
            pram.destName = result.destName
            destId = result.id
        }
    }

    // Highlights the tab for the chosen time kind (create / re / out)
    fun selectTab(position: Int) {
        // Every tab is first reset to black with its underline hidden, so exactly one tab is
        // highlighted after each call.
        tvCreateTime.setTextColor(resources.getColor(R.color.black))
        tvReTime.setTextColor(resources.getColor(R.color.black))
        tvOutTime.setTextColor(resources.getColor(R.color.black))
        line1.visibility = View.INVISIBLE
        line2.visibility = View.INVISIBLE
        line3.visibility = View.INVISIBLE
        // A position outside 0..2 leaves all three tabs unhighlighted.
        when (position) {
            0 -> {
                tvCreateTime.setTextColor(resources.getColor(R.color.red))
                line1.visibility = View.VISIBLE
            }
            1 -> {
                tvReTime.setTextColor(resources.getColor(R.color.red))
                line2.visibility = View.VISIBLE
            }
            2 -> {
                tvOutTime.setTextColor(resources.getColor(R.color.red))
                line3.visibility = View.VISIBLE
            }
        }
    }
}
