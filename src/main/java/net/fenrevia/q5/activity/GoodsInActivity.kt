/*
 * Runs a goods-in scanning screen. A bill number arrives from a scan broadcast, the camera scan
 * screen or typing. The operator fills weight and/or dimensions according to the chosen input
 * mode, and the submit button validates these and sends them through
 * PuVolumeViewModel.submitPuVolume. Results arrive on puResult or errorMessage; their observers
 * hide the loading dialog, play sounds, put each result at the top of the records list that
 * AdapterGoodsRe shows and recompute the totals. The handlers share inputMode, pcsMode and
 * voiceEnabled. adapterSign must exist before the first switchTab call, because that call notifies
 * it.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.libroot.ui.view.ViewFloatingDragButton
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterGoodsRe
import net.fenrevia.q5.model.resp.BnGoodsInBean
import net.fenrevia.q5.viewmodel.PuVolumeViewModel
import net.fenrevia.scanninglibrary.SoundPlayer

/**
 * [GoodsInActivity] 入货扫码.
 */
@Route(path = "/zmrj/GoodsInActivity")
class GoodsInActivity : ViewModelActivity<PuVolumeViewModel>() {

    /**
     * Request code passed to the scan screen by the imScan handler; onActivityResult reads the
     * returned extras only when the incoming requestCode equals this value.
     */
    private val requestCodeScan = 1012

