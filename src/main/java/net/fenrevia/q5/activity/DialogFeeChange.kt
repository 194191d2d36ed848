/*
 * Runs a dialog-style screen for editing one receivable fee line of an order. The route supplies a
 * fee line id and an order id, and initViews starts the charge-item and order-info requests,
 * presets unit and currency from cached lookup tables, and wires the pickers and buttons. The
 * amount comes from a formula field evaluated with exp4j. For quantity-based units, a price
 * watcher rebuilds that formula as price times an order quantity. The OK button checks the
 * selections and the amount, then saveFee copies the form into feeBean and sends it with a PUT.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import net.objecthunter.exp4j.ExpressionBuilder
import kotlinx.android.synthetic.main.activity_dialog_fee_change.*
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.model.BnInfoSite
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.KemuDialog
import net.fenrevia.q5.dialog.OnKemuSelectListener
import net.fenrevia.q5.dialog.SimpleItemListener
import net.fenrevia.q5.dialog.TableDialog
import net.fenrevia.q5.model.BnKemu
import net.fenrevia.q5.model.resp.BnCHangeFeeBean
import net.fenrevia.q5.model.resp.BnOrderDetail
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

/**
 * Opened through ARouter at this path; inject fills detailId and orderId from the route extras
 * named id and orderId.
 */
@Route(path = "/zmrj/DialogFeeChange")
class DialogFeeChange : BaseActivity() {
    @Autowired(name = "id")
    @JvmField
    var detailId: Int = 0

    @Autowired(name = "orderId")
    @JvmField
    var orderId: Int = 0

