/*
 * Assigns scanned bills to a chosen board and later closes that board. Bill and OBP numbers come
 * from a hardware scan hub, the camera scan screen, the Enter key or the keyboard search action,
 * and they fill etScanBill and, when ckTrans is checked, etTrans. submitScan checks the input and
 * calls viewModel.loadBoard. Replies come back through the boardInfo, closeResult and errorMsg
 * observers, which update goodsList, the counter, the sounds and the focus. The selected board,
 * billType and goodsList are shared by all these paths, and the ckTrans state is stored under
 * "OBP" between visits.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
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

import kotlinx.android.synthetic.main.activity_plate.*

import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterPlate
import net.fenrevia.q5.model.pram.BnBoardScanPram
import net.fenrevia.q5.model.resp.BnBoard
import net.fenrevia.q5.model.resp.BnGoodsInBean
import net.fenrevia.q5.viewmodel.BoardScanViewModel
import net.fenrevia.scanninglibrary.SoundPlayer

/**
 * 打板
 */
@Route(path = "/zmrj/PlateActivity")
class PlateActivity : ViewModelActivity<BoardScanViewModel>() {
    /**
     * These request codes tell onActivityResult which screen replied: a camera scan for the bill
     * field, a camera scan for the OBP field, or the board picker.
     */
    private val scanRequestCode = 1012
    private val transRequestCode = 1013
    private val boardRequestCode = 1014

    /**
     * This is created in bindViewModel just before switchBillType(0) is called there, because
     * switchBillType notifies it and would fail if it ran earlier.
     */
    private lateinit var adapterSign: AdapterPlate
    /**
     * Hub scans are dropped while this is false, so barcodes read while the screen is paused never
     * reach the fields.
     */
    var resumed: Boolean = false
        private set
    /**
     * The newest result is kept at index 0. The list is cleared when the bill type changes and
     * after a board is closed, and the success counter is recounted from it.
     */
    private val goodsList = ArrayList<BnGoodsInBean>()
    var isRuleVisible: Boolean = false
    //提示音
    private var voiceEnabled = true

    /**
     * An id of 0L means no board is selected, and both submitScan and the close button refuse to
     * go on in that case. This is replaced by the picker result and reset to a fresh BnBoard after
     * a close.
     */
    var board = BnBoard()//当前选中的板
        private set

