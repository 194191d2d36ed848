/*
 * Drives an outbound scanning screen. The operator first picks a batch in a picker screen, then
 * scans piece, main, bag or board codes, and optionally pairs each code with a reference number.
 * Codes arrive from the scanner event hub, from Enter or IME search keys, or from a camera scan
 * screen. Every route ends in submitScan, which posts one request through the view model. The view
 * model's scanResult, successMessage and errorMessage observers then update the list, the counters
 * and the sounds. Several fields are shared across these callbacks: pici, tabType, scannedItems,
 * voiceEnabled and resumed.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.model.BnInfoSite
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.libroot.ui.view.ViewFloatingDragButton
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterGoodsOut
import net.fenrevia.q5.model.pram.BnGoodsOutScanPram
import net.fenrevia.q5.model.resp.BnGoodsInBean
import net.fenrevia.q5.model.resp.BnPici
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.OutScanViewModel
import net.fenrevia.scanninglibrary.SoundPlayer

@Route(path = "/zmrj/GoodsOutActivity")
class GoodsOutActivity : ViewModelActivity<OutScanViewModel>() {
    /**
     * The three request codes must stay distinct, because onActivityResult picks its branch by
     * comparing requestCode against each of them.
     */
    private val scanRequestCode = 0x3f4
    private val piciRequestCode = 0x3f6
    private val transRequestCode = 0x3f5
    /**
     * This flag is toggled by ckVoice. When it is off, the scanResult observer plays no sound and
     * also does not clear etScanBill after a good scan.
     */
    private var voiceEnabled = true
    /**
     * Takes values 0 to 3 and is set only by switchTab. It chooses the noType sent with each scan
     * and which counter string is shown.
     */
    private var tabType = 0
    private lateinit var adapterSign: AdapterGoodsOut
    /**
     * Holds results with the newest first, and the same list instance is handed to adapterSign. It
     * is cleared on every tab switch and after a successful send.
     */
    private val scannedItems = arrayListOf<BnGoodsInBean>()
    /**
     * This is the selected batch, and an id of 0 means none is chosen yet. Both scanning and
     * sending refuse to run until the picker result replaces it. It is reset to a fresh BnPici
     * after a successful send.
     */
    var pici: BnPici = BnPici()
        private set
    /**
     * Serves as the code-to-name lookup used to render the batch's customs types. It is filled
     * once from the cached "simpletab" table.
     */
    private var customsTypes: ArrayList<BnSimpleTableBean> = arrayListOf()//报关类型

    override fun initTitle(tv: TextView?) {
        // viewModel is assigned here. bindViewModel dereferences it, so this method must have run
        // before that one.
        ARouter.getInstance().inject(this)
        tv?.text = getString(R.string.pick_out)
        viewModel = ViewModelProviders.of(this).get(OutScanViewModel::class.java)
    }

    /**
     * Handles the IME search action on etScanBill. When ckTrans is checked, focus moves to etTrans
     * instead of submitting, so the code and the reference number go out together in one request.
     * Returning true consumes the action; any other action falls through to the default handling.
     */
    private val scanEditorListener = TextView.OnEditorActionListener{ v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            val ckTrans = findViewById<CheckBox>(R.id.ckTrans)
            if(ckTrans.isChecked){
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etTrans))
            }else{
                submitScan()
            }
            return@OnEditorActionListener true
        } // 消耗事件
        return@OnEditorActionListener false
    }

    /**
     * On etTrans the IME search action always submits, because the scan code is expected to be
     * filled already.
     */
    private val transEditorListener = TextView.OnEditorActionListener{ v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            submitScan()
            return@OnEditorActionListener true
        } // 消耗事件
        return@OnEditorActionListener false
    }

    override fun onResume() {
        super.onResume()
        // The scan hub observer reads this flag, so scans are processed only while the screen is
        // in the foreground.
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    /**
     * Each check fails fast with a toast and an early return. The order is: a non-blank scan code,
     * then a non-blank reference number if ckTrans is checked, then a selected batch. Only then is
     * the request built and sent.
     */
    fun submitScan(){//通过键盘或扫码枪点击 扫码
        val pram = BnGoodsOutScanPram()

        val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)
        var strScanBill = etScanBill.text.toString()
        if(strScanBill.trim() == ""){
            ViewUtils.requestEditFocus(etScanBill)
            ViewUtils.showToast(getString(R.string.scan_pcs_hint))
            return
        }

        val ckTrans = findViewById<CheckBox>(R.id.ckTrans)
        if(ckTrans.isChecked){
            val etTrans = findViewById<ViewClearEditText>(R.id.etTrans)
            val strTrans = etTrans.text.toString()
            if(strTrans.trim() == ""){
                ViewUtils.requestEditFocus(etTrans)
                ViewUtils.showToast(getString(R.string.trans_no_is_null))
                return
            }
        }

        if(pici.id == 0){
            ViewUtils.showToast(getString(R.string.please_select_a_batch))
            return
        }

        // The scanning station id comes from the site info that ApiClient holds.
        val info: BnInfoSite = ApiClient.getInfoSite()
        pram.scanStatId = info.siteId
        // The field is read again and trimmed here, so surrounding spaces typed or scanned never
        // reach the request.
        pram.scanNo = findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
        pram.dabillId = pici.id
        // Maps the active tab to the number type the request carries; for example, tabType 2 sends
        // "DABAG". Any value outside 0 to 3 would send an empty string.
        pram.noType = when (tabType) {
            0 -> "CHILD"
            1-> "MAIN"
            2-> "DABAG"
            3-> "DA_BOARD"
            else -> ""
        }
        pram.deliveryAgentIds = pici.deliveryAgentIds
        pram.deliveryAgentNames = pici.deliveryAgentNames
        pram.deliveryChannelNames = pici.deliveryChannelNames
        pram.dabillNo = pici.dabillNo

        // validRefno tells the request whether refno is meaningful. An unchecked box always sends
        // an empty refno with false.
        if(ckTrans.isChecked){
            val transNo =  findViewById<ViewClearEditText>(R.id.etTrans).text.toString().trim()
            pram.refno = transNo
            pram.validRefno = true
        }else{
            pram.refno = ""
            pram.validRefno = false
        }
        // No loading indicator is shown here. The outcome arrives asynchronously through the
        // scanResult or errorMessage observers.
        viewModel.submitOutScan(pram)
    }

    /**
     * Catches the Enter key that hardware scanners or keyboards emit. Acting only on ACTION_UP
     * means one key press triggers one submit rather than two.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if(event.keyCode == KeyEvent.KEYCODE_ENTER && event.action==KeyEvent.ACTION_UP){
            // On etScanBill, Enter mirrors scanEditorListener: it goes to etTrans when ckTrans is
            // checked, otherwise it submits. The event is consumed either way.
            if(findViewById<ViewClearEditText>(R.id.etScanBill).hasFocus()){
                val ckTrans = findViewById<CheckBox>(R.id.ckTrans)
                if(ckTrans.isChecked){
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etTrans))
                }else{
                    submitScan()
                }
                return true
            }

            if(findViewById<ViewClearEditText>(R.id.etTrans).hasFocus()){
                submitScan()
                return true
            }
        }
        // Enter with neither field focused, and every other key, keeps the default dispatch.
        return super.dispatchKeyEvent(event)
    }

    private fun observeScanResults() {
        // The player is initialised before the observer is registered, because later results play
        // its sounds.
        SoundPlayer.init(this)
        AppContext.ScanEventHub.getInstance().observe(this,object : Observer<String> {
            override fun onChanged(scan: String?) {
                if (isActivityResumed()) {
                    // Strips line breaks and keeps only the text before the first comma; for
                    // example, "AB12\r\n" becomes "AB12", and "AB12,9,X" becomes "AB12". Empty
                    // text after stripping is ignored.
                    val text = scan!!
                        .replace("\n", "")
                        .replace("\r", "")
                    if (text == "") return
                    val scanCode = if (text.contains(",")) {
                        text.split(",").get(0)
                    } else text

                    val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)
                    // The scanned code goes into whichever of the two fields has focus. The cursor
                    // is moved to the end of it. The flow then continues exactly as it would after
                    // pressing Enter in that field.
                    if (etScanBill.isFocused){
                        findViewById<ViewClearEditText>(R.id.etScanBill).setText(scanCode.replace("\r",""))
                        findViewById<ViewClearEditText>(R.id.etScanBill).setSelection(findViewById<ViewClearEditText>(R.id.etScanBill).length())
                        val ckTrans = findViewById<CheckBox>(R.id.ckTrans)
                        if (ckTrans.isChecked){
                            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etTrans))
                        }else{
                            submitScan()
                        }
                        return
                    }

                    val etTrans = findViewById<ViewClearEditText>(R.id.etTrans)
                    if (etTrans.isFocused){
                        findViewById<ViewClearEditText>(R.id.etTrans).setText(scanCode.replace("\r",""))
                        findViewById<ViewClearEditText>(R.id.etTrans).setSelection(findViewById<ViewClearEditText>(R.id.etTrans).length())
                        submitScan()
                        return
                    }
                }
            }
        })
    }
    private var resumed : Boolean = false
    fun isActivityResumed():Boolean{
        return resumed
    }
    /**
     * Sets up the whole screen. The adapter must be created before switchTab(0), because switchTab
     * notifies the lateinit adapterSign.
     */
    override fun bindViewModel() {
        super.bindViewModel()

        // If several cached tables are named bas_customs_type, the last one wins, since each match
        // clears the list first.
        val lst = JSON.parseArray(CacheManager.getInstance().getString("simpletab"),BnSimpleTable::class.java)
        for (item in lst) {
            if(item.tableName == "bas_customs_type"){//报关类型
                customsTypes.clear()
                customsTypes.addAll(item.dtls)
            }
        }

        // Restores the reference-number mode saved under "GOT". The change listener is attached
        // only further down, so setting the checkbox here does not fire it. That is why the enable
        // and disable UI is repeated inline.
        findViewById<CheckBox>(R.id.ckTrans).isChecked = CacheManager.getInstance().getBoolean("GOT")
        if(findViewById<CheckBox>(R.id.ckTrans).isChecked){
            findViewById<LinearLayout>(R.id.lyTrans).isEnabled = true
            findViewById<LinearLayout>(R.id.lyTrans).background = getDrawable(R.drawable.btn_material_light_white)
            findViewById<EditText>(R.id.etTrans).isEnabled = true

            findViewById<LinearLayout>(R.id.lyCk).visibility = View.VISIBLE
            // The camera button for the reference number launches the scan screen with
            // transRequestCode. In the unchecked branch an empty click handler replaces it, so the
            // button does nothing.
            ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imTrans)){
                val scanPosRequest = ARouter.getInstance().build("/root/ScanActivity")
                scanPosRequest.navigation(this, transRequestCode)
            }
        }else{
            findViewById<LinearLayout>(R.id.lyCk).visibility = View.GONE
            findViewById<ViewClearEditText>(R.id.etTrans).setText("")
            findViewById<ViewClearEditText>(R.id.etTrans).clearFocus()
            findViewById<EditText>(R.id.etTrans).isEnabled = false
            findViewById<LinearLayout>(R.id.lyTrans).isEnabled = false
            findViewById<LinearLayout>(R.id.lyTrans).background = getDrawable(R.drawable.light_white_not_permit_back)
            ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imTrans)){
            }
        }

        // The soft keyboard is suppressed on both fields so that scanner input does not pop it up.
        // The floating button below toggles it.
        ViewUtils.disableSoftInput(findViewById<ViewClearEditText>(R.id.etScanBill))
        ViewUtils.disableSoftInput(findViewById<ViewClearEditText>(R.id.etTrans))
        findViewById<ViewFloatingDragButton>(R.id.btGootKeyboad).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View) {
                // When input is enabled, a tap hides the keyboard and disables input. Otherwise it
                // enables input and shows the keyboard on whichever of the two fields is focused.
                if(ViewUtils.isSoftInputEnabled(this@GoodsOutActivity)){
                    ViewUtils.setSystemKeyboardShown(this@GoodsOutActivity,false)
                    ViewUtils.setSoftInputEnabled(this@GoodsOutActivity,false)
                }else{
                    ViewUtils.setSoftInputEnabled(this@GoodsOutActivity,true)
                    val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)
                    if (etScanBill.isFocused){
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etScanBill))
                        return
                    }

                    val etTrans = findViewById<ViewClearEditText>(R.id.etTrans)
                    if(etTrans.isFocused){
                        ViewUtils.showSoftInput(findViewById<ViewClearEditText>(R.id.etTrans))
                    }
                }
            }
        })

        findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total1),"0")
        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyPcs)){
            switchTab(0)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyPs)){
            switchTab(1)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyBag)){
            switchTab(2)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyBan)){
            switchTab(3)
        }

        findViewById<CheckBox>(R.id.ckVoice).setOnCheckedChangeListener { buttonView, isChecked ->
            voiceEnabled = isChecked
        }

        // Mirrors the restore block above and, when checked, also moves focus to etTrans. Every
        // change is saved under "GOT", including the programmatic unchecking done by switchTab and
        // by the success observer.
        findViewById<CheckBox>(R.id.ckTrans).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<LinearLayout>(R.id.lyTrans).isEnabled = true
                findViewById<LinearLayout>(R.id.lyTrans).background = getDrawable(R.drawable.btn_material_light_white)
                findViewById<EditText>(R.id.etTrans).isEnabled = true

                findViewById<LinearLayout>(R.id.lyCk).visibility = View.VISIBLE

                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etTrans))
                ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imTrans)){
                    val scanPosRequest = ARouter.getInstance().build("/root/ScanActivity")
                    scanPosRequest.navigation(this, transRequestCode)
                }
            }else{
                findViewById<LinearLayout>(R.id.lyCk).visibility = View.GONE
                findViewById<ViewClearEditText>(R.id.etTrans).setText("")
                findViewById<ViewClearEditText>(R.id.etTrans).clearFocus()
                findViewById<EditText>(R.id.etTrans).isEnabled = false
                findViewById<LinearLayout>(R.id.lyTrans).isEnabled = false
                findViewById<LinearLayout>(R.id.lyTrans).background = getDrawable(R.drawable.light_white_not_permit_back)
                ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imTrans)){
                }
            }
            CacheManager.getInstance().putBoolean("GOT",findViewById<CheckBox>(R.id.ckTrans).isChecked)
        }

        ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imScan)){
            val scanPosRequest = ARouter.getInstance().build("/root/ScanActivity")
            scanPosRequest.navigation(this, scanRequestCode)
        }
        // Sends the whole selected batch by its id. The loading shown here is hidden by the
        // successMessage or errorMessage observer.
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvOut)){
            if(pici.id == 0){
                ViewUtils.showToast(getString(R.string.please_select_a_batch))
                return@setOnClick
            }
            showLoading(getString(R.string.saving))
            viewModel.sendOrder(pici.id)
        }
        // Opens the batch picker. Its result is handled in the piciRequestCode branch of
        // onActivityResult.
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvPici)){
            val scanBillRequest = ARouter.getInstance().build("/zmrj/GoodsPiciActivity")
            scanBillRequest.navigation(this@GoodsOutActivity, piciRequestCode)
        }

        adapterSign = AdapterGoodsOut(scannedItems)
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        switchTab(0)

        viewModel.scanResult.observe(this, Observer {
            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
            findViewById<ViewClearEditText>(R.id.etScanBill).selectAll()

            hideLoading()
            // Each item is stamped with the tab it was scanned under before being inserted at
            // index 0.
            it.tabPosInt = tabType
            scannedItems.add(0, it) // 新的在最上面
            adapterSign.notifyDataSetChanged()
            if(voiceEnabled){
                // An empty exceptionMsg marks a normal scan. A normal scan clears the field for
                // the next code, while an error leaves the code selected so the next scan
                // overwrites it.
                if (it.exceptionMsg ==""){
                    SoundPlayer.playScanOk()
                    findViewById<ViewClearEditText>(R.id.etScanBill).setText("")
                }else{
                    SoundPlayer.playError()
                    findViewById<ViewClearEditText>(R.id.etScanBill).selectAll()
                }
            }
            // Recounts normal items across the whole list after each result. For example, three
            // results with one carrying an exceptionMsg show 2. Tab 0 uses total2 and tab 1 uses
            // total1, while tabs 2 and 3 use total3 and total4.
            when(tabType){
                0->{
                    var normalCount = 0
                    for (item in scannedItems){
                        if(item.exceptionMsg == ""){
                            normalCount = normalCount+1
                        }
                    }
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total2),normalCount.toString())
                }
                1 ->{
                    var normalCount = 0
                    for (item in scannedItems){
                        if(item.exceptionMsg == ""){
                            normalCount = normalCount+1
                        }
                    }
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total1),normalCount.toString())
                }
                2->{
                    var normalCount = 0
                    for (item in scannedItems){
                        if(item.exceptionMsg == ""){
                            normalCount = normalCount+1
                        }
                    }
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total3),normalCount.toString())
                }
                3->{
                    var normalCount = 0
                    for (item in scannedItems){
                        if(item.exceptionMsg == ""){
                            normalCount = normalCount+1
                        }
                    }
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total4),normalCount.toString())
                }
            }
            // The reference number is cleared after every result, so each code needs its own
            // reference.
            findViewById<ViewClearEditText>(R.id.etTrans).setText("")
        })

        // After a batch is sent, the screen returns to its initial state: empty list, no batch,
        // default labels and counter, and reference mode off. Unchecking ckTrans fires its
        // listener, which saves false under "GOT".
        viewModel.successMessage.observe(this, Observer {
            hideLoading()

            scannedItems.clear()
            adapterSign.notifyDataSetChanged()
            if(voiceEnabled){
                SoundPlayer.playScanOk()
            }
            var et = findViewById<ViewClearEditText>(R.id.etScanBill)
            et.setText("")
            ViewUtils.requestEditFocus(et)

            findViewById<TextView>(R.id.tvPici).text = ""
            pici = BnPici()
            findViewById<LinearLayout>(R.id.lyBt).background = getDrawable(R.drawable.light_white_to_gray_border_back)
            findViewById<TextView>(R.id.tvDaili).text = getString(R.string.agent)
            findViewById<TextView>(R.id.tvQudao).text = getString(R.string.channel)
            findViewById<TextView>(R.id.tvBaoguan).text = getString(R.string.customs)
            findViewById<ViewClearEditText>(R.id.etTrans).setText("")
            findViewById<CheckBox>(R.id.ckTrans).isChecked = false
            when(tabType){
                0->{
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total2),"0")
                }
                1 ->{
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total1),"0")
                }
                2->{
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total3),"0")
                }
                3->{
                    findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total4),"0")
                }
            }
        })

        // Errors from either a scan or a send land here. The code stays selected and focused so it
        // can be rescanned or corrected.
        viewModel.errorMessage.observe(this, Observer {
            hideLoading()
            if(voiceEnabled){
                SoundPlayer.playError()
            }
            ViewUtils.showToast(it)
            findViewById<ViewClearEditText>(R.id.etScanBill).selectAll()
            ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etScanBill))
        })

        observeScanResults()

        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(scanEditorListener)
        findViewById<ViewClearEditText>(R.id.etTrans).setOnEditorActionListener(transEditorListener)
    }

    /**
     * First resets all four tab labels and underlines, then highlights the chosen one. Every valid
     * switch empties the list and resets the counter. Tabs 2 and 3 hide the reference-number rows
     * and uncheck ckTrans, so references apply only to tabs 0 and 1. A value outside 0 to 3 only
     * clears the highlight and leaves tabType unchanged.
     */
    fun switchTab(t:Int){
        findViewById<TextView>(R.id.tvPcs).setTextColor(resources.getColor(R.color.font_gray))
        findViewById<TextView>(R.id.tvPs).setTextColor(resources.getColor(R.color.font_gray))
        findViewById<TextView>(R.id.tvBag).setTextColor(resources.getColor(R.color.font_gray))
        findViewById<TextView>(R.id.tvBan).setTextColor(resources.getColor(R.color.font_gray))

        findViewById<View>(R.id.line1).visibility = View.INVISIBLE
        findViewById<View>(R.id.line2).visibility = View.INVISIBLE
        findViewById<View>(R.id.line3).visibility = View.INVISIBLE
        findViewById<View>(R.id.line4).visibility = View.INVISIBLE
        when(t){
            0->{
                findViewById<TextView>(R.id.tvPcs).setTextColor(resources.getColor(R.color.back_orange))
                findViewById<View>(R.id.line1).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.lyCk).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lyCheck).visibility = View.VISIBLE

                tabType = 0
                findViewById<EditText>(R.id.etScanBill).hint = getString(R.string.scan_pcs_hint)
                scannedItems.clear()
                adapterSign.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total2),"0")
            }
            1 ->{
                findViewById<TextView>(R.id.tvPs).setTextColor(resources.getColor(R.color.back_orange))
                tabType = 1
                findViewById<View>(R.id.line2).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.lyCk).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lyCheck).visibility = View.VISIBLE

                findViewById<EditText>(R.id.etScanBill).hint = getString(R.string.scan_ps_hint)
                scannedItems.clear()
                adapterSign.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total1),"0")
            }
            2->{
                findViewById<TextView>(R.id.tvBag).setTextColor(resources.getColor(R.color.back_orange))
                tabType = 2
                findViewById<View>(R.id.line3).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.lyCk).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lyCheck).visibility = View.GONE
                findViewById<CheckBox>(R.id.ckTrans).isChecked = false

                findViewById<EditText>(R.id.etScanBill).hint = getString(R.string.scan_bag_hint)
                scannedItems.clear()
                adapterSign.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total3),"0")
            }
            3->{
                findViewById<TextView>(R.id.tvBan).setTextColor(resources.getColor(R.color.back_orange))
                tabType = 3
                findViewById<View>(R.id.line4).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.lyCk).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lyCheck).visibility = View.GONE
                findViewById<CheckBox>(R.id.ckTrans).isChecked = false

                // Tab 3 shows the same hint string as tab 2.
                findViewById<EditText>(R.id.etScanBill).hint = getString(R.string.scan_bag_hint)
                scannedItems.clear()
                adapterSign.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTotalPs).text = String.format(getString(R.string.in_storage_total4),"0")
            }
        }
    }

    override fun getLayoutId() :Int{
        return R.layout.activity_goods_out
    }

    /**
     * Both scan branches accept a result only when extras carry result_type 1 and a non-empty
     * result_string; resultCode is not checked there. An early return in one branch skips the
     * later checks, which cannot match anyway because the codes differ.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == scanRequestCode) {
            if (data == null || data.extras == null)
                return
            val extras = data.extras
            val scanPosRequest = extras!!.getInt("result_type")
            if (scanPosRequest != 1)
                return

            val code = extras!!.getString("result_string")
            if (!TextUtils.isEmpty(code)) {
                // A scanned bill code follows the same path as a hardware scan in etScanBill: it
                // goes to etTrans in reference mode, otherwise it submits.
                findViewById<ViewClearEditText>(R.id.etScanBill).setText(code)
                val ckTrans = findViewById<CheckBox>(R.id.ckTrans)
                if (ckTrans.isChecked){
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etTrans))
                }else{
                    submitScan()
                }
            }
        }

        if (requestCode == transRequestCode) {
            if (data == null || data.extras == null)
                return
            val extras = data.extras
            val scanPosRequest = extras!!.getInt("result_type")
            if (scanPosRequest != 1)
                return

            val code = extras!!.getString("result_string")
            if (!TextUtils.isEmpty(code)) {
                // A scanned reference number submits straight away, together with whatever code is
                // already in etScanBill.
                findViewById<ViewClearEditText>(R.id.etTrans).setText(code)
                submitScan()
            }
        }

        if (requestCode == piciRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen batch as a Serializable under "data", and only
                // with RESULT_OK.
                val piciResult : BnPici = data?.extras?.getSerializable("data") as BnPici
                findViewById<TextView>(R.id.tvPici).text = piciResult.dabillNo
                findViewById<LinearLayout>(R.id.lyBt).background = getDrawable(R.drawable.main_back)
                findViewById<TextView>(R.id.tvDaili).text = getString(R.string.agent)+piciResult.deliveryAgentNames

                // Turns the batch's comma-separated customs codes into names through customsTypes.
                // For example, "A,B," with A mapped to X and B to Y shows "X,Y", because trailing
                // empty pieces are dropped. A code missing from the lookup yields an empty name
                // between commas. With an empty customsTypes the label keeps its previous text.
                if(piciResult.customsTypes!="") {
                    val tmpSi = HashMap<String, String>()
                    for (item in this.customsTypes) {
                        tmpSi.put(item.fieldNo, item.fieldName)
                    }
                    val customsTypes = piciResult.customsTypes
                    var strCustomsTypes = ""
                    val si = customsTypes.split(",".toRegex())
                    val its = si.dropLastWhile { it.isEmpty() }.toTypedArray()
                    val newStrsBuilder = StringBuilder()
                    for (i in its.indices) {
                        val c = tmpSi.getOrDefault(its[i], "")
                        if (i > 0) newStrsBuilder.append(",")
                        newStrsBuilder.append(c)
                    }
                    strCustomsTypes = newStrsBuilder.toString()
                    //报关类型
                    findViewById<TextView>(R.id.tvBaoguan).text = getString(R.string.customs)+strCustomsTypes
                }

                findViewById<TextView>(R.id.tvQudao).text = getString(R.string.channel)+piciResult.deliveryChannelNames

                // pici is replaced last, so scans and sends use this batch only after the labels
                // are updated.
                pici = piciResult
            }
        }
   }
}