    /**
     * Picker option lists. initViews fills calcUnits and payCurrencies from the cached tables, and
     * kemus is passed to KemuDialog as it stands.
     */
    val payCurrencies: ArrayList<BnSimpleTableBean> = ArrayList()
    val calcUnits: ArrayList<BnSimpleTableBean> = ArrayList()
    val kemus: ArrayList<BnKemu> = ArrayList()
    var calcUnit = ""  // 单位代码
    /**
     * Starts as an empty BnOrderDetail. Its quantities are read only when a unit is picked or a
     * price is typed, so the labels and formulas use whatever it holds at that moment.
     */
    var orderDetail = BnOrderDetail() // 订单信息
    /**
     * An empty string means nothing is selected; the OK button refuses to save while calcUnit,
     * currency or kemuCode is empty.
     */
    var currency = ""
    var kemuCode = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_dialog_fee_change
    }

    /**
     * Parses and evaluates an arithmetic formula such as "12*3.5". Any parse or evaluation
     * exception shows a formula-error toast and yields NaN, so callers can tell failure from a
     * numeric result.
     */
    private fun evaluate(str: String): Double {
        return try {
            val e = ExpressionBuilder(str)
            val value = e.build()
            value.evaluate()
        } catch (ex: Exception) {
            ViewUtils.showToast("公式错误")
            ex.printStackTrace()
            Double.NaN
        }
    }

    /**
     * Requests the charge items filtered by ardedObjectType MEMBERSHIP, parsed as a BnKemu list
     * and delivered to KemuListCallback. The subscription is registered with addDisposable only
     * when getJson returned a stream.
     */
    fun loadKemus() {
        val params: MutableMap<String, Any> = HashMap()
        params["ardedObjectType"] = "MEMBERSHIP"
        val disposable = ApiClient.getInstance().getJson("/bms/arded/calltable", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnKemu::class.java))
            ?.subscribeWith(KemuListCallback(null, this))
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Recomputes the money field from the formula field. A blank formula returns early and leaves
     * etMoney as it was. A formula that fails to evaluate clears etMoney rather than leaving a
     * stale amount; otherwise etMoney gets the Double's text, e.g. "42.0".
     */
    fun updateMoney() {
        val calcText = etGS.text.toString()
        if (calcText.trim() == "") {
            return
        }
        val result = evaluate(calcText.trim())
        etMoney.setText(if (result.isNaN()) "" else result.toString())
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    /**
     * Both network loads start before any view wiring, and their results arrive later through
     * callbacks. The rest runs synchronously: it presets labels from the cache, then attaches the
     * listeners.
     */
    override fun initViews() {
        ARouter.getInstance().inject(this)
        loadKemus()
        loadOrderInfo()
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "修改应收费用"
        // read local tables
        val ts = CacheManager.getInstance()
        // Only the tables named bas_calc_unit and bas_pay_cur are used. A default is preset only
        // when a TICKET unit row or a CNY currency row exists; otherwise calcUnit or currency
        // stays empty and the user must pick one.
        val tableStr = ts.getString("simpletab")
        val tables: MutableList<BnSimpleTable> = JSON.parseArray(tableStr, BnSimpleTable::class.java)
        for (tt in tables) {
            if (tt.tableName == "bas_calc_unit") {
                calcUnits.clear()
                calcUnits.addAll(tt.dtls)
                for (t in calcUnits) {
                    if (t.fieldNo == "TICKET") {
                        calcUnit = "TICKET"
                        val tvUnit = findViewById<TextView>(R.id.tvUnit)
                        tvUnit.text = t.fieldName
                    }
                }
            }
            if (tt.tableName == "bas_pay_cur") {
                payCurrencies.clear()
                payCurrencies.addAll(tt.dtls)
                for (t in payCurrencies) {
                    if (t.fieldNo == "CNY") {
                        currency = "CNY"
                        val tvUnit = findViewById<TextView>(R.id.tvMoneyUnit)
                        tvUnit.text = t.fieldName
                    }
                }
            }
        }
        // The unit picker switches how the amount is entered. TICKET hides the price row so the
        // formula is typed directly, while the quantity units show the price row and let
        // priceWatcher build the formula.
        ViewUtils.setOnClick(findViewById<View>(R.id.tvUnit) as TextView, object : Callback {
            override fun call() {
                val dialog = TableDialog(
                    this@DialogFeeChange,
                    getString(R.string.order_fee_title5),
                    calcUnits,
                    object : SimpleItemListener {
                        @SuppressLint("SetTextI18n")
                        override fun onSimpleItemSelected(dialogPlate: TableDialog, bn: BnSimpleTableBean) {
                            val tv = findViewById<TextView>(R.id.tvUnit)
                            tv.text = bn.fieldName
                            calcUnit = bn.fieldNo
                            // Each branch clears price, money and formula so no value computed
                            // under the previous unit survives. A code matching none of these
                            // branches changes only the label and calcUnit, leaving the fields and
                            // the watcher as they were.
                            when (calcUnit) {
                                "TICKET" -> {
                                    // The watcher may still be attached here. Clearing etPrice
                                    // fires it, but calcUnit is already TICKET, so its when
                                    // matches no branch and etGS is not rewritten.
                                    etPrice.setText("")
                                    etMoney.setText("")
                                    etGS.setText("")
                                    val tvPriceUnit = findViewById<TextView>(R.id.tvPriceUnit)
                                    tvPriceUnit.text = ""
                                    val lyPrice = findViewById<LinearLayout>(R.id.lyPrice)
                                    lyPrice.visibility = View.GONE
                                    etPrice.removeTextChangedListener(priceWatcher)
                                }
                                "VOLCBM" -> {
                                    // Detaching before clearing etPrice stops the watcher from
                                    // writing a "*quantity" formula for the empty price.
                                    // Re-attaching at the end also avoids a duplicate registration
                                    // when the same unit is picked twice.
                                    etPrice.removeTextChangedListener(priceWatcher)
                                    etPrice.setText("")
                                    etMoney.setText("")
                                    etGS.setText("")
                                    val lyPrice = findViewById<LinearLayout>(R.id.lyPrice)
                                    lyPrice.visibility = View.VISIBLE
                                    val tvPriceUnit = findViewById<TextView>(R.id.tvPriceUnit)
                                    // Shows the order quantity the typed price will be multiplied
                                    // by; the same value is appended in priceWatcher's VOLCBM
                                    // branch.
                                    tvPriceUnit.text = orderDetail.puVolcbm.toString() + "CBM"
                                    etPrice.addTextChangedListener(priceWatcher)
                                }
                                "PCS" -> {
                                    etPrice.removeTextChangedListener(priceWatcher)
                                    etPrice.setText("")
                                    etMoney.setText("")
                                    etGS.setText("")
                                    val lyPrice = findViewById<LinearLayout>(R.id.lyPrice)
                                    lyPrice.visibility = View.VISIBLE
                                    val tvPriceUnit = findViewById<TextView>(R.id.tvPriceUnit)
                                    tvPriceUnit.text = orderDetail.puPcs.toString() + "件"
                                    etPrice.addTextChangedListener(priceWatcher)
                                }
                                "WEIG" -> {
                                    etPrice.removeTextChangedListener(priceWatcher)
                                    etPrice.setText("")
                                    etMoney.setText("")
                                    etGS.setText("")
                                    val lyPrice = findViewById<LinearLayout>(R.id.lyPrice)
                                    lyPrice.visibility = View.VISIBLE
                                    val tvPriceUnit = findViewById<TextView>(R.id.tvPriceUnit)
                                    tvPriceUnit.text = orderDetail.arWeig.toString() + "KG"
                                    etPrice.addTextChangedListener(priceWatcher)
                                }
                                "ACTUAL" -> {
                                    etPrice.removeTextChangedListener(priceWatcher)
                                    etPrice.setText("")
                                    etMoney.setText("")
                                    etGS.setText("")
                                    val lyPrice = findViewById<LinearLayout>(R.id.lyPrice)
                                    lyPrice.visibility = View.VISIBLE
                                    val tvPriceUnit = findViewById<TextView>(R.id.tvPriceUnit)
                                    tvPriceUnit.text = orderDetail.puActual.toString() + "KG"
                                    etPrice.addTextChangedListener(priceWatcher)
                                }
                            }
                        }

                    })
                dialog.show()
            }
        })
        // The currency picker stores only the chosen code and label; it does not touch the amount
        // fields.
        ViewUtils.setOnClick(findViewById<View>(R.id.tvMoneyUnit) as TextView, object : Callback {
            override fun call() {
                val dialog = TableDialog(
                    this@DialogFeeChange,
                    getString(R.string.order_fee_title6),
                    payCurrencies,
                    object : SimpleItemListener {
                        override fun onSimpleItemSelected(dialogPlate: TableDialog, bn: BnSimpleTableBean) {
                            val tv = findViewById<TextView>(R.id.tvMoneyUnit)
                            tv.text = bn.fieldName
                            currency = bn.fieldNo
                        }

                    })
                dialog.show()
            }
        })
        // Stores the chosen item's code for saving and shows its name. saveFee later reads that
        // name back from tvKemu.
        ViewUtils.setOnClick(
            findViewById<View>(R.id.tvKemu) as TextView, object : Callback {
                override fun call() {
                    val dialog = KemuDialog(this@DialogFeeChange, getString(R.string.order_fee_title2), kemus,
                        object : OnKemuSelectListener {
                            override fun onKemuSelected(dialogPlate: KemuDialog, bn: BnKemu) {
                                val tv = findViewById<TextView>(R.id.tvKemu)
                                tv.text = bn.ardedName
                                kemuCode = bn.ardedCode
                            }

                        })
                    dialog.show()
                }
            })
        ViewUtils.setOnClick(findViewById<View>(R.id.im_sd) as LinearLayout, object : Callback {
            override fun call() {
                finish()
            }
        })
        // Leaving the formula field recomputes the money, so a typed formula shows its result
        // without pressing OK.
        etGS.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    updateMoney()
                }
            }
        }
        // If a plain amount is typed with no formula, the amount itself becomes the formula. A
        // later updateMoney then reproduces the same value instead of leaving etMoney with no
        // formula behind it.
        etMoney.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val mTxt = etMoney.text.toString()
                    if (mTxt.trim() != "") {
                        val gsTxt = etGS.text.toString()
                        if (gsTxt.trim() == "") {
                            etGS.setText(etMoney.text.toString().trim())
                        }
                    }
                }
            }

        }
        // Resets the three selections and their labels and clears money, formula and both remarks.
        // It does not clear etPrice, change the price row's visibility or detach priceWatcher.
        val btNull = findViewById<Button>(R.id.bt1)
        btNull.setOnClickListener {
            calcUnit = ""
            currency = ""
            kemuCode = ""
            val tv1 = findViewById<TextView>(R.id.tvKemu)
            tv1.text = ""
            val tv2 = findViewById<TextView>(R.id.tvUnit)
            tv2.text = ""
            val tv3 = findViewById<TextView>(R.id.tvMoneyUnit)
            tv3.text = ""
            etMoney.setText("")
            etGS.setText("")
            etInRemark.setText("")
            etOutRemark.setText("")
        }
        val btOk = findViewById<Button>(R.id.bt2)
        btOk.setOnClickListener {
            // Recomputes first so the amount checked and saved matches the current formula.
            updateMoney()
            // The checks run in this order: charge item, unit, currency, then amount. The first
            // missing one shows its toast and stops the save.
            if (kemuCode == "") {
                ViewUtils.showToast("请选择科目")
                return@setOnClickListener
            }
            if (calcUnit == "") {
                ViewUtils.showToast("请选择单位")
                return@setOnClickListener
            }
            if (currency == "") {
                ViewUtils.showToast("请选择币别")
                return@setOnClickListener
            }
            val calcText = etGS.text.toString()
            if (calcText.trim() == "") {
                // With no formula, the current amount is turned into one, e.g. money "50" becomes
                // "50*1". The save still stops here, so a second tap on OK is needed.
                etGS.setText(etMoney.text.toString().trim() + "*1")
                ViewUtils.showToast("请输入金额")
                return@setOnClickListener
            }
            val mTxt = etMoney.text.toString()
            // A formula with an empty amount is evaluated once more. If the money field is still
            // blank, the formula did not produce a value and the save is refused.
            if (mTxt.trim() == "") {
                updateMoney()
                val mTxt2 = etMoney.text.toString()
                if (mTxt2.trim() == "") {
                    ViewUtils.showToast("请输入金额")
                    return@setOnClickListener
                }
            }
            saveFee()
        }
    }

    /**
     * Fetches the order by orderId and parses it as BnOrderDetail for
     * FeeChangeOrderDetailCallback; the subscription is kept only when a stream was returned.
     */
    fun loadOrderInfo() {
        val params: MutableMap<String, Any> = HashMap()
        val disposable = ApiClient.getInstance().getJson("/ord/order/" + orderId + "/info", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnOrderDetail::class.java))
            ?.subscribeWith(FeeChangeOrderDetailCallback(null, this))
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Fetches the fee line by detailId, parses it as BnCHangeFeeBean and hands it to
     * ChangeFeeCallback.
     */
    fun loadFeeBean() {
        val params: MutableMap<String, Any> = HashMap()
        val disposable = ApiClient.getInstance().getJson("/bms/orderArDtl/" + detailId, params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnCHangeFeeBean::class.java))
            ?.subscribeWith(ChangeFeeCallback(null, this))
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Writes the form onto the feeBean instance currently held, so fields not assigned here keep
     * that instance's values. Callers run it only after the OK checks, which require non-empty
     * money text.
     */
    fun saveFee() {
        // calc
        feeBean.formula = etGS.text.toString().trim()
        // kemu
        feeBean.ardedCode = tvKemu.text.toString().trim()
        feeBean.ardedCode = kemuCode

        // The name stored is the label text shown by tvKemu, which is set together with kemuCode
        // in the charge-item picker.
        feeBean.ardedName = tvKemu.text.toString().trim()

        // money
        feeBean.charge = etMoney.text.toString().trim().toDouble()
        feeBean.remark = etInRemark.text.toString().trim()
        feeBean.remark2 = etOutRemark.text.toString().trim()
        feeBean.chargeCur = currency
        feeBean.calcUnit = calcUnit

        // The standard currency is taken from the site info returned by ApiClient.getInfoSite(),
        // not chosen on this screen.
        val siteCache: BnInfoSite = ApiClient.getInfoSite()
        feeBean.standardCur = siteCache.standardCur

        // Sends feeBean with a PUT to the path built from orderId, and the response is handed to
        // SaveResultCallback.
        val disposable = ApiClient.getInstance().putJson("/bms/orderArDtl/" + orderId + "/ar/dtl", feeBean)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(SaveResultCallback(null, this))
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Attached only while a quantity unit is selected. On each price edit it rebuilds the formula
     * and recomputes the money.
     */
    private val priceWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when (calcUnit) {
                "VOLCBM" -> {
                    // For example, price "12" with puVolcbm printing as "3.5" sets the formula to
                    // "12*3.5", and updateMoney then shows "42.0". An empty price gives "*3.5",
                    // which fails to evaluate and clears the money.
                    etGS.setText(etPrice.text.toString().trim() + '*' + orderDetail.puVolcbm.toString())
                    updateMoney()
                }
                "PCS" -> {
                    etGS.setText(etPrice.text.toString().trim() + '*' + orderDetail.puPcs.toString())
                    updateMoney()
                }
                "WEIG" -> {
                    etGS.setText(etPrice.text.toString().trim() + '*' + orderDetail.arWeig.toString())
                    updateMoney()
                }
                "ACTUAL" -> {
                    etGS.setText(etPrice.text.toString().trim() + '*' + orderDetail.puActual.toString())
                    updateMoney()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }
    /**
     * Starts as a fresh BnCHangeFeeBean, and saveFee fills it in just before the request is sent.
     */
    var feeBean: BnCHangeFeeBean = BnCHangeFeeBean()
}
