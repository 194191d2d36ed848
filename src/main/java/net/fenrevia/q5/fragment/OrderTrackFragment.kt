/*
 * Shows the tracking view of one order inside OrderDetailActivity and shares that activity's
 * OrderDetailViewModel2. A caller passes the order to loadOrder, which asks the view model for the
 * status-name list and the order's track. The LiveData observers registered in initData then fill
 * the header texts, the status image, five progress icons, the list of track entries and a
 * one-line summary. The summary needs both the track and the status names, so whichever observer
 * fires second renders it, checking trackList or statusList for the other's data. The copy button
 * turns the latest track into plain text on the clipboard.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import java.text.SimpleDateFormat
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.OrderDetailActivity
import net.fenrevia.q5.adapter.AdapterOrderTrack
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnOrderDetailStatus
import net.fenrevia.q5.model.resp.BnOrderDetailTrack
import net.fenrevia.q5.model.resp.BnOrderDetailTrackBean
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.q5.viewmodel.OrderDetailViewModel2

class OrderTrackFragment : ViewModelFragment<OrderDetailViewModel2>(){

    /**
     * Backing list handed to trackAdapter. It is refilled in place on each track update, and the
     * item listener reads it to find the id for a clicked position.
     */
    private val trackList = ArrayList<BnOrderDetailTrackBean>()
    private lateinit var trackAdapter: AdapterOrderTrack

    /**
     * Set to true only in initData, when the cached permission list holds the code checked there.
     * Its value is copied onto every track entry's hasChange flag.
     */
    var canSign = false

    /**
     * Status code and name pairs used by statusName. It stays empty until the statusList observer
     * fires, and while it is empty the track observer skips the summary lines.
     */
    private val statusList = ArrayList<BnOrderDetailStatus>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_track
    }

    override fun initViews() {
        // Scoped to the host activity rather than this fragment, so the activity and this fragment
        // use the same view model instance. The cast fails if any other activity hosts the
        // fragment.
        viewModel = ViewModelProviders.of(activity as OrderDetailActivity).get(OrderDetailViewModel2::class.java)

    }

    /**
     * Runs the permission check, builds the adapter and registers three observers tied to the view
     * lifecycle, so updates stop once the view is destroyed.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()

        // Holding this permission marks every track entry as changeable
        val listSimple = JSON.parseArray(CacheManager.getInstance().getString("user_permission"), String::class.java)
        if (listSimple.isNotEmpty()) {
            for (p in listSimple) {
                if (p == "MMSWEB-ORD-001-083") {
                    canSign = true
                }
            }
        }

        trackAdapter = AdapterOrderTrack(trackList, object : ItemActionListener{

            override fun onItemAction(type: String, position: Int) {
                // Type "1" only shows a toast. Type "2" shows a loading dialog and asks the view
                // model to run checkOnlyCompany for the clicked entry's id. Any other type does
                // nothing.
                if (type == "1") {
                    ViewUtils.showToast("仅内部可见")
                }
                if (type == "2") {
                    showLoading("正在加载...")
                    viewModel.checkOnlyCompany(trackList[position].id)
                }
            }

        })

        requireView().findViewById<RecyclerView>(R.id.rvSignLog)
            .setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = trackAdapter

        // This is the only place in this file that hides the loading dialog opened by the item
        // listener.
        viewModel.orderErrorMsg.observe(viewLifecycleOwner, object : Observer<String>{

            override fun onChanged(msg: String) {
                hideLoading()
                ViewUtils.showToast(msg)
            }

        })

        viewModel.orderTrack.observe(viewLifecycleOwner, object : Observer<BnOrderDetailTrack>{
            override fun onChanged(op: BnOrderDetailTrack) {

                setStatusImage(op.lastPodStatusCode)
                setStateIcons(op.orderState)

                requireView().findViewById<TextView>(R.id.tvJobno).text = op.jobno
                requireView().findViewById<TextView>(R.id.tvCan).text = op.referenceno
                requireView().findViewById<TextView>(R.id.tvTransNo).text = op.refno

                // The list is cleared and refilled as the same object the adapter was built with,
                // and the adapter is then told the whole data set changed.
                trackList.clear()
                trackList.addAll(op.podList)

                // Uses canSign as computed in initData, so every entry in this update gets the
                // same value.
                for (x in trackList) {
                    x.hasChange = canSign
                }

                trackAdapter.notifyDataSetChanged()

                // Without status names the summary would show blank labels, so it waits. The
                // statusList observer renders it later from track.
                if (statusList.isNotEmpty()) {
                    // For "OK" the summary shows the days from daDatetime to lastPodDatetime. For
                    // any other code it shows the status name and the days from lastPodDatetime to
                    // now.
                    if (op.lastPodStatusCode == "OK") {
                        requireView().findViewById<TextView>(R.id.tvPcsJin).text = activity.getString(R.string.order_date) + "【" +
                                daysBetween(op.daDatetime, op.lastPodDatetime) + "】"
                    } else {
                        requireView().findViewById<TextView>(R.id.tvPcsJin).text = " " + statusName(op.lastPodStatusCode) + "(" + daysSince(op.lastPodDatetime) + ")"
                    }
                    requireView().findViewById<TextView>(R.id.tvStatusDate).text = statusName(op.lastPodStatusCode) + " 更新时间 ：" +
                            SimpleDateFormat("yyyy-MM-dd").format(op.lastPodDatetime)
                }

                // The click handler is replaced on every update, so the copy always uses this op.
                ViewUtils.setOnClick(requireView().findViewById<TextView>(R.id.btCopy), object : Callback{
                    override fun call() {
                        copyTrackInfo(op)
                    }
                    })

                // Assigned last so the statusList observer can rebuild the summary when the names
                // arrive after the track.
                track = op
            }
        })

        viewModel.statusList.observe(viewLifecycleOwner, object : Observer<List<BnOrderDetailStatus>>{

            override fun onChanged(op: List<BnOrderDetailStatus>) {
                statusList.clear()
                statusList.addAll(op)

                // A non-empty trackList stands for "a track has arrived". If the track has an
                // empty podList, the summary waits for the next track update.
                if (trackList.isNotEmpty()) {
                    if (track.lastPodStatusCode == "OK") {
                        requireView().findViewById<TextView>(R.id.tvPcsJin).text = activity.getString(R.string.order_date) + "【" +
                                daysBetween(track.daDatetime, track.lastPodDatetime) + "】"
                    } else {
                        requireView().findViewById<TextView>(R.id.tvPcsJin).text = " " + statusName(track.lastPodStatusCode) + "(" + daysSince(track.lastPodDatetime) + ")"
                    }
                    requireView().findViewById<TextView>(R.id.tvStatusDate).text = statusName(track.lastPodStatusCode) + " 更新时间 ：" +
                            SimpleDateFormat("yyyy-MM-dd").format(track.lastPodDatetime)
                }
            }

        })
    }

    /**
     * Adds one line for each non-empty number field, then the current summary text, an optional
     * destination line and one line per track entry. The result goes on the clipboard as plain
     * text.
     */
    fun copyTrackInfo(track: BnOrderDetailTrack) {
        var copyInfo = ""
        if (track.jobno != "") {
            copyInfo += "运单：" + track.jobno + "\n"
        }
        if (track.referenceno != "") {
            copyInfo += "参考：" + track.referenceno + "\n"
        }
        if (track.refno != "") {
            copyInfo += "转单：" + track.refno + "\n"
        }
        copyInfo += "最新状态："
        // Reads the summary as displayed, so it holds whatever the observers last rendered. trim
        // drops the leading space that the non-OK branch adds.
        copyInfo += requireView().findViewById<TextView>(R.id.tvPcsJin).text.toString().trim() + "\n"
        // Written when either part is non-empty, so a missing half leaves one side of the slash
        // blank. For example, an empty name with code "X" gives "目的地：/X".
        if (track.destName != "" || track.destCode != "") {
            copyInfo += "目的地：" + track.destName + "/"  + track.destCode + "\n"
        }

        var list = ""
        for (l in track.podList) {
            // Each entry is formatted to minute precision, in podList order.
            list += SimpleDateFormat("yyyy-MM-dd HH:mm").format(l.podDatetime) + " " + l.podStatName + " " + l.podStatusRemark + "\n"
        }

        copyInfo += list

        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val clipData = ClipData.newPlainText("simple text", copyInfo)

        clipboardManager.setPrimaryClip(clipData)

        ViewUtils.showToast("已复制到剪贴板")
    }

    /**
     * Scans statusList from start to end. If a code appears more than once the last match wins,
     * and an unknown code or an empty list gives "".
     */
    fun statusName(status: String) : String {
        var sName = ""
        for (m in statusList) {
            if (m.podStatusCode == status) {
                sName = m.podStatusName
            }
        }
        return sName
    }

    /**
     * Uses the device clock, so the result grows over time even when the track is unchanged.
     */
    fun daysSince(timestamp: Any) : String {
        return daysBetween(timestamp, System.currentTimeMillis())
    }

    var track = BnOrderDetailTrack()

    /**
     * Accepts any value whose toString() parses as a Long of epoch milliseconds; anything else
     * throws NumberFormatException. Both values are cut to whole seconds, subtracted and divided
     * by 86,400, and the remainder is dropped. Example: 0 and 172,800,000 give 172,800 s, which is
     * 2 days and returns "2 天". 0 and 86,399,000 give 0 days and return the under-one-day text, as
     * does any negative difference.
     */
    fun daysBetween(timestamp: Any, timestamp2: Any) : String {
        // Milliseconds per day, 86,400,000, which still fits in an Int. It is divided by 1000
        // below to get seconds per day.
        val nd = 1000 * 24 * 60 * 60

        val diff = (timestamp2.toString().toLong() / 1000) - (timestamp.toString().toLong() / 1000)
        val day = diff / (nd / 1000)

        return if (day.toInt() < 1) {
            "不足1天"
        } else {
            day.toInt().toString() + " 天"
        }
    }

    /**
     * Holds the last order passed to loadOrder. Only its id is used here.
     */
    var orderResp = BnOrderRespBean()
    /**
     * Must run after initViews has set viewModel. The results come back through the observers
     * registered in initData.
     */
    fun loadOrder(bn: BnOrderRespBean) {
        orderResp = bn
        viewModel.loadStatusList()
        viewModel.loadOrderTrack(orderResp.id)
    }

    /**
     * Picks the header image from the last track status code. Several codes share the noship
     * image, and any code not listed falls back to ic_new.
     */
    fun setStatusImage(status: String) {
        when (status) {
            "PR" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_pr))
            }
            "QX" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_noship))
            }
            "DA" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_da))
            }
            "OK" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_ok))
            }
            "PU" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_pu))
            }
            "RT", "EFS", "ELS", "EOG", "EOJ", "EOT", "EXH" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_noship))
            }
            "XD" -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_msg_xd))
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.imgLogo).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_new))
            }
        }
    }

    /**
     * Sets the five step icons for the order state, and later states turn more links solid. Only
     * OKED turns step 5 green, and DAED matches OKED except that step 5 stays red. Any other state
     * leaves the icons as they were.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setStateIcons(orderStatus: String) {
        when (orderStatus) {
            "TOPR" -> {
                requireView().findViewById<ImageView>(R.id.imState1).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_green))
                requireView().findViewById<ImageView>(R.id.imState2).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1_yellow))
                requireView().findViewById<ImageView>(R.id.imState3).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1_yellow))
                requireView().findViewById<ImageView>(R.id.imState4).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1_yellow))
                requireView().findViewById<ImageView>(R.id.imState5).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_async_red))
            }
            "TOPU" -> {
                requireView().findViewById<ImageView>(R.id.imState1).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_green))
                requireView().findViewById<ImageView>(R.id.imState2).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState3).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1_yellow))
                requireView().findViewById<ImageView>(R.id.imState4).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1_yellow))
                requireView().findViewById<ImageView>(R.id.imState5).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_async_red))
            }
            "PUED" -> {
                requireView().findViewById<ImageView>(R.id.imState1).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_green))
                requireView().findViewById<ImageView>(R.id.imState2).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState3).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState4).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1_yellow))
                requireView().findViewById<ImageView>(R.id.imState5).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_async_red))
            }
            "OKED" -> {
                requireView().findViewById<ImageView>(R.id.imState1).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_green))
                requireView().findViewById<ImageView>(R.id.imState2).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState3).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState4).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState5).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_async_green))
            }
            "DAED" -> {
                requireView().findViewById<ImageView>(R.id.imState1).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_green))
                requireView().findViewById<ImageView>(R.id.imState2).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState3).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState4).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_link1))
                requireView().findViewById<ImageView>(R.id.imState5).setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.ic_state_async_red))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
