/*
 * Runs a bag-packing scan screen: a bag number is looked up first, then waybill numbers,
 * optionally each paired with a reference number, are added to that open bag, and the bag is
 * finally closed with optional printing. Input comes from three edit fields through the IME search
 * action, the Enter key, camera results in onActivityResult, or the shared scan event hub. Every
 * path ends in submitBagScan or viewModel.validateRule. Replies return through LiveData observers
 * registered in bindViewModel, which update bagId, scanList and the count label. bagId is the
 * shared state that gates scanning and closing, and clearInputs resets it. Printer callbacks and
 * print errors reach the UI thread through messageHandler.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.gprinter.utils.b_2
import com.gprinter.utils.MembershipLevel
import com.gprinter.utils.d_2
import com.gprinter.utils.PrinterDevices
import kotlinx.android.synthetic.main.activity_bag.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.UtSp
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterBag
import net.fenrevia.q5.ble.BlueSearchActivity
import net.fenrevia.q5.ble.PrintCommandBuilder
import net.fenrevia.q5.ble.PrintExecutor
import net.fenrevia.q5.ble.PrintPage
import net.fenrevia.q5.ble.PrinterManager
import net.fenrevia.q5.dialog.CallListener
import net.fenrevia.q5.dialog.PrintModeDialog
import net.fenrevia.q5.model.resp.BnBagDetail
import net.fenrevia.q5.model.resp.BnBagScan
import net.fenrevia.q5.model.resp.BnDiaoyongResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.BagViewModel
import net.fenrevia.scanninglibrary.SoundPlayer
import java.io.File
import java.io.IOException

/**
 * 打包页
 */
@Route(path = "/zmrj/BagActivity")
class BagActivity : ViewModelActivity<BagViewModel>(), b_2 {

    /**
     * Assigned in bindViewModel. clearInputs and the scan observers call notifyDataSetChanged on
     * it, so they must not run before bindViewModel, or the lateinit access throws.
     */
    private lateinit var adapterSign: AdapterBag

    /**
     * Besides setting the title, this creates viewModel. Every observer, validateRule and query
     * call in this class reads that field.
     */
    override fun initTitle(textView: TextView?) {
        ARouter.getInstance().inject(this)
        textView?.setText(getString(R.string.bag_title))
        viewModel = ViewModelProviders.of(this).get(BagViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bag
    }

    /**
     * Filled in bindViewModel from the stored "simpletab" JSON. The rule panel uses goodsTypes and
     * customsTypes to turn the codes in bagDetail into display names by matching fieldNo.
     */
    var goodsTypes = ArrayList<BnSimpleTableBean>()
        private set
    var customsTypes = ArrayList<BnSimpleTableBean>()
        private set
    /**
     * Replaced whenever callTable emits. On a successful close its size picks the print path: 0
     * shows a toast, 1 prints with that entry, and more than 1 asks through PrintModeDialog.
     */
    var diaoyongResps = ArrayList<BnDiaoyongResp>()
        private set
    /**
     * Loaded from preferences under BlueSearchActivity.T_MAC_KEY. An empty value means no printer
     * has been chosen, and connectBluetoothPrinter refuses to connect in that case.
     */
    var bluetoothMac = ""
        private set
    var pageBitmaps = ArrayList<PrintPage>()
        private set
    /**
     * Replaced by each sortingRuleDetail result and reset to a fresh instance in clearInputs. The
     * rule panel reads it on every toggle.
     */
    var bagDetail = BnBagDetail()


    /**
     * An empty address only shows a toast. Otherwise the device config is built with this activity
     * passed to the builder and handed to PrinterManager.connect. printerConnected is changed only
     * by the overrides a, c and f further down.
     */
    private fun connectBluetoothPrinter(address: String) {
        if (address == "") {
            ViewUtils.showToast("没有选择打印机")
            return
        }
        val configObj: PrinterDevices = PrinterDevices.Build().
            u(this)
            .t(d_2.BLUETOOTH)
            .v(address)
            .s(MembershipLevel.TSC)
            .r(this)
            .build()
        PrinterManager.connect(configObj)
    }

    /**
     * Handles results from the camera scan screen started with the three request codes. Only
     * result_type 1 with a non-empty result_string is used. Missing extras end the method early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A bag number fills etScanBag and immediately looks up the bag.
        if (requestCode == bagScanRequest) {
            if (data == null || data.extras == null) {
                return
            }
            val bundle = data.extras
            if (bundle!!.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                if (!TextUtils.isEmpty(result)) {
                    etScanBag.setText(result)
                    submitBagScan()
                }
            }
        }
        // Mirrors the Enter-key handling for the waybill field. With ckTrans checked, focus moves
        // on to the reference field and nothing is validated yet. Otherwise "1" marks the value as
        // the first field, and the answer returns through ruleResultFirst.
        if (requestCode == noScanRequest) {
            if (data == null || data.extras == null) {
                return
            }
            val bundle = data.extras
            if (bundle!!.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                if (!TextUtils.isEmpty(result)) {
                    etScanNo.setText(result)
                    if (ckTrans.isChecked) {
                        ViewUtils.requestEditFocus(etScanTrans)
                        etScanTrans.selectAll()
                    } else{
                        viewModel.validateRule(etScanNo.text.toString().trim(), "1")

                    }

                }
            }
        }
        // The reference field is always validated as field "2", and the answer returns through
        // ruleResultSecond.
        if (requestCode == transScanRequest) {
            if (data == null || data.extras == null) {
                return
            }
            val bundle = data.extras
            if (bundle!!.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                if (!TextUtils.isEmpty(result)) {
                    etScanTrans.setText(result)
                    viewModel.validateRule(etScanTrans.text.toString().trim(), "2")
                }
            }
        }
    }

    /**
     * Closes the printer connection only if a port manager exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        //销毁实例
        if (PrinterManager.getPortManager() != null) {
            PrinterManager.close()
        }
    }

    /**
     * Same routing as dispatchKeyEvent for the waybill field. Returning true consumes the search
     * action, and any other action falls through to the default handling.
     */
    private val noEditorListener = TextView.OnEditorActionListener { v, i, keyEvent ->
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            if (ckTrans.isChecked) {
                ViewUtils.requestEditFocus(etScanTrans)
            } else {
                viewModel.validateRule(etScanNo.text.toString().trim(), "1")
            }
            true
        } else {
            false
        }
    }