    // 0: 重量和体积, 1: 只有重量, 2: 只有体积, 3: 无
    private var inputMode = 0
    /**
     * True while the PCS tab is active and false on the PS tab. switchTab sets it, the submit
     * handler turns it into scanType "PCS" or "TICKET", and each incoming result stores it in
     * tabPos.
     */
    private var pcsMode = true
    /**
     * Result list, newest first. The adapter is handed this list, so every add or clear here is
     * followed by notifyDataSetChanged to keep the list view in step.
     */
    private val records = ArrayList<BnGoodsInBean>()
    /**
     * lateinit: assigned in bindViewModel before switchTab(0) runs. switchTab uses it, so calling
     * switchTab earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapterSign: AdapterGoodsRe
    /**
     * Mirrors the ckVoice checkbox. It starts true, so sounds play until the box reports an
     * unchecked state.
     */
    private var voiceEnabled = true
    /**
     * Set true in onResume and false in onPause. The scan hub observer drops every code while this
     * is false, so scans made while the screen is paused are not written into it.
     */
    var resumed: Boolean = false // 页面是否启动
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_in
    }

    /**
     * Besides setting the title, this assigns viewModel. bindViewModel then observes viewModel, so
     * this assignment has to have happened by then.
     */
    override fun initTitle(titleTextView: TextView?) {
        ARouter.getInstance().inject(this)
        titleTextView?.text = getString(R.string.goods_in_title)
        viewModel = ViewModelProviders.of(this).get(PuVolumeViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        // The soft keyboard is suppressed on all five input fields, so scanner and keypad input go
        // in without the on-screen keyboard covering the form. The floating button below toggles
        // it back on.
        ViewUtils.disableSoftInput(findViewById(R.id.etScanBill))
        ViewUtils.disableSoftInput(findViewById(R.id.etWeig))
        ViewUtils.disableSoftInput(findViewById(R.id.etLong))
        ViewUtils.disableSoftInput(findViewById(R.id.etWidth))
        ViewUtils.disableSoftInput(findViewById(R.id.etHeight))
        findViewById<ViewFloatingDragButton>(R.id.btGootKeyboad).setOnClickListener(object :
            View.OnClickListener {
            // Toggle: if soft input is on, hide the keyboard and disable soft input. Otherwise
            // enable it and show the keyboard for whichever of the five fields has focus. If none
            // of them has focus, soft input is enabled but no keyboard is shown.
            override fun onClick(v: View?) {
                if (ViewUtils.isSoftInputEnabled(this@GoodsInActivity)) {
                    ViewUtils.setSystemKeyboardShown(this@GoodsInActivity, false)
                    ViewUtils.setSoftInputEnabled(this@GoodsInActivity, false)
                } else {
                    ViewUtils.setSoftInputEnabled(this@GoodsInActivity, true)
                    if (findViewById<ViewClearEditText>(R.id.etScanBill).isFocused) {
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etScanBill))
                    } else if (findViewById<ViewClearEditText>(R.id.etWeig).isFocused) {
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etWeig))
                    } else if (findViewById<ViewClearEditText>(R.id.etLong).isFocused) {
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etLong))
                    } else if (findViewById<ViewClearEditText>(R.id.etWidth).isFocused) {
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etWidth))
                    } else if (findViewById<ViewClearEditText>(R.id.etHeight).isFocused) {
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etHeight))
                    }
                }
            }
        })
        // Initial focus goes to the bill field, so the first scan lands there.
        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
        // Both totals start at zero; the puResult observer rewrites them after each result.
        findViewById<TextView>(R.id.tvTotalPs).text =
            String.format(getString(R.string.in_storage_total1), "0")
        findViewById<TextView>(R.id.tvTotalPcs).text =
            String.format(getString(R.string.in_storage_total2), "0")
        // Tab taps call switchTab, which also wipes the records list and the totals.
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyPcs), object : Callback {
            override fun call() {
                switchTab(0)
            }
        })
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyPs), object : Callback {
            override fun call() {
                switchTab(1)
            }
        })
        findViewById<ViewClearEditText>(R.id.etScanBill).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p: Editable?) {
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            // Swaps the dashed background of lyBt depending on whether the bill text is blank
            // after trimming. For example, "  " counts as blank and gets the grey background.
            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                if (findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim() == "") {
                    findViewById<LinearLayout>(R.id.lyBt).background =
                        getDrawable(R.drawable.shape_dash_2_dadada_bg)
                } else {
                    findViewById<LinearLayout>(R.id.lyBt).background =
                        getDrawable(R.drawable.shape_dash_2ce863_e9f8eb_bg)
                }
            }
        })
        // Opens the camera scan screen for a result; the code comes back through onActivityResult.
        ViewUtils.setOnClick(
            findViewById<ImageButton>(R.id.imScan),
            object : Callback {
                override fun call() {
                    ARouter
                        .getInstance()
                        .build("/root/ScanActivity")
                        .navigation(this@GoodsInActivity, requestCodeScan)
                }
            }
        )
        // Submit handler. Checks run in order and stop at the first failure, which focuses the
        // offending field and shows a toast. The bill is checked first. Then ra1 requires weight,
        // length, width and height; ra2 requires weight only; ra3 requires length, width and
        // height; ra4 requires nothing beyond the bill. A field fails if it is blank or if it
        // parses to zero, so "0.00" is rejected.
        ViewUtils.setOnClick(
            findViewById<TextView>(R.id.bt_1),
            object : Callback {
                override fun call() {
                    if (findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim() == "") {
                        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
                        ViewUtils.showToast(getString(R.string.input_bill_pcs))
                        return
                    }
                    // The radio buttons decide which fields are required here, while
                    // checkInputType below is taken from inputMode. The radio listeners set
                    // inputMode each time a button becomes checked.
                    if (findViewById<RadioButton>(R.id.ra1).isChecked) {
                        if (findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                            ViewUtils.showToast(getString(R.string.input_weight))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim().toDouble() == 0.toDouble()) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                            ViewUtils.showToast(getString(R.string.input_weight))
                            return
                        }
                        if (findViewById<ViewClearEditText>(R.id.etLong).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                            ViewUtils.showToast(getString(R.string.input_length))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etLong).text.toString().trim()
                                .toDouble() == 0.toDouble()
                        ) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                            ViewUtils.showToast(getString(R.string.input_length))
                            return
                        }

                        if (findViewById<ViewClearEditText>(R.id.etWidth).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWidth))
                            ViewUtils.showToast(getString(R.string.input_width))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etWidth).text.toString().trim()
                                .toDouble() == 0.toDouble()
                        ) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWidth))
                            ViewUtils.showToast(getString(R.string.input_width))
                            return
                        }

                        if (findViewById<ViewClearEditText>(R.id.etHeight).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etHeight))
                            ViewUtils.showToast(getString(R.string.input_height))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etHeight).text.toString().trim()
                                .toDouble() == 0.toDouble()
                        ) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etHeight))
                            ViewUtils.showToast(getString(R.string.input_height))
                            return
                        }
                    }

                    if (findViewById<RadioButton>(R.id.ra2).isChecked) {
                        if (findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                            ViewUtils.showToast(getString(R.string.input_weight))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim().toDouble() == 0.toDouble()) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                            ViewUtils.showToast(getString(R.string.input_weight))
                            return
                        }

                    }

                    if (findViewById<RadioButton>(R.id.ra3).isChecked) {
                        if (findViewById<ViewClearEditText>(R.id.etLong).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                            ViewUtils.showToast(getString(R.string.input_length))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etLong).text.toString().trim()
                                .toDouble() == 0.toDouble()
                        ) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                            ViewUtils.showToast(getString(R.string.input_length))
                            return
                        }

                        if (findViewById<ViewClearEditText>(R.id.etWidth).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWidth))
                            ViewUtils.showToast(getString(R.string.input_width))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etWidth).text.toString().trim()
                                .toDouble() == 0.toDouble()
                        ) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWidth))
                            ViewUtils.showToast(getString(R.string.input_width))
                            return
                        }

                        if (findViewById<ViewClearEditText>(R.id.etHeight).text.toString().trim() == "") {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etHeight))
                            ViewUtils.showToast(getString(R.string.input_height))
                            return
                        } else if (findViewById<ViewClearEditText>(R.id.etHeight).text.toString().trim()
                                .toDouble() == 0.toDouble()
                        ) {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etHeight))
                            ViewUtils.showToast(getString(R.string.input_height))
                            return
                        }
                    }

                    // The bill is trimmed, so surrounding spaces are never sent.
                    val billNo: String =
                        findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()

                    // Maps inputMode to the code sent as checkInputType: 0 gives "WEIG", 1 gives
                    // "ONLY_ACTUAL", 2 gives "ONLY_VOLCBM" and 3 gives "UN_ACTUAL". Any other
                    // value sends an empty string.
                    val checkInputType: String = when (inputMode) {
                        0 -> {
                            "WEIG"
                        }
                        1 -> {
                            "ONLY_ACTUAL"
                        }
                        2 -> {
                            "ONLY_VOLCBM"
                        }
                        3 -> {
                            "UN_ACTUAL"
                        }
                        else -> {
                            ""
                        }
                    }
                    val scanType: String = if (pcsMode) "PCS" else "TICKET"
                    // The loading dialog shown here is hidden by whichever of the puResult or
                    // errorMessage observers fires next.
                    showLoading(getString(R.string.submitting))

                    // Each measurement falls back to 0.0 when its text does not parse, which
                    // covers blank and cleared fields. For example, in mode 1 with weight "12.5",
                    // the call sends 12.5 for weight and 0.0 for all three dimensions.
                    var actualWeightKgs: Double = 0.toDouble()
                    try {
                        actualWeightKgs =
                            findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim()
                                .toDouble()
                    } catch (ex: Exception) {
                    }

                    var actualLengthCms: Double = 0.toDouble()
                    try {
                        actualLengthCms =
                            findViewById<ViewClearEditText>(R.id.etLong).text.toString().trim()
                                .toDouble()
                    } catch (ex: Exception) {
                    }

                    var actualWidthCms: Double = 0.toDouble()
                    try {
                        actualWidthCms =
                            findViewById<ViewClearEditText>(R.id.etWidth).text.toString().trim()
                                .toDouble()
                    } catch (ex: Exception) {
                    }

                    var actualHeightCms: Double = 0.toDouble()
                    try {
                        actualHeightCms =
                            findViewById<ViewClearEditText>(R.id.etHeight).text.toString().trim()
                                .toDouble()
                    } catch (ex: Exception) {
                    }
                    // Arguments go in a fixed order: bill, weight in kg, then length, width and
                    // height in cm, then input type and scan type.
                    viewModel.submitPuVolume(
                        billNo,
                        actualWeightKgs,
                        actualLengthCms,
                        actualWidthCms,
                        actualHeightCms,
                        checkInputType,
                        scanType
                    )
                }
            }
        )
        // voiceEnabled gates the sounds played in the observers below.
        findViewById<CheckBox>(R.id.ckVoice).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                voiceEnabled = p1
            }
        })
        // Each of the four radio listeners acts only when its button becomes checked (p1 true). It
        // resets the fields for its mode through updateEditableFields, then stores the mode. The
        // unchecked event from the previously selected button is ignored. updateEditableFields
        // does not read inputMode, so the order of these two lines has no effect.
        findViewById<RadioButton>(R.id.ra1).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    updateEditableFields(0)
                    inputMode = 0
                }
            }
        })
        findViewById<RadioButton>(R.id.ra2).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    updateEditableFields(1)
                    inputMode = 1
                }
            }
        })
        findViewById<RadioButton>(R.id.ra3).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    updateEditableFields(2)
                    inputMode = 2
                }
            }
        })
        findViewById<RadioButton>(R.id.ra4).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    updateEditableFields(3)
                    inputMode = 3
                }
            }
        })
        // The adapter is handed records itself; every later change to the list is followed by
        // notifyDataSetChanged.
        adapterSign = AdapterGoodsRe(records)
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        // Opens on the PCS tab. This also clears records and sets pcsMode to true, and it relies
        // on adapterSign having been assigned just above.
        switchTab(0)

        // Fires once per result delivered by the view model after submitPuVolume.
        viewModel.puResult.observe(this, object : Observer<BnGoodsInBean> {
            override fun onChanged(bean: BnGoodsInBean) {
                hideLoading()
                // Stamps the result with the tab it was submitted under (true for PCS) before it
                // joins the list.
                bean.tabPos = pcsMode
                // Inserting at index 0 keeps the newest result on top.
                records.add(0, bean)
                adapterSign.notifyDataSetChanged()
                // The sound and the bill-field reset both sit inside this voice check. When
                // exceptionMsg is empty, the bill is cleared for the next scan. When exceptionMsg
                // is not empty, the bill is selected so the next scan overwrites it. With voice
                // off, neither step happens and the bill text stays as it was.
                if (voiceEnabled){
                    if (bean.exceptionMsg == "") {
                        net.fenrevia.scanninglibrary.SoundPlayer.playScanOk()
                        findViewById<ViewClearEditText>(R.id.etScanBill).setText("")
                        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
                    } else {
                        findViewById<ViewClearEditText>(R.id.etScanBill).selectAll()
                        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
                        net.fenrevia.scanninglibrary.SoundPlayer.playError()
                    }
                }
                // The measurement fields are cleared after every result, whether or not it carried
                // an exception message.
                findViewById<ViewClearEditText>(R.id.etWeig).setText("")
                findViewById<ViewClearEditText>(R.id.etLong).setText("")
                findViewById<ViewClearEditText>(R.id.etWidth).setText("")
                findViewById<ViewClearEditText>(R.id.etHeight).setText("")
                // Totals are recomputed from the whole list each time, counting only entries whose
                // exceptionMsg is empty. For three records where two have empty messages with pcs
                // 2 and 5, totalPs is 2 and totalPcs is 7.
                var totalPs = 0
                var totalPcs = 0

                for (bn in records) {
                    if (bn.exceptionMsg == "") {
                        totalPs += 1
                        totalPcs += bn.pcs
                    }
                }
                findViewById<TextView>(R.id.tvTotalPs).text =
                    String.format(getString(R.string.in_storage_total1), totalPs.toString())
                findViewById<TextView>(R.id.tvTotalPcs).text =
                    String.format(getString(R.string.in_storage_total2), totalPcs.toString())
                // Re-applies the current mode. This clears the fields again, restores their
                // enabled states and, for modes 0 to 2, moves focus back to the bill field.
                updateEditableFields(inputMode)
            }
        })
        // Failure path: hide loading, play the error sound if voice is on, select the bill text so
        // the next scan replaces it, and show the message as a toast. Unlike the result path, the
        // bill selection here does not depend on voiceEnabled.
        viewModel.errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(s: String) {
                hideLoading()
                if (voiceEnabled)
                    net.fenrevia.scanninglibrary.SoundPlayer.playError()
                findViewById<ViewClearEditText>(R.id.etScanBill).selectAll()
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
                ViewUtils.showToast(s)
            }
        })

        // Runs before the observers can call playScanOk or playError.
        SoundPlayer.init(this)
        // Codes from the shared scan hub are used only while resumed and only when the bill field
        // has focus. Line breaks are stripped, an empty result is dropped, and only the part
        // before the first comma is kept: "A123,7\r\n" becomes "A123". Focus then moves to the
        // first field the mode needs; mode 3 keeps it on the bill field.
        AppContext.ScanEventHub.getInstance().observe(this, Observer {
            if (resumed) {
                var result: String = it
                result = result.replace("\n", "").replace("\r", "")
                if (result == "") {
                    return@Observer
                }
                if (result.contains(",")) {
                    result = result.split(",")[0]
                }
                if (findViewById<ViewClearEditText>(R.id.etScanBill).isFocused) {
                    findViewById<ViewClearEditText>(R.id.etScanBill).setText(result.replace("\r", ""))
                    findViewById<ViewClearEditText>(R.id.etScanBill).setSelection(
                        findViewById<ViewClearEditText>(R.id.etScanBill).length()
                    )
                    when (inputMode) {
                        0 -> {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                        }
                        1 -> {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                        }
                        2 -> {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                        }
                        3 -> {
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
                        }
                    }
                }
            }
        })

        // 设置输入过滤器，确保只接受两位小数
        findViewById<ViewClearEditText>(R.id.etWeig).filters = arrayOf(DecimalInputFilter(2))
        // Each field gets its own filter instance. Assigning filters replaces whatever filter
        // array the field had before.
        findViewById<ViewClearEditText>(R.id.etLong).filters = arrayOf(DecimalInputFilter(2))
        findViewById<ViewClearEditText>(R.id.etWidth).filters = arrayOf(DecimalInputFilter(2))
        findViewById<ViewClearEditText>(R.id.etHeight).filters = arrayOf(DecimalInputFilter(2))

        // Only the bill, weight, length and width fields get editor action listeners; the height
        // field has none.
        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(scanBillActionListener)
        // 设置重量输入框的 EditorActionListener
        findViewById<ViewClearEditText>(R.id.etWeig).setOnEditorActionListener(weightActionListener)
        // 设置长度输入框的 EditorActionListener
        findViewById<ViewClearEditText>(R.id.etLong).setOnEditorActionListener(lengthActionListener)
        // 设置宽度输入框的 EditorActionListener
        findViewById<ViewClearEditText>(R.id.etWidth).setOnEditorActionListener(widthActionListener)
    }

    // 监听提单输入框的 EditorActionListener
    private val scanBillActionListener = object : TextView.OnEditorActionListener {
        // On the keyboard's search action, focus moves to the first required field for the checked
        // radio: weight for ra1 and ra2, length for ra3, and no change for ra4. Returns true to
        // consume the search action, and false for every other action so default handling applies.
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (findViewById<RadioButton>(R.id.ra1).isChecked()) {
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                }
                if (findViewById<RadioButton>(R.id.ra2).isChecked()) {
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                }
                if (findViewById<RadioButton>(R.id.ra3).isChecked()) {
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                }
                if (findViewById<RadioButton>(R.id.ra4).isChecked()) {
                }
                return true
            }
            return false
        }
    }

    // 监听重量输入框的 EditorActionListener
    private val weightActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done on weight advances to length only under ra1; under ra2, focus stays on weight.
            // The done action is consumed either way.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (findViewById<RadioButton>(R.id.ra1).isChecked()) {
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
                }
                return true
            }
            return false
        }
    }

    // 监听长度输入框的 EditorActionListener
    private val lengthActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done on length advances to width only when ra3 is checked; under any other mode,
            // focus stays on length.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (findViewById<RadioButton>(R.id.ra3).isChecked()) {
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWidth))
                }
                return true
            }
            return false
        }
    }

    // 监听宽度输入框的 EditorActionListener
    private val widthActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done on width advances to height only under ra3. This completes the chain bill,
            // length, width, height for that mode.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (findViewById<RadioButton>(R.id.ra3).isChecked()) {
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etHeight))
                }
                return true
            }
            return false
        }
    }

    /**
     * Catches Enter key-up while the bill field is focused and ra4 is not checked, moves focus the
     * same way as the search action, and consumes the event. Enter key-down, every other key, and
     * Enter with ra4 checked all go to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 检测是否是 Enter 键事件
        if (event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP &&
            findViewById<ViewClearEditText>(R.id.etScanBill).isFocused &&
            !findViewById<RadioButton>(R.id.ra4).isChecked()
        ) {
            if (findViewById<RadioButton>(R.id.ra1).isChecked()) {
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
            }
            if (findViewById<RadioButton>(R.id.ra2).isChecked()) {
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
            }
            if (findViewById<RadioButton>(R.id.ra3).isChecked()) {
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLong))
            }
            if (findViewById<RadioButton>(R.id.ra4).isChecked()) {
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 切换模式.
     *
     * @param tabPos 标签位置索引，0 为 PCS 标签，1 为 PS 标签
     */
    public fun switchTab(tabPos: Int) {
        // Resets both tabs to the unselected look first, then highlights the chosen one. Values
        // other than 0 and 1 leave both tabs unselected and keep records and pcsMode unchanged.
        findViewById<TextView>(R.id.tvPcs).setTextColor(resources.getColor(R.color.gray_cb))
        findViewById<TextView>(R.id.tvPs).setTextColor(resources.getColor(R.color.gray_cb))
        findViewById<View>(R.id.line1).visibility = View.INVISIBLE
        findViewById<View>(R.id.line2).visibility = View.INVISIBLE
        when (tabPos) {
            0 -> {
                findViewById<ViewClearEditText>(R.id.etScanBill).setHint(getString(R.string.input_bill_pcs))
                findViewById<TextView>(R.id.tvPcs).setTextColor(resources.getColor(R.color.gray_6d))
                findViewById<View>(R.id.line1).visibility = View.VISIBLE
                pcsMode = true

                findViewById<TextView>(R.id.tvTotalPs).visibility = View.GONE
                // Both branches discard the result list and zero the totals, even when the current
                // tab is tapped again, so results from one tab never mix with the other. The PCS
                // tab also hides both total lines.
                records.clear()
                adapterSign.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTotalPs).text =
                    String.format(getString(R.string.in_storage_total1), "0")
                findViewById<TextView>(R.id.tvTotalPcs).text =
                    String.format(getString(R.string.in_storage_total2), "0")
                findViewById<TextView>(R.id.tvTotalPcs).visibility = View.GONE
            }
            1 -> {
                findViewById<ViewClearEditText>(R.id.etScanBill).setHint(getString(R.string.input_bill_ticket))
                findViewById<TextView>(R.id.tvPs).setTextColor(resources.getColor(R.color.gray_6d))
                pcsMode = false
                findViewById<View>(R.id.line2).visibility = View.VISIBLE

                // The PS tab shows both total lines.
                findViewById<TextView>(R.id.tvTotalPs).visibility = View.VISIBLE
                records.clear()
                adapterSign.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTotalPs).text =
                    String.format(getString(R.string.in_storage_total1), "0")
                findViewById<TextView>(R.id.tvTotalPcs).text =
                    String.format(getString(R.string.in_storage_total2), "0")
                findViewById<TextView>(R.id.tvTotalPcs).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 根据单选按钮的选择更新输入框的启用状态和内容
     */
    fun updateEditableFields(selectedOption: Int) {
        // Mode 0 clears and enables all four fields. Mode 1 enables weight only and clears the
        // three dimensions but keeps the weight text. Mode 2 enables the dimensions and clears
        // weight but keeps the dimension text. Mode 3 clears and disables all four. Modes 0 to 2
        // return focus to the bill field; mode 3 leaves focus where it was. Any other value
        // changes nothing.
        when (selectedOption) {
            0 -> {
                findViewById<ViewClearEditText>(R.id.etWeig).setText("")
                findViewById<ViewClearEditText>(R.id.etLong).setText("")
                findViewById<ViewClearEditText>(R.id.etWidth).setText("")
                findViewById<ViewClearEditText>(R.id.etHeight).setText("")
                findViewById<ViewClearEditText>(R.id.etWeig).isEnabled = true
                findViewById<ViewClearEditText>(R.id.etLong).isEnabled = true
                findViewById<ViewClearEditText>(R.id.etWidth).isEnabled = true
                findViewById<ViewClearEditText>(R.id.etHeight).isEnabled = true
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
            }

            1 -> {
                findViewById<ViewClearEditText>(R.id.etLong).setText("")
                findViewById<ViewClearEditText>(R.id.etWidth).setText("")
                findViewById<ViewClearEditText>(R.id.etHeight).setText("")

                findViewById<ViewClearEditText>(R.id.etWeig).isEnabled = true
                findViewById<ViewClearEditText>(R.id.etLong).isEnabled = false
                findViewById<ViewClearEditText>(R.id.etWidth).isEnabled = false
                findViewById<ViewClearEditText>(R.id.etHeight).isEnabled = false
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
            }

            2 -> {
                findViewById<ViewClearEditText>(R.id.etWeig).setText("")
                findViewById<ViewClearEditText>(R.id.etWeig).isEnabled = false
                findViewById<ViewClearEditText>(R.id.etLong).isEnabled = true
                findViewById<ViewClearEditText>(R.id.etWidth).isEnabled = true
                findViewById<ViewClearEditText>(R.id.etHeight).isEnabled = true
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
            }

            3 -> {
                findViewById<ViewClearEditText>(R.id.etWeig).setText("")
                findViewById<ViewClearEditText>(R.id.etLong).setText("")
                findViewById<ViewClearEditText>(R.id.etWidth).setText("")
                findViewById<ViewClearEditText>(R.id.etHeight).setText("")
                findViewById<ViewClearEditText>(R.id.etWeig).isEnabled = false
                findViewById<ViewClearEditText>(R.id.etLong).isEnabled = false
                findViewById<ViewClearEditText>(R.id.etWidth).isEnabled = false
                findViewById<ViewClearEditText>(R.id.etHeight).isEnabled = false
            }
        }
    }

    /**
     * Stops the scan hub observer from writing into this screen while it is paused.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * Rejects any edit that would leave the text not matching digits, optionally followed by a
     * point and up to decimalPlaces digits. It splices source into dest at dstart..dend and tests
     * the result. With 2 places, typing "4" after "12.3" gives "12.34", which passes (null keeps
     * the edit); typing "5" after that gives "12.345", which returns "" and drops the typed text.
     * A leading point such as ".5" also fails. For deletions the source is already empty, so
     * returning "" lets them through.
     */
    class DecimalInputFilter(private val decimalPlaces: Int) : InputFilter {
        override fun filter(
            source: CharSequence?, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            val builder = StringBuilder(dest)
            builder.replace(dstart, dend, source?.subSequence(start, end).toString())

            val input = builder.toString()
            // The regex is rebuilt on every keystroke from decimalPlaces.
            return if (input.matches("^[0-9]+(\\.[0-9]{0,$decimalPlaces})?$".toRegex()))
                null
            else
                ""
        }
    }

    /**
     * Handles the camera scan result. It acts only for requestCodeScan, with extras present,
     * result_type 1 and a non-empty result_string. The bill field is filled and focus moves to
     * weight regardless of the current mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The decision rests on the extras rather than resultCode; when data or its extras are
            // null, nothing happens.
            requestCodeScan -> if (data?.extras != null) {
                if (data.extras!!.getInt("result_type") == 1) {
                    val result = data.extras!!.getString("result_string")
                    if (!TextUtils.isEmpty(result)) {
                        findViewById<ViewClearEditText>(R.id.etScanBill).setText(result)
                        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etWeig))
                    }
                }
            }
        }
    }

}
