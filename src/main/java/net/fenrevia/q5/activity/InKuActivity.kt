/*
 * Takes bill codes for inbound storage, submits each one, and lists every reply newest first with
 * running totals. A code can come from the scan event hub, from the camera ScanActivity result, or
 * from the keyboard search action. Every path passes the trimmed text of etScanBill to
 * viewModel.loadStorage. StorageViewModel answers through storageInfo or errorMessage, and their
 * observers update the list, counters and sounds, then select the field's text for the next code.
 * bindViewModel relies on viewModel, which is set in initTitle.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_scan_goods_v2.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterInKu
import net.fenrevia.q5.model.resp.BnInKuBean
import net.fenrevia.q5.viewmodel.StorageViewModel
import net.fenrevia.scanninglibrary.SoundPlayer

@Route(path = "/zmrj/InKuActivity")
class InKuActivity : ViewModelActivity<StorageViewModel>(){

    /**
     * Matched in onActivityResult to tell a camera scan result from other results.
     */
    private val scanRequestCode = 1012

    private lateinit var adapterSign: AdapterInKu
    private val scanList: ArrayList<BnInKuBean> = arrayListOf()


    // 是否开启提示音
    private var voiceEnabled = true
    /**
     * Set only in onResume and onPause; hub events are ignored while it is false.
     */
    var resumed = false
        private set

    override fun getLayoutId(): Int = R.layout.activity_scan_goods_v2

    override fun initTitle(titleView: TextView?) {
        ARouter.getInstance().inject(this)
        titleView?.text = getString(R.string.scan_goods)
        this.viewModel = ViewModelProviders.of(this).get(StorageViewModel::class.java)
    }
    override fun bindViewModel() {
        super.bindViewModel()
        // The keyboard button toggles: if soft input is enabled it hides the keyboard and disables
        // it, otherwise it enables it and shows the keyboard only when etScanBill has focus.
        ViewUtils.disableSoftInput(this.etScanBill)
        //显示小键盘
        this.btGootKeyboad.setOnClickListener { v: View? ->
            if (ViewUtils.isSoftInputEnabled(this)) {
                ViewUtils.setSystemKeyboardShown(this, false)
                ViewUtils.setSoftInputEnabled(this, false)
            } else {
                ViewUtils.setSoftInputEnabled(this, true)
                if (this.etScanBill.isFocused) {
                    ViewUtils.showSoftInput(this.etScanBill)
                }
            }
        }
        // Both totals start at zero until the first reply arrives.
        this.tvTotal1.text = String.format(getString(R.string.in_storage_total1), 0)
        this.tvTotal2.text = String.format(getString(R.string.in_storage_total2), 0)

        ViewUtils.setOnClick(this.imScan, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/root/ScanActivity")
                    .navigation(this@InKuActivity, scanRequestCode)
            }
        })
        this.ckVoice.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Read by both observers before playing any sound, so it only affects later
                // replies.
                voiceEnabled = isChecked
            }
        })
        //锁定输入法
        ViewUtils.disableSoftInput(etScanBill)
        adapterSign = AdapterInKu(scanList)

        this.rvSignLog.layoutManager = LinearLayoutManager(this)
        this.rvSignLog.adapter = adapterSign

        this.viewModel.storageInfo.observe(this, Observer<BnInKuBean> { t ->
            this.hideLoading()
            var count = 0
            // Every reply is inserted at index 0, so the newest is on top. Success or error is
            // told apart only by errorMsg being empty.
            scanList.add(0,t)
            adapterSign.notifyDataSetChanged()

            if(voiceEnabled){
                if (t.errorMsg == "") {
                    SoundPlayer.playScanOk()
                } else {
                    SoundPlayer.playError()
                }
            }


            ViewUtils.disableSoftInput(this.etScanBill)
            // Selecting the text lets the next typed or inserted code replace the previous one.
            this.etScanBill.selectAll()
            // tvTotal1 counts all replies, and count sums pcs over the whole list each time.
            // Example: replies with pcs 5 and 3 show 2 and 8.
            tvTotal1.text = String.format(getString(R.string.in_storage_total1), scanList.size)
            scanList.forEach{
                bean->
                count+=bean.pcs
            }
            tvTotal2.text = String.format(getString(R.string.in_storage_total2), count)
        })
        // A failed request leaves the list and totals unchanged and shows the message as a toast.
        this.viewModel.errorMessage.observe(this, Observer<String> { t ->
            this.hideLoading()
            if(voiceEnabled){
                SoundPlayer.playError()
            }
            this.etScanBill.selectAll()
            ViewUtils.disableSoftInput(this.etScanBill)
            ViewUtils.showToast(t)
        })

        observeScanInput()
        this.etScanBill.setOnEditorActionListener(editorActionListener)
        ViewUtils.disableSoftInput(etScanBill)
    }

    private val editorActionListener=TextView.OnEditorActionListener{ _, actionId, _ ->
        if(actionId==EditorInfo.IME_ACTION_SEARCH){
            val etScan=this.etScanBill
            this.viewModel.loadStorage(etScan.text.toString().trim())
            return@OnEditorActionListener true
        }
        false
    }

    private fun observeScanInput() {
        SoundPlayer.init(this)
        AppContext.ScanEventHub.getInstance().observe(this, Observer<String> { s ->
            if (this.resumed) {
                // Line breaks are stripped, and an event that is empty afterwards is dropped.
                // Example: "A123,9\r\n" becomes "A123" once the part after the first comma is
                // removed.
                var reelNo = s!!.replace("\n", "").replace("\r", "")
                if (reelNo == "") {
                    return@Observer
                }
                // 只保留第一个逗号前的部分
                if (reelNo.contains(",")) {
                    reelNo = reelNo.split(",")[0]
                }
                // A code that arrives while the field lacks focus is discarded rather than queued.
                if (this.etScanBill.isFocused) {
                    this.etScanBill.setText(reelNo.replace("\r", ""))
                    this.etScanBill.setSelection(this.etScanBill.length())
                    this.viewModel.loadStorage(this.etScanBill.text.toString().trim())
                }
            }
        })
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            event.action
        }
        return super.dispatchKeyEvent(event)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 调用扫码页面返回条码值
        if (requestCode != scanRequestCode) {
            return
        }
        // Only a result with extras, result_type 1 and a non-empty result_string is submitted;
        // anything else is ignored without feedback.
        if (data == null || data.getExtras() == null) {
            return
        }
        val bundle = data.getExtras()
        if (bundle!!.getInt("result_type") != 1) {
            return
        }
        val result = bundle.getString("result_string")
        if (!TextUtils.isEmpty(result)) {
            this.etScanBill.setText(result)
            this.viewModel.loadStorage(this.etScanBill.text.toString().trim())
        }
    }

    override fun onPause() {
        super.onPause()
        // Cleared here and set again in onResume, so only the visible activity reacts to hub
        // scans.
        this.resumed = false
    }

    override fun onResume() {
        super.onResume()
        this.resumed = true
    }
}