    /*
    pcs 0 ps 1
     */
    private var billType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_plate
    }

    override fun initTitle(textView: TextView?) {
        ARouter.getInstance().inject(this)
        textView?.text = getString(R.string.plate_title)
        // bindViewModel reads viewModel, so this assignment must have happened before it runs.
        viewModel = ViewModelProviders.of(this).get(BoardScanViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()

        //根据持久化呈现OBP界面
        ckTrans.isChecked = CacheManager.instance().getBoolean("OBP")
        if (ckTrans.isChecked) {
            etTrans.isEnabled = true
            cdTrans.visibility = View.VISIBLE
            // While OBP is on, imTrans opens the camera scan for the OBP field. While it is off,
            // an empty callback replaces it, so the icon does nothing.
            ViewUtils.setOnClick(imTrans, Callback {
                val postcard = ARouter.getInstance().build("/root/ScanActivity")
                postcard.navigation(this, transRequestCode)
            })
        } else {
            cdTrans.visibility = View.GONE
            etTrans.setText("")
            ViewUtils.requestEditFocus(etScanBill)
            // Only this start-up path disables etTrans. Unchecking the box later leaves the field
            // enabled but hidden.
            etTrans.isEnabled = false
            ViewUtils.setOnClick(imTrans, Callback {

            })
        }

        //禁用软键盘弹出
        ViewUtils.disableSoftInput(etScanBill)
        // The system keyboard is kept down for both fields, so scanner keystrokes do not pop it
        // up. The button below toggles it for the whole screen.
        ViewUtils.disableSoftInput(etTrans)
        btGootKeyboad.setOnClickListener {
            // If the keyboard is enabled, it is hidden and disabled. Otherwise it is enabled and
            // shown only for whichever field has focus; if neither has focus, it is enabled but
            // stays hidden.
            if (ViewUtils.isSoftInputEnabled(this)) {
                ViewUtils.setSystemKeyboardShown(this, false)
                ViewUtils.setSoftInputEnabled(this, false)
            } else {
                ViewUtils.setSoftInputEnabled(this, true)
                if (etScanBill.isFocused) {
                    ViewUtils.showSoftInput(etScanBill)
                } else if (etTrans.isFocused) {
                    ViewUtils.showSoftInput(etTrans)
                }
            }
        }

        tvTotalPs.text = String.format(getString(R.string.in_storage_total2), "0")

        //扫描框自动获取焦点
        ViewUtils.requestEditFocus(etScanBill)

        // Tapping a tab always clears the list, even when that tab is already selected.
        ViewUtils.setOnClick(lyPcs, Callback {
            switchBillType(0)
        })

        ViewUtils.setOnClick(lyPs, Callback {
            switchBillType(1)
        })

        // This only mutes the sounds. It also decides whether the bill field is cleared after a
        // success, see the boardInfo observer.
        ckVoice.setOnCheckedChangeListener { buttonView, isChecked ->
            voiceEnabled = isChecked
        }

        // Turning OBP on moves the focus to etTrans. Turning it off clears and hides the field and
        // sends the focus back to the bill field. Either way, the new state is stored so the next
        // bindViewModel restores it.
        ckTrans.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                etTrans.isEnabled = true
                cdTrans.visibility = View.VISIBLE
                ViewUtils.requestEditFocus(etTrans)

                ViewUtils.setOnClick(imTrans, Callback {
                    val postcard = ARouter.getInstance().build("/root/ScanActivity")
                    postcard.navigation(this, transRequestCode)
                })
            } else {
                cdTrans.visibility = View.GONE
                etTrans.setText("")
                ViewUtils.requestEditFocus(etScanBill)

                ViewUtils.setOnClick(imTrans, Callback {

                })
            }

            //持久化
            CacheManager.instance().putBoolean("OBP", ckTrans.isChecked)
        }

        // The camera result lands in onActivityResult under scanRequestCode and is written into
        // etScanBill.
        ViewUtils.setOnClick(imScan, Callback {
            val postcard = ARouter.getInstance().build("/root/ScanActivity")
            postcard.navigation(this, scanRequestCode)
        })

        // Closing needs a selected board. On confirm the loading dialog is shown, and it is hidden
        // again by the closeResult or errorMsg observer.
        ViewUtils.setOnClick(tvRight, Callback {
            //关闭板
            if (board.id == 0L) {
                ViewUtils.showToast(getString(R.string.plate_pls_sele_board_close))
                return@Callback
            }

            showDismissDialog(
                null,
                getString(R.string.plate_dl_close_board),
                getString(R.string.cancel),
                getString(R.string.confirm),
                DialogInterface.OnClickListener { dialog, which ->
                    showLoading(getString(R.string.prompt_submitting))
                    viewModel.closeBoard(board.id)
                }
            )
        })

        ViewUtils.setOnClick(tvBan, Callback {
            val postcard = ARouter.getInstance().build("/zmrj/PlateNoActivity")
            postcard.navigation(this, boardRequestCode)
        })

        // The rule panel toggles on each tap. Its labels are refilled from the current board at
        // every tap, so they follow any board picked since the last tap.
        ViewUtils.setOnClick(lyRuleShow, Callback {
            isRuleVisible = !isRuleVisible
            if (isRuleVisible) {
                lyRule.visibility = View.VISIBLE
                tvShow.text = getString(R.string.plate_do_hide_info)
            } else {
                lyRule.visibility = View.GONE
                tvShow.text = getString(R.string.plate_do_show_info)
            }

            tvDailiTx.text = getString(R.string.plate_agent) + board.deliveryAgentName
            tvQDTx.text = getString(R.string.plate_channel) + board.channelNames
            tvDestTx.text = getString(R.string.plate_dest) + board.destNames
            tvProTx.text = getString(R.string.plate_product) + board.productNames
            tvMaxWeigTx.text = getString(R.string.plate_max_weight) + board.boardMaxWeig
            tvGoodsTypeTx.text = getString(R.string.plate_goods_type) + board.goodsTypeNames
            tvBGTx.text = getString(R.string.plate_beregisted) + board.customsTypeNames
        })

        // The adapter is handed goodsList itself, so every change to the list must be followed by
        // notifyDataSetChanged, as done throughout.
        adapterSign = AdapterPlate(goodsList)
        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.isNestedScrollingEnabled = false
        rvSignLog.adapter = adapterSign

        // PCS is the starting tab. This also sets the matching hint and a zero counter.
        switchBillType(0)

        //打板结果
        viewModel.boardInfo.observe(this, Observer<BnGoodsInBean> { bean ->
            ViewUtils.requestEditFocus(etScanBill)
            etScanBill.selectAll()
            hideLoading()
            bean.tabPosInt = billType
            goodsList.add(0, bean)
            adapterSign.notifyDataSetChanged()

            //提示音
            if (voiceEnabled) {
                if (bean.exceptionMsg == "") {
                    SoundPlayer.playScanOk()

                    etScanBill.setText("")
                } else {
                    SoundPlayer.playError()

                    etScanBill.selectAll()
                }
            }
            // The whole list is recounted for entries with an empty exceptionMsg. For example,
            // three results with one error show 2. The two branches differ only in their format
            // string, and any other billType leaves the counter unchanged.
            when (billType) {
                0 -> {
                    var totalOk = 0
                    for (b in goodsList) {
                        if (b.exceptionMsg == "") {
                            ++totalOk
                        }
                    }
                    tvTotalPs.text =
                        String.format(getString(R.string.in_storage_total2), totalOk.toString())
                }
                1 -> {
                    var totalOk = 0
                    for (b in goodsList) {
                        if (b.exceptionMsg == "") {
                            ++totalOk
                        }
                    }

                    tvTotalPs.text =
                        String.format(getString(R.string.in_storage_total1), totalOk.toString())
                }
            }

            // The OBP field is cleared after every result, so each bill needs its own OBP number.
            etTrans.setText("")
        })

        //关闭结果
        viewModel.closeResult.observe(this, Observer<String> { result ->
            hideLoading()
            goodsList.clear()
            adapterSign.notifyDataSetChanged()
            //提示音
            if (voiceEnabled) {
                //是否关闭成功,都当成功声播放
                SoundPlayer.playScanOk()
            }
            etScanBill.setText("")
            ViewUtils.requestEditFocus(etScanBill)

            tvRule.text = ""
            tvBan.text = ""
            tvDaili.text = ""
            tvQudao.text = ""
            tvPici.text = ""
            board = BnBoard()
            etTrans.setText("")
            // Unchecking here fires the ckTrans listener, which stores false under "OBP" and moves
            // the focus back to the bill field.
            ckTrans.isChecked = false

            // The button background goes back to its plain look, matching the state with no board
            // selected.
            lyBt.background = getDrawable(R.drawable.board_bt_n)
            when (billType) {
                0 -> {
                    tvTotalPs.text =
                        String.format(getString(R.string.in_storage_total2), "0")
                }
                1 -> {
                    tvTotalPs.text =
                        String.format(getString(R.string.in_storage_total1), "0")
                }
            }
        })

        //打板错误消息
        viewModel.errorMsg.observe(this, Observer<String> { errorMsg ->
            hideLoading()

            //提示音
            if (voiceEnabled) {
                SoundPlayer.playError()
            }

            ViewUtils.showToast(errorMsg)

            etScanBill.selectAll()
            ViewUtils.requestEditFocus(etScanBill)
        })

        // Hardware scans are hooked up here. The Enter key is handled in dispatchKeyEvent, and the
        // keyboard search action by the listeners below.
        observeScan()

        etScanBill.setOnEditorActionListener(scanEditorListener)
        etTrans.setOnEditorActionListener(transEditorListener)
    }

    /*
    Pcs 0  ps 1
     */
    fun switchBillType(billTypePosition: Int) {
        tvPcs.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        tvPs.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        line1.visibility = View.INVISIBLE
        line2.visibility = View.INVISIBLE
        when (billTypePosition) {
            0 -> {
                tvPcs.setTextColor(resources.getColor(R.color.colorPrimary))
                line1.visibility = View.VISIBLE
                billType = 0
                etScanBill.hint = getString(R.string.plate_hint_pcs)
                goodsList.clear()
                adapterSign.notifyDataSetChanged()
                tvTotalPs.text = String.format(getString(R.string.in_storage_total2), "0")
            }
            1 -> {
                tvPs.setTextColor(resources.getColor(R.color.colorPrimary))
                line2.visibility = View.VISIBLE
                billType = 1
                etScanBill.hint = getString(R.string.plate_hint_ps)
                goodsList.clear()
                adapterSign.notifyDataSetChanged()
                tvTotalPs.text = String.format(getString(R.string.in_storage_total1), "0")
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acting only on ACTION_UP makes one Enter press, from a keyboard or a scanner sending
        // keys, trigger once. From the bill field it either moves to the OBP field or submits;
        // from the OBP field it submits. Any other key, or Enter elsewhere, is passed on.
        if (event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            if (etScanBill.hasFocus()) {
                if (ckTrans.isChecked) {
                    ViewUtils.requestEditFocus(etTrans)
                } else {
                    submitScan()
                }
                return true
            } else if (etTrans.hasFocus()) {
                submitScan()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun observeScan() {
        // SoundPlayer is set up here, before any observer can play a sound.
        SoundPlayer.init(this)
        AppContext.ScanEventHub.getInstance().observe(this, object : Observer<String> {
            override fun onChanged(res: String?) {
                if (!resumed) {
                    return
                }

                // Line breaks are removed, and only the text before the first comma is kept. For
                // example, "A123,B456\r\n" becomes "A123". Without a comma, s still holds the text
                // with only \n removed, so \r is stripped again below.
                var s = res?.replace("\n", "")
                val r = s?.replace("\r", "")
                if (r == "") {//如果只扫描到回车,忽略
                    return
                }
                if (r!!.contains(",")) {
                    s = r.split(",")[0]
                }

                // The scan goes to whichever field has focus. If neither field has focus, it is
                // ignored.
                if (etScanBill.isFocused) {
                    etScanBill.setText(s!!.replace("\r", ""))
                    etScanBill.setSelection(etScanBill.length())

                    if (ckTrans.isChecked) {
                        ViewUtils.requestEditFocus(etTrans)
                    } else {
                        submitScan()
                    }

                } else if (etTrans.isFocused) {
                    etTrans.setText(s!!.replace("\r", ""))
                    etTrans.setSelection(etTrans.length())

                    submitScan()
                }
            }
        })
    }

    /**
     * 验证提交打板数据
     */
    fun submitScan() {
        // The checks run in order: bill number, then the OBP number if enabled, then the board.
        // Each failure shows a toast and returns without sending anything.
        val bnBoardScanPram = BnBoardScanPram()

        //1.单据号
        val scanNo = etScanBill.text.toString()
        // This trim drops spaces and control characters, so input made only of those counts as
        // empty.
        if (scanNo.trim { it <= ' ' } == "") {

            ViewUtils.requestEditFocus(etScanBill)

            ViewUtils.showToast(getString(R.string.plate_hint_pcs))
            return
        }

        //2.Trans单据号
        if (ckTrans.isChecked) {
            val transNo = etTrans.text.toString()
            if (transNo.trim { it <= ' ' } == "") {
                ViewUtils.requestEditFocus(etTrans)
                ViewUtils.showToast(getString(R.string.plate_pls_trans_bill))
                return
            }
        }

        //3.板
        if (board.id == 0L) {//等于0则未选择是操作板
            ViewUtils.showToast(getString(R.string.plate_pls_sele_board_close))
            return
        }

        bnBoardScanPram.scanNo = etScanBill.text.toString().trim { it <= ' ' }
        bnBoardScanPram.daboardId = board.id

        //至这里板/单据/trans等已验证完毕
        var noType = ""
        // Tab 0 is sent as "CHILD" and tab 1 as "MAIN". Any other billType sends an empty string.
        when (billType) {
            0 -> {
                noType = "CHILD"
            }
            1 -> {
                noType = "MAIN"
            }
        }
        bnBoardScanPram.noType = noType
        // The board number is read from the tvBan label, which the board picker fills, not from
        // the board object.
        bnBoardScanPram.daboardNo = tvBan.text.toString().trim { it <= ' ' }
        //单据类型 0 子单,1 主单
        bnBoardScanPram.noType = noType

        // refno and validRefno always follow the checkbox, so a stale OBP text is not sent once
        // OBP is off.
        if (ckTrans.isChecked) {
            //验证OBP号
            bnBoardScanPram.refno = etTrans.text.toString().trim { it <= ' ' }
            bnBoardScanPram.validRefno = true
        } else {
            //不带OBP号
            bnBoardScanPram.refno = ""
            bnBoardScanPram.validRefno = false
        }
        // The reply arrives through the boardInfo or errorMsg observer, not as a return value.
        viewModel.loadBoard(bnBoardScanPram)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //扫描二维码返回
        if (requestCode == scanRequestCode) {
            if (null == data || null == data.extras) {
                return
            }
            val bundle = data.extras
            // A result_type other than 1 means the scan did not return a string, so there is
            // nothing to put in the field.
            if (bundle!!.getInt("result_type") != 1) {//如果本次返回非字符串 则不执行操作
                return
            }
            val result = bundle.getString("result_string")
            if (!TextUtils.isEmpty(result)) {
                etScanBill.setText(result)

                if (ckTrans.isChecked) {
                    ViewUtils.requestEditFocus(etTrans)
                } else {
                    submitScan()
                }
            }
        }

        //OBP号
        if (requestCode == transRequestCode) {
            if (null == data || null == data.extras) {
                return
            }
            val bundle = data.extras
            if (bundle!!.getInt("result_type") != 1) {
                return
            }
            val result = bundle.getString("result_string")
            if (!TextUtils.isEmpty(result)) {
                etTrans.setText(result)
                submitScan()
            }
        }

        if (requestCode == boardRequestCode) {
            // Unlike the scan results, the board picker counts only when it returns RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                // This local board shadows the field, which is set only at the end through
                // this.board.
                val board = data?.extras?.getSerializable("data") as BnBoard
                tvRule.text = board.boardRuleName
                tvDaili.text = board.deliveryAgentName
                tvQudao.text = board.channelNames
                tvPici.text = board.dabillNo
                tvBan.text = board.daboardNo
                this.board = board
                // The highlighted background marks that a board is selected. closeResult restores
                // the plain one.
                lyBt.background = getDrawable(R.drawable.board_bt_h)
            }
        }
    }

    /**
     * The keyboard search action follows the same rules as Enter in dispatchKeyEvent. Returning
     * true consumes the action, and other actions fall through.
     */
    private val scanEditorListener: TextView.OnEditorActionListener =
        TextView.OnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //判断下是否开启了OBP
                if (ckTrans.isChecked) {
                    ViewUtils.requestEditFocus(etTrans)
                } else {
                    submitScan()
                }
                return@OnEditorActionListener true
            }
            false
        }

    private val transEditorListener: TextView.OnEditorActionListener =
        TextView.OnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitScan()
                return@OnEditorActionListener true
            }
            false
        }

    override fun onPause() {
        super.onPause()
        // Cleared here so the hub observer ignores scans that arrive while the screen is in the
        // background.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }


}