    /**
     * The search action on the bag field starts the bag lookup.
     */
    private val bagEditorListener = TextView.OnEditorActionListener { v, i, keyEvent ->
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            submitBagScan()
            true
        } else {
            false
        }
    }

    /**
     * The search action on the reference field validates it as field "2".
     */
    private val transEditorListener = TextView.OnEditorActionListener { v, i, keyEvent ->
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            viewModel.validateRule(etScanTrans.text.toString().trim(), "2")
            true
        } else {
            false
        }
    }

    /**
     * Null means no open bag. It is set only by the bagByNo observer for a bag that is not closed
     * or cancelled. submitTrans and the close button refuse to act while it is null.
     */
    private var bagId: Long? = null
    /**
     * Shared with AdapterBag and kept newest-first. Entries with state "Y" are counted as bagged,
     * and "N" entries are failed scans kept only for display.
     */
    private val scanList = ArrayList<BnBagScan>()
    /**
     * Toggled by ckVoice. It gates every SoundPlayer call in the observers.
     */
    private var voiceEnabled = true
    /**
     * Set in onResume and cleared in onPause. The scan hub observer drops events while this is
     * false.
     */
    var resumed = false
        private set
    /**
     * Three distinct codes, so onActivityResult can tell which field a camera result belongs to.
     */
    private val bagScanRequest = 0x3F3
    private val noScanRequest = 0x3F4
    private val transScanRequest = 0x3F5
    var printerConnected = false
        private set
    /**
     * Flipped by each tap on lyRuleShow to show or hide the rule panel.
     */
    var ruleShown = false

    @SuppressLint("SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()
        // ckTrans is restored before its change listener is attached near the end of this method,
        // so restoring it does not move focus or write the preference back.
        ckTrans.isChecked = UtSp.self().getBoolean("BAG")
        if (ckTrans.isChecked) {
            lyEn.visibility=View.VISIBLE
        }else{
            lyEn.visibility=View.GONE
        }

        // Focusing the three scan fields does not raise the keyboard. btGootKeyboad switches soft
        // input on or off and shows it for whichever field holds focus.
        ViewUtils.disableSoftInput(etScanBag)
        ViewUtils.disableSoftInput(etScanNo)
        ViewUtils.disableSoftInput(etScanTrans)
        btGootKeyboad.setOnClickListener {
            if (ViewUtils.isSoftInputEnabled(this)) {
                ViewUtils.setSystemKeyboardShown(this, false)
                ViewUtils.setSoftInputEnabled(this, false)
            } else {
                ViewUtils.setSoftInputEnabled(this, true)
                if (etScanBag.isFocused) {
                    ViewUtils.showSoftInput(etScanBag)
                } else if (etScanNo.isFocused) {
                    ViewUtils.showSoftInput(etScanNo)
                } else if (etScanTrans.isFocused) {
                    ViewUtils.showSoftInput(etScanTrans)
                }
            }
        }
        ViewUtils.requestEditFocus(etScanBag)
        tvTotalPs.text = String.format(getString(R.string.in_storage_total1), "0")
        bluetoothMac = UtSp.self().getString(BlueSearchActivity.T_MAC_KEY)
        // Restored before its listener is attached, so a saved true here does not start a printer
        // connection.
        ckPrint.isChecked=UtSp.self().getBoolean("BAGPRINT")

        // Only the "bas_goods_type" and "bas_customs_type" tables are kept. Each list is cleared
        // before filling, so a later table with the same name replaces the earlier one.
        val bnTables = JSON.parseArray(
            UtSp.self().getString("simpletab"),
            BnSimpleTable::class.java
        )
        for (bnTable in bnTables) {
            if (bnTable.tableName == "bas_goods_type") {
                goodsTypes.clear()
                goodsTypes.addAll(bnTable.dtls)
            }
            if (bnTable.tableName == "bas_customs_type") {
                customsTypes.clear()
                customsTypes.addAll(bnTable.dtls)
            }
        }
        initScanListener()

        // The answer fills diaoyongResps through the callTable observer and is needed before
        // closing with print enabled.
        viewModel.queryCallTable()
        // Each camera button opens "/root/ScanActivity" with its own request code, and the result
        // is handled in onActivityResult.
        ViewUtils.setOnClick(imScanBag, Callback {
            val postcard = ARouter.getInstance().build("/root/ScanActivity")
            postcard.navigation(this, bagScanRequest)
        })
        ViewUtils.setOnClick(imScanNo, Callback {
            val postcard = ARouter.getInstance().build("/root/ScanActivity")
            postcard.navigation(this, noScanRequest)
        })
        ViewUtils.setOnClick(imScanTrans, Callback {
            val postcard = ARouter.getInstance().build("/root/ScanActivity")
            postcard.navigation(this, transScanRequest)
        })



        // Closing needs an open bag. The confirmation counts the "Y" entries, for example 5
        // entries with 4 "Y" shows 4. Confirming shows loading and calls closeBag, and the answer
        // arrives through closeSuccess or closeErrorMsg.
        ViewUtils.setOnClick(tvShut, Callback {
            if (bagId == null) {
                ViewUtils.showToast(getString(R.string.bag_id_error))
                ViewUtils.requestEditFocus(etScanBag)
                etScanBag.selectAll()
                return@Callback
            }
            var successPs = 0
            for (scan in scanList) {
                if (scan.state == "Y") {
                    successPs++
                }
            }
            showIconDialog(
                "温馨提示", resources.getDrawable(R.drawable.icon_dialog_warning),
                "当前已装袋<$successPs>票，是否关袋？", "取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                "确定", DialogInterface.OnClickListener { dialog, which ->
                    showLoading(getString(R.string.wait_read_str))
                    viewModel.closeBag(bagId ?: throw NullPointerException())
                    dialog.dismiss()
                })
        })
        ViewUtils.setOnClick(bt_1, Callback {
            clearInputs()
        })
        ckVoice.setOnCheckedChangeListener { buttonView, isChecked -> voiceEnabled = isChecked  }

        // Checking with no saved MAC shows the setup tip, and otherwise connects if not already
        // connected. The checked state is saved either way, including when unchecking.
        ckPrint.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                if (bluetoothMac == ""){
                    showAlertDialog(
                        null,
                        getString(R.string.bluetooth_print_set_tip_str),
                        getString(R.string.i_knew_str),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                        getString(R.string.set_str),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                }else{
                    if (!printerConnected) {
                        connectBluetoothPrinter(bluetoothMac)
                    }
                }
            }
            UtSp.self().putBoolean("BAGPRINT",ckPrint.isChecked)
        }
        etScanBag.setOnEditorActionListener(bagEditorListener)
        etScanNo.setOnEditorActionListener(noEditorListener)
        etScanTrans.setOnEditorActionListener(transEditorListener)
        // The labels are refilled from bagDetail on every tap, so they reflect the latest
        // sortingRuleDetail result.
        ViewUtils.setOnClick(lyRuleShow, Callback {
            ruleShown = !ruleShown
            if (ruleShown) {
                lyRule.visibility = View.VISIBLE
                tvShow.setText(getString(R.string.str_hide_rule))
            } else {
                lyRule.visibility = View.GONE
                tvShow.setText(getString(R.string.str_show_rule))
            }
            val rule = bagDetail.ruleObjectMap
            tvDailiTx.text = getString(R.string.agent_str) + rule.agent
            tvQDTx.text = getString(R.string.signer_str) + rule.signer
            tvDestTx.text = getString(R.string.dest_str) + rule.destination
            tvProTx.text = getString(R.string.product_str) + rule.product
            tvVipTx.text = rule.vip
            tvZipTx.text = getString(R.string.mailcode_str) + bagDetail.reZips
            tvCangTx.text = getString(R.string.store_str) + bagDetail.reWhCodes
            tvMaxWeigTx.text = getString(R.string.max_weight_str) + bagDetail.dabagMaxActual
            tvMaxPsTx.text = getString(R.string.max_ps_ss) + bagDetail.ticketMaxDecValue
            // For example, goods type fieldNo "A" equal to bagDetail.goodsTypes "A" writes that
            // entry's fieldName. With no match, the label keeps its previous text.
            for (goodsType in goodsTypes) {
                if (goodsType.fieldNo == bagDetail.goodsTypes) {
                    tvGoodsTypeTx.text = getString(R.string.ps_str_ss) + goodsType.fieldName
                }
            }
            for (customsType in customsTypes) {
                if (customsType.fieldNo == bagDetail.customsTypes) {
                    tvBGTx.text = getString(R.string.bg_str) + customsType.fieldName
                }
            }
        })


        // The adapter holds the same scanList instance, so list changes plus notifyDataSetChanged
        // refresh the rows.
        adapterSign = AdapterBag(scanList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.isNestedScrollingEnabled = false
        rvList.adapter = adapterSign

        // bagId is cleared first, so a rejected bag leaves none open. CLOSED, DAED and CANCELED
        // show an error and stop. CREATED plays the OK sound and shows the clear and close
        // buttons. Any other state still opens the bag but hides those buttons. An opened bag then
        // queries the package, sorting rule and existing scans, and focus moves to etScanNo.
        viewModel.bagByNo.observe(this, Observer<BnBagDetail> {
            hideLoading()
            lyBt.background = getDrawable(R.drawable.bu_round_gradient_centos)
            tvShow.visibility = View.VISIBLE
            if (it.dabagState == "CREATED") {
                if (voiceEnabled) {
                    SoundPlayer.playScanOk()
                }
                bt_1.visibility = View.VISIBLE
                tvShut.visibility = View.VISIBLE

            } else {
                bt_1.visibility = View.GONE
                tvShut.visibility = View.GONE
            }
            bagId = null
            if (it.dabagState == "CLOSED") {
                if (voiceEnabled) {
                    SoundPlayer.playError()
                }
                ViewUtils.showToast(getString(R.string.error_str_closed))
                ViewUtils.requestEditFocus(etScanBag)
                return@Observer
            }
            if (it.dabagState == "DAED") {
                if (voiceEnabled) {
                    SoundPlayer.playError()
                }
                ViewUtils.showToast(getString(R.string.error_str_daed))
                ViewUtils.requestEditFocus(etScanBag)
                return@Observer
            }
            if (it.dabagState == "CANCELED") {
                if (voiceEnabled) {
                    SoundPlayer.playError()
                }
                ViewUtils.showToast(getString(R.string.error_str_canclod))
                ViewUtils.requestEditFocus(etScanBag)
                return@Observer
            }
            bagId = it.id
            tvSizeTx.text = "${it.dabagLength}*${it.dabagWidth}*${it.dabagHeight}"
            // A packageId of 0 skips the package query, so tvTypeTx keeps its old text.
            if (it.packageId != 0) {
                viewModel.queryPackage(it.packageId)
            }
            viewModel.querySortingRule(it.id)

            viewModel.queryScanList(bagId!!)
            ViewUtils.requestEditFocus(etScanNo)
            etScanNo.selectAll()
        })
        viewModel.packageDetail.observe(this, Observer<BnBagDetail> {
            hideLoading()
            tvTypeTx.text = it.packageType
        })
        // Replaces the print template list. The close-success observer reads its size.
        viewModel.callTable.observe(this, Observer<List<BnDiaoyongResp>> {
            diaoyongResps.clear()
            diaoyongResps.addAll(it)
        })
        // The payload is ignored, and a fixed message is shown.
        viewModel.printEmptyMsg.observe(this, Observer<String> {
            ViewUtils.showToast(getString(R.string.mode_null_str))
        })
        // PDF results are handled by PdfExportObserver, which receives this activity.
        viewModel.pdfList.observe(this, PdfExportObserver(this))
        // When ckPrint is checked, printBags is called before clearInputs, because clearInputs
        // sets bagId to null and the printed id is read from bagId. With no templates the method
        // returns before clearInputs, so the closed bag stays on screen.
        viewModel.closeSuccess.observe(this, Observer<String> {
            hideLoading()
            lyBt.background = getDrawable(R.drawable.bu_round_gradient)
            tvShow.visibility = View.GONE
            if (ckPrint.isChecked) {
                if (diaoyongResps.size == 0) {
                    ViewUtils.showToast(getString(R.string.str_no_diaoyong))
                    return@Observer
                } else if (diaoyongResps.size == 1) {
                    val id = diaoyongResps[0].id
                    val id1 = ArrayList<Long>()
                    id1.add(bagId ?: throw NullPointerException())
                    viewModel.printBags(id, id1)
                    ViewUtils.showToast(getString(R.string.close_success))
                    clearInputs()
                } else {
                    PrintModeDialog(this, diaoyongResps, object : CallListener {
                        override fun onCallResult(dialogPlate: PrintModeDialog, bn: BnDiaoyongResp) {
                            val id = bn.id
                            val id1 = ArrayList<Long>()
                            id1.add(bagId ?: throw NullPointerException())
                            viewModel.printBags(id, id1)
                            ViewUtils.showToast(getString(R.string.close_success))
                            clearInputs()
                        }
                    }).show()

                }
            } else {
                ViewUtils.showToast(getString(R.string.close_success))
                clearInputs()
            }
        })
        viewModel.errorMsg.observe(this, Observer<String> {
            hideLoading()
            ViewUtils.showToast(it)
        })
        // A successful scan is marked "Y", put at the top and counted. For example, 2 "Y" plus 1
        // "N" becomes 3 in the label.
        viewModel.scanDetail.observe(this, Observer<BnBagDetail> {
            hideLoading()
            if (voiceEnabled) {
                SoundPlayer.playScanOk()
            }
            it.order.state = "Y"
            scanList.add(0, it.order)
            var successPs = 0
            for (scan in scanList) {
                if (scan.state == "Y") {
                    successPs++
                }
            }
            tvTotalPs.text = String.format(getString(R.string.in_storage_total1), successPs.toString())
            adapterSign.notifyDataSetChanged()
        })
        // The whole list is replaced by the server's scans, all marked "Y", so earlier local "N"
        // failures are dropped.
        viewModel.bagScans.observe(this, Observer<List<BnBagScan>> {
            for (bnBagScan in it) {
                bnBagScan.state = "Y"
            }
            scanList.clear()
            scanList.addAll(0, it)
            var successPs = 0
            for (scan in scanList) {
                if (scan.state == "Y") {
                    successPs++
                }
            }
            tvTotalPs.text = String.format(getString(R.string.in_storage_total1), successPs.toString())
            adapterSign.notifyDataSetChanged()
        })
        // Records a failed entry from the current field texts with the message as its remark.
        // Being "N", it leaves the count unchanged: with 3 "Y" entries the label still shows 3.
        viewModel.scanErrorMsg.observe(this, Observer<String> {
            hideLoading()
            if (voiceEnabled) {
                SoundPlayer.playError()
            }
            val bnBagScan = BnBagScan()
            bnBagScan.scanNo = etScanNo.text.toString().trim()
            bnBagScan.refno = etScanTrans.text.toString().trim()
            bnBagScan.remark = it
            bnBagScan.state = "N"
            scanList.add(0, bnBagScan)
            adapterSign.notifyDataSetChanged()
            var successPs = 0;
            for (scan in scanList) {
                if (scan.state == "Y") {
                    successPs++;
                }
            }
            tvTotalPs.text = String.format(getString(R.string.in_storage_total1), successPs.toString())
        })
        // Stores the rule detail that the rule panel reads. Only the rule name is shown right
        // away.
        viewModel.sortingRuleDetail.observe(this, Observer<BnBagDetail> {
            hideLoading()
            this.bagDetail = it
            tvRule.text = bagDetail.sortingRuleName
        })
        // The "bagError" value maps to the localized not-found text, and any other value is shown
        // as is. The screen is then fully reset to await a new bag.
        viewModel.bagErrorMsg.observe(this, Observer<String> {
            hideLoading()
            if (voiceEnabled) {
                SoundPlayer.playError()
            }
            if (it == "bagError") {
                ViewUtils.showToast(getString(R.string.dabag_not_exist))
            } else {
                ViewUtils.showToast(it)
            }
            clearInputs()
            ViewUtils.requestEditFocus(etScanBag)
            etScanBag.selectAll()
        })
        // Unlike bagErrorMsg, this leaves the bag and scan list in place.
        viewModel.closeErrorMsg.observe(this, Observer<String> {
            hideLoading()
            ViewUtils.showToast(it)
        })

        // Moves focus to whichever field comes next in the chosen mode and persists the choice
        // under "BAG".
        ckTrans.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lyEn.visibility = View.VISIBLE
                ViewUtils.requestEditFocus(etScanTrans)
                etScanTrans.selectAll()
            } else {
                lyEn.visibility = View.GONE
                ViewUtils.requestEditFocus(etScanNo)
                etScanNo.selectAll()
            }
            UtSp.self().putBoolean("BAG",ckTrans.isChecked)
        }

        // The validated waybill value replaces the field text and is submitted straight away.
        viewModel.ruleResultFirst.observe(this, Observer<String> {
            etScanNo.setText(it)
            ViewUtils.requestEditFocus(etScanNo)
            etScanNo.selectAll()
            submitTrans()
        })
        // The reference value is submitted, and focus returns to etScanNo for the next parcel.
        viewModel.ruleResultSecond.observe(this, Observer<String> {
            etScanTrans.setText(it)
            ViewUtils.requestEditFocus(etScanNo)
            etScanNo.selectAll()
            submitTrans()
        })
    }

    /**
     * Renders each page into a white ARGB bitmap sized by the "printPaper" setting, and returns
     * null after a toast if any page is too tall or too wide. Exceptions also return null.
     */
    fun renderPdfPages(pdfFile: File): List<PrintPage>? {


        val list = mutableListOf<PrintPage>()
        try {
            val fileDescriptor = ParcelFileDescriptor.open(
                pdfFile,
                ParcelFileDescriptor.MODE_READ_ONLY
            )
            val pdfRenderer = PdfRenderer(fileDescriptor)


            // Every page is rendered before the size flags are checked. One oversized page
            // therefore rejects the whole document.
            val pageCount = pdfRenderer.pageCount
            var outSize = false
            var outWidth = false;
            for (i in 0 until pageCount) {
                val page = pdfRenderer.openPage(i)
                val children = page.height.toDouble() / (page.width)
                val width: Int
                val height: Int
                // Paper "2" uses a fixed width of 566: a 200 by 300 page has ratio 1.5 and height
                // 849, which is under 890. The other mode scales from the page width: width 200
                // gives 528 wide and 200*2*1.5*1.33, about 798, high.
                if (UtSp.self().getStringOrDefault("printPaper", "1") == "2") {
                    width = 566
                    height = (width * children).toInt()
                    if (height > 890) {
                        outSize = true
                    }
                } else {
                    width = (page.width * 2 * 1.32).toInt()
                    height = (page.width * 2 * children * 1.33).toInt()
                    if (height > 890) {
                        outSize = true
                    }
                    if (width > 600) {
                        outWidth = true
                    }
                }

                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                    val canvas = Canvas(this)
                    // The fill comes first, so areas the page leaves transparent end up white.
                    canvas.drawColor(0xFFFFFFFF.toInt()) // 白色背景

                    canvas.drawBitmap(this, 0f, 0f, null)
                }


                // 渲染页面到位图
                page.render(bitmap, Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // Same height-to-width ratio as children. PrintPage also keeps the page width in
                // PDF points.
                val scale = page.height.toDouble() / (page.width)
                val printPage = PrintPage()
                printPage.setBitmap(bitmap)
                printPage.setRatio(scale)
                printPage.setWidth(page.width)
                list.add(printPage)


                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                page.close()
            }
            // outSize is checked before outWidth, so only one message is shown.
            pdfRenderer.close()

            if (outSize) {
                ViewUtils.showToast("打印高度超过打印机能打印最大高度12cm，无法打印，请修改模版");
            } else if (outWidth) {
                ViewUtils.showToast("打印高度超过打印机能打印最大高度7.5cm，无法打印，请修改模版");
            }else{
                return list
            }

            return null
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return null
    }

    /**
     * Runs on PrintExecutor rather than the calling thread. Each page is turned into commands by
     * PrintCommandBuilder.build and written through the port manager, in list order.
     */
    fun printPages(bitmps: List<PrintPage>) {
        PrintExecutor.getInstance().addTask(object : Runnable {
            override fun run() {
                try {
                    if (PrinterManager.getPortManager() == null) {
                        ViewUtils.showToast(getString(R.string.printer_empty))
                        hideLoading()
                    } else {
                        for (page in bitmps) {
                            PrinterManager.getPortManager().i(PrintCommandBuilder.build(page))
                        }
                    }
                } catch (e: IOException) {
                    // Errors are reported through sendMessage, so the toast is shown from the
                    // main-looper handler.
                    hideLoading()
                    sendMessage("${getString(R.string.print_fail)}${e.message}")
                } catch (e: Exception) {
                    hideLoading()
                    sendMessage("${getString(R.string.print_fail)}${e.message}")
                } finally {
                    hideLoading()
                    if (PrinterManager.getPortManager() == null) {
                        PrinterManager.close()
                    }
                }
            }
        })

    }


    /**
     * Bound to the main looper, so messages posted from printer or worker threads show toasts on
     * the UI thread. Code 0 or 3 shows the string in obj, 1 maps arg1 to a printer status text,
     * and 2 closes the printer on a new thread.
     */
    private var messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0, 3 -> ViewUtils.showToast(msg.obj as String)
                1 -> {
                    val status = msg.arg1
                    when (status) {
                        -1 -> ViewUtils.showToast("打印机状态获取失败，请检查打印机是否缺纸或开盖")
                        1 -> ViewUtils.showToast(getString(R.string.str_printer_open))
                        0 -> ViewUtils.showToast(getString(R.string.str_printer_cover))
                        -2 -> ViewUtils.showToast(getString(R.string.str_printer_out))
                        -3 -> ViewUtils.showToast(getString(R.string.str_printer_eat_paper))
                       -4 -> ViewUtils.showToast(getString(R.string.str_printer_low_power))
                    }
                }
                2 -> {
                    Thread {
                        if (PrinterManager.getPortManager() != null) {
                            PrinterManager.close()
                        }
                    }.start()
                    ViewUtils.showToast(getString(R.string.des_3))
                }

            }

        }
    }

    /**
     * Uses code 3, which shows obj as a toast.
     */
    private fun sendMessage(obj: String) {
        val msg = Message()
        msg.what = 3
        msg.obj = obj
        messageHandler.sendMessage(msg)
    }

    /**
     * Marks the printer connected, so checking ckPrint later skips reconnecting.
     */
    override fun a(devices: PrinterDevices?) {
        ViewUtils.showToast(getString(R.string.connect_success))
        printerConnected = true
    }

    /**
     * Clears the connected flag and posts code 2, which closes the port off the main thread.
     */
    override fun c() {
        printerConnected = false
        ViewUtils.showToast(getString(R.string.connect_fail))
        messageHandler.obtainMessage(2).sendToTarget()
    }

    /**
     * Enter is handled on key up only and routed by the focused field, in the same way as the
     * editor listeners. Returning true keeps the Enter from reaching the field, and every other
     * key goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            if (etScanBag.isFocused) {
                submitBagScan()
                return true
            }
            if (etScanNo.isFocused) {
                if (ckTrans.isChecked) {
                    ViewUtils.requestEditFocus(etScanTrans)
                    etScanTrans.selectAll()
                } else {
                    viewModel.validateRule(etScanNo.text.toString().trim(), "1")
                }
                return true
            }
            if (etScanTrans.isFocused) {
                viewModel.validateRule(etScanTrans.text.toString().trim(), "2")
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Same as c, with a disconnect message.
     */
    override fun f() {
        printerConnected = false
        ViewUtils.showToast(getString(R.string.printer_disconnect))
        messageHandler.obtainMessage(2).sendToTarget()
    }

    override fun h() {
        ViewUtils.showToast(getString(R.string.check_command_fail))
    }

    override fun onConnecting() {
        ViewUtils.showToast(getString(R.string.connecting_str))
    }

    /**
     * Incoming bytes are ignored.
     */
    override fun g(bs: ByteArray?) {}

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * Hub events are bound to this activity's lifecycle and ignored unless resumed. CR and LF are
     * stripped, empty values are dropped, and only the text before the first comma is kept:
     * "ABC,123" becomes "ABC". The value is then routed to the focused field.
     */
    private fun initScanListener() {
        SoundPlayer.init(this)
        AppContext.ScanEventHub.getInstance().observe(this, Observer<String> {
            if (!resumed) {
                return@Observer
            }
            val result = it!!.replace("\n", "").replace("\r", "")
            if (result == "") {
                return@Observer
            }
            val res = if (result.contains(",")) {
                result.split(",")[0]
            } else {
                result
            }
            if (etScanBag.isFocused) {
                etScanBag.setText(res.replace("\r", ""))
                etScanBag.setSelection(etScanBag.length())
                submitBagScan()
            } else if (etScanNo.isFocused) {
                etScanNo.setText(res.replace("\r", ""))
                etScanNo.setSelection(etScanNo.length())
                if (ckTrans.isChecked) {
                    ViewUtils.requestEditFocus(etScanTrans)
                    etScanTrans.selectAll()
                } else {
                    viewModel.validateRule(etScanNo.text.toString().trim(), "1")
                }
            } else if (etScanTrans.isFocused) {
                etScanTrans.setText(res.replace("\r", ""))
                etScanTrans.setSelection(etScanTrans.length())
                viewModel.validateRule(etScanTrans.text.toString().trim(), "2")
            }
        })
    }

    /**
     * Returns the screen to its waiting-for-bag state with a count of 0. The bag card background
     * and tvShow visibility are left as they are.
     */
    fun clearInputs() {
        etScanBag.setText("")
        etScanNo.setText("")
        etScanTrans.setText("")
        tvTypeTx.text = ""
        tvSizeTx.text = ""
        bagId = null
        ViewUtils.requestEditFocus(etScanBag)
        scanList.clear()
        adapterSign.notifyDataSetChanged()
        etScanBag.selectAll()
        bagDetail =BnBagDetail()
        tvTotalPs.text = String.format(getString(R.string.in_storage_total1), "0")
    }

    /**
     * A blank bag number only shows a toast. Otherwise loading is shown until bagByNo or
     * bagErrorMsg hides it.
     */
    fun submitBagScan() {
        val text = etScanBag.text.toString()
        val result = text.trim()
        if (result == "") {
            ViewUtils.showToast(getString(R.string.bag_id_error))
            return
        }
        showLoading(getString(R.string.wait_read_str))
        viewModel.queryBagByNo(result)
    }


    /**
     * Checks run in order: open bag, then waybill, then the reference when ckTrans is checked, and
     * each failure focuses the field at fault. With ckTrans off, en is "N" and an empty reference
     * is sent even if the field holds text. The reply comes back through scanDetail or
     * scanErrorMsg.
     */
    fun submitTrans() {
        val no = etScanNo.text.toString().trim()
        var trans = etScanTrans.text.toString().trim()
        if (bagId == null) {
            ViewUtils.showToast(getString(R.string.bag_id_error))
            ViewUtils.requestEditFocus(etScanBag)
            etScanBag.selectAll()
            return
        }
        if (no == "") {
            ViewUtils.showToast(getString(R.string.yun_dan_null))
            ViewUtils.requestEditFocus(etScanNo)
            etScanNo.selectAll()
            return
        }
        var en = "N"
        if (ckTrans.isChecked) {
            en = "Y"
            if (trans == "") {
                ViewUtils.showToast(getString(R.string.ref_null))
                ViewUtils.requestEditFocus(etScanTrans)
                etScanTrans.selectAll()
                return
            }
        } else {
            trans = ""
            en = "N"
        }
        showLoading(getString(R.string.wait_read_str))
        viewModel.submitScan(bagId!!, no, en, trans)
    }
}
