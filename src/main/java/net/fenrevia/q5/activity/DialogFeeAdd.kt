/*
 * Screen for adding one receivable fee line to an order. On start it reads its route arguments and
 * requests the order detail and the list of fee subjects from the server. It fills the unit and
 * currency lists from a cached lookup table, choosing TICKET and CNY first when those are present.
 * The user picks a subject, a unit and a currency through dialogs. For the quantity-based units, a
 * price field appears; its watcher writes a "price*quantity" formula, and exp4j turns that formula
 * into the amount. Submitting checks the choices, fills in the amount from the formula when
 * needed, and posts the fee.
 */
package net.fenrevia.q5.activity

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
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.KemuDialog
import net.fenrevia.q5.dialog.OnKemuSelectListener
import net.fenrevia.q5.dialog.SimpleItemListener
import net.fenrevia.q5.dialog.TableDialog
import net.fenrevia.q5.model.BnKemu
import net.fenrevia.q5.model.resp.BnOrderDetail
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

/**
 * ARouter opens this screen by this path and supplies the "id" and "orderId" extras injected
 * below.
 */
@Route(path = "/zmrj/DialogFeeAdd")
class DialogFeeAdd : BaseActivity() {
    /**
     * Used as the "orderId" body field and in the path of the submit request; it stays 0 when the
     * extra is absent.
     */
    @JvmField
    @Autowired(name = "id")
    var detailId = 0
    /**
     * Used only to build the order-detail URL in loadOrderDetail.
     */
    @JvmField
    @Autowired(name = "orderId")
    var orderId = 0
    /**
     * Created on first lookup; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null result from findViewById is stored but still compared as null, so the lookup runs
     * again next time. The cast to T is unchecked, so a wrong T shows up only where the caller
     * uses the view as that type.
     */
    fun <T : View> findViewCached(res: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![res]
        if (view == null) {
            view = findViewById<View>(res)
            viewCache!![res] = view
        }
        return view as T
    }


    /**
     * The three lists feed the unit, currency and subject pickers; the two table lists are
     * refilled from the cache in initViews.
     */
    val currencyList = ArrayList<BnSimpleTableBean>()
    val unitList = ArrayList<BnSimpleTableBean>()
    val kemuList = ArrayList<BnKemu>()
    /**
     * An empty string means nothing is chosen. bt2 refuses to submit while any of these three is
     * empty.
     */
    var calcUnit = ""
    var currency = ""
    var kemuCode = ""
    /**
     * Starts as a default instance. Unit labels and formulas read its quantity fields when they
     * run, so they use whichever instance is held at that moment.
     */
    var orderDetail = BnOrderDetail()
    override fun getLayoutId(): Int {
        return R.layout.activity_dialog_fee_add
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }


    override fun initViews() {
        // Injection runs again here so that orderId is set before loadOrderDetail builds its URL
        // from it.
        ARouter.getInstance().inject(this)
        loadOrderDetail()
        loadKemuList()
        findViewCached<TextView>(R.id.tvTitle).setText("新增应收费用")
        // 处理本地数据
        val array = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        for (entryd in array) {
            if (entryd.tableName == "bas_calc_unit") {

                unitList.clear()
                unitList.addAll(entryd.dtls)
                // TICKET becomes the default unit only if the cached table contains it; otherwise
                // calcUnit stays empty until the user picks one.
                for (unit in unitList){
                    if(unit.fieldNo == "TICKET"){
                        calcUnit = "TICKET"
                        findViewCached<TextView>(R.id.tvUnit).setText(unit.fieldName)
                    }
                }
            }
            if (entryd.tableName == "bas_pay_cur") {
                currencyList.clear()
                currencyList.addAll(entryd.dtls)
                // The loop variable shadows the currency property, so the property is reached
                // through this@DialogFeeAdd.
                for (currency in currencyList){
                    if(currency.fieldNo == "CNY"){
                        this@DialogFeeAdd.currency = "CNY"
                        findViewCached<TextView>(R.id.tvMoneyUnit).setText(currency.fieldName)
                    }
                }
            }
        }

        // Hidden at start because the default TICKET unit has no quantity to multiply a price by.
        findViewCached<LinearLayout>(R.id.lyPrice).visibility = View.GONE

        ViewUtils.setOnClick(findViewCached<TextView>(R.id.tvUnit), object : Callback {
            override fun call() {
                val dg = TableDialog(this@DialogFeeAdd, getString(R.string.order_fee_title5), unitList, object : SimpleItemListener {
                    override fun onSimpleItemSelected(dialogPlate: TableDialog, bn: BnSimpleTableBean) {
                        findViewCached<TextView>(R.id.tvUnit).setText(bn.fieldName)
                        calcUnit = bn.fieldNo
                        // Each quantity unit removes priceWatcher before clearing etPrice, so the
                        // clear cannot write a formula, and then adds it back once, so it is never
                        // registered twice. For example, VOLCBM with puVolcbm 2.5 shows "2.5CBM".
                        // A code outside these five leaves the fields and the watcher unchanged.
                        when (calcUnit) {
                            "TICKET" -> {
                                // The watcher may still be attached here, but calcUnit is already
                                // TICKET, and its TICKET branch does nothing.
                                findViewCached<ViewClearEditText>(R.id.etPrice).setText("")
                                findViewCached<ViewClearEditText>(R.id.etMoney).setText("")
                                findViewCached<ViewClearEditText>(R.id.etGS).setText("")
                                findViewCached<TextView>(R.id.tvPriceUnit).setText("")
                                findViewCached<LinearLayout>(R.id.lyPrice).visibility = View.GONE
                                findViewCached<ViewClearEditText>(R.id.etPrice).removeTextChangedListener(priceWatcher)
                            }
                            "VOLCBM" -> {
                                findViewCached<ViewClearEditText>(R.id.etPrice).removeTextChangedListener(priceWatcher)
                                findViewCached<ViewClearEditText>(R.id.etPrice).setText("")
                                findViewCached<ViewClearEditText>(R.id.etMoney).setText("")
                                findViewCached<ViewClearEditText>(R.id.etGS).setText("")
                                findViewCached<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                                findViewCached<TextView>(R.id.tvPriceUnit).setText("${orderDetail.puVolcbm}CBM")
                                findViewCached<ViewClearEditText>(R.id.etPrice).addTextChangedListener(priceWatcher)
                            }
                            "PCS" -> {
                                findViewCached<ViewClearEditText>(R.id.etPrice).removeTextChangedListener(priceWatcher)
                                findViewCached<ViewClearEditText>(R.id.etPrice).setText("")
                                findViewCached<ViewClearEditText>(R.id.etMoney).setText("")
                                findViewCached<ViewClearEditText>(R.id.etGS).setText("")
                                findViewCached<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                                findViewCached<TextView>(R.id.tvPriceUnit).setText("${orderDetail.puPcs}件")
                                findViewCached<ViewClearEditText>(R.id.etPrice).addTextChangedListener(priceWatcher)
                            }
                            "WEIG" -> {
                                findViewCached<ViewClearEditText>(R.id.etPrice).removeTextChangedListener(priceWatcher)
                                findViewCached<ViewClearEditText>(R.id.etPrice).setText("")
                                findViewCached<ViewClearEditText>(R.id.etMoney).setText("")
                                findViewCached<ViewClearEditText>(R.id.etGS).setText("")
                                findViewCached<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                                findViewCached<TextView>(R.id.tvPriceUnit).setText("${orderDetail.arWeig}KG")
                                findViewCached<ViewClearEditText>(R.id.etPrice).addTextChangedListener(priceWatcher)
                            }
                            "ACTUAL" -> {
                                findViewCached<ViewClearEditText>(R.id.etPrice).removeTextChangedListener(priceWatcher)
                                findViewCached<ViewClearEditText>(R.id.etPrice).setText("")
                                findViewCached<ViewClearEditText>(R.id.etMoney).setText("")
                                findViewCached<ViewClearEditText>(R.id.etGS).setText("")
                                findViewCached<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                                findViewCached<TextView>(R.id.tvPriceUnit).setText("${orderDetail.puActual}KG")
                                findViewCached<ViewClearEditText>(R.id.etPrice).addTextChangedListener(priceWatcher)
                            }
                        }
                    }
                })
                dg.show()
            }
        })

        // The same currency code is later sent as both the standard and the charge currency.
        ViewUtils.setOnClick(findViewCached<TextView>(R.id.tvMoneyUnit), object : Callback {
            override fun call() {
                val dg = TableDialog(this@DialogFeeAdd, getString(R.string.order_fee_title6), currencyList, object : SimpleItemListener {
                    override fun onSimpleItemSelected(dialogPlate: TableDialog, bn: BnSimpleTableBean) {
                        findViewCached<TextView>(R.id.tvMoneyUnit).setText(bn.fieldName)
                        currency = bn.fieldNo
                    }
                })
                dg.show()
            }
        })
        // Only the subject code is submitted; the name is for display.
        ViewUtils.setOnClick(findViewCached<TextView>(R.id.tvKemu), object : Callback {
            override fun call() {
                val dg = KemuDialog(this@DialogFeeAdd, getString(R.string.order_fee_title2), kemuList, object : OnKemuSelectListener {
                    override fun onKemuSelected(dialogPlate: KemuDialog, bn: BnKemu) {

                        findViewCached<TextView>(R.id.tvKemu).setText(bn.ardedName)
                        kemuCode = bn.ardedCode
                    }
                })
                dg.show()
            }
        })

        ViewUtils.setOnClick(findViewCached<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })

        // Leaving the formula field turns a formula the user typed into the amount.
        findViewCached<ViewClearEditText>(R.id.etGS).setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus){
                updateAmount()
            }

        }

        // Because calcUnit becomes empty, the watcher's when matches no branch, so typing a price
        // no longer rewrites the formula until a unit is picked again.
        findViewCached<Button>(R.id.bt1).setOnClickListener {
            calcUnit = ""
            currency = ""
            kemuCode = ""
            findViewCached<TextView>(R.id.tvKemu).setText("")
            findViewCached<TextView>(R.id.tvUnit).setText("")
            findViewCached<TextView>(R.id.tvMoneyUnit).setText("")
            findViewCached<ViewClearEditText>(R.id.etMoney).setText("")
            findViewCached<ViewClearEditText>(R.id.etGS).setText("")
            findViewCached<ViewClearEditText>(R.id.etInRemark).setText("")
            findViewCached<ViewClearEditText>(R.id.etOutRemark).setText("")
        }
        // Checks run in a fixed order, and only the first failing one is reported.
        findViewCached<Button>(R.id.bt2).setOnClickListener {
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
            // With an empty formula, the formula is prefilled from the amount (amount 120 gives
            // "120*1") and the user must tap again, even when an amount is already present.
            if (findViewCached<ViewClearEditText>(R.id.etGS).text.toString().trim() == "") {
                findViewCached<ViewClearEditText>(R.id.etGS).setText(findViewCached<ViewClearEditText>(R.id.etMoney).text.toString().trim() + "*1")
                ViewUtils.showToast("请输入金额")
                return@setOnClickListener
            }
            // An amount is derived from the formula only when the amount field is empty. A bad
            // formula yields NaN, which leaves the field empty, so submission stops.
            if (findViewCached<ViewClearEditText>(R.id.etMoney).text.toString().trim() == "") {
               updateAmount()
                if (findViewCached<ViewClearEditText>(R.id.etMoney).text.toString().trim() == "") {
                    ViewUtils.showToast("请输入金额")
                    return@setOnClickListener
                }
            }
            submitFee()
        }
    }

    /**
     * With an empty formula, this returns and leaves the amount as it is. Otherwise "12*2.5" gives
     * 30.0, written in Double.toString form.
     */
    fun updateAmount(){
        if (findViewCached<ViewClearEditText>(R.id.etGS).text.toString().trim() == "") {
            return
        }
        val money = evaluateFormula(findViewCached<ViewClearEditText>(R.id.etGS).text.toString().trim())
        findViewCached<ViewClearEditText>(R.id.etMoney).setText(if (money.isNaN()) "" else money.toString())
    }


    /**
     * When getJson returns null, nothing is requested and no error is shown. The response is
     * parsed into BnOrderDetail and handled by OrderDetailCallback.
     */
    fun loadOrderDetail() {
        val map = HashMap<String, Any>()
        val observable = ApiClient.getInstance().getJson("/ord/order/$orderId/info", map)
        if (observable != null) {
            val callback = OrderDetailCallback(null, this)
            observable
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnOrderDetail::class.java))
                .subscribeWith(callback)
            // Registered with addDisposable along with the other requests on this screen.
            addDisposable(callback)
        }

    }

    fun loadKemuList(){
        val map = HashMap<String, Any>()
        // Limits the subject list to the MEMBERSHIP object type.
        map["ardedObjectType"] = "MEMBERSHIP"
        val observable = ApiClient.getInstance().getJson("/bms/arded/calltable", map)
        if (observable != null) {
            val callback = KemuCallback(null, this)
            observable
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnKemu::class.java))
                .subscribeWith(callback)
            addDisposable(callback)
        }
    }

    /**
     * Expects the validation in bt2 to have run first.
     */
    fun submitFee() {
        val map = HashMap<String, Any>()
        // detailId, not orderId, goes into both this field and the request path.
        map["orderId"] = detailId
        map["standardCur"] = currency
        map["chargeCur"] = currency
        map["calcUnit"] = calcUnit
        map["ardedCode"] = kemuCode
        map["charge"] = findViewCached<ViewClearEditText>(R.id.etMoney).text.toString().trim().toDouble()
        map["formula"] = findViewCached<ViewClearEditText>(R.id.etGS).text.toString().trim()
        map["remark"] = findViewCached<ViewClearEditText>(R.id.etInRemark).text.toString().trim()
        map["remark2"] = findViewCached<ViewClearEditText>(R.id.etOutRemark).text.toString().trim()
        val observable = ApiClient.getInstance().postJson("/bms/orderArDtl/$detailId/ar/dtl", map)
        if (observable != null) {
            val callback = SaveCallback(null, this)
            observable
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(callback)
            addDisposable(callback)
        }

    }

    /**
     * Attached to etPrice only while a quantity unit is selected. Each change rewrites the formula
     * as price times that unit's order quantity and recomputes the amount: price 12 with puPcs 10
     * gives "12*10" and 120.0.
     */
    internal val priceWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // 在文本发生变化时执行的操作
            when (calcUnit) {
                "TICKET" -> {

                }
                "VOLCBM" -> {
                    // Writing to etGS does not retrigger this watcher, because the watcher listens
                    // on etPrice.
                    findViewCached<ViewClearEditText>(R.id.etGS).setText("${findViewCached<ViewClearEditText>(R.id.etPrice).text.toString().trim()}*${orderDetail.puVolcbm}")
                    updateAmount()

                }
                "PCS" -> {
                    findViewCached<ViewClearEditText>(R.id.etGS).setText("${findViewCached<ViewClearEditText>(R.id.etPrice).text.toString().trim()}*${orderDetail.puPcs}")
                    updateAmount()

                }
                "WEIG" -> {
                    findViewCached<ViewClearEditText>(R.id.etGS).setText("${findViewCached<ViewClearEditText>(R.id.etPrice).text.toString().trim()}*${orderDetail.arWeig}")
                    updateAmount()

                }
                "ACTUAL" -> {
                    findViewCached<ViewClearEditText>(R.id.etGS).setText("${findViewCached<ViewClearEditText>(R.id.etPrice).text.toString().trim()}*${orderDetail.puActual}")
                    updateAmount()

                }
            }
        }

        override fun afterTextChanged(editable: Editable) {
        }
    }

    /**
     * Any exception from parsing or evaluating shows a formula-error toast and returns NaN;
     * updateAmount turns NaN into an empty amount.
     */
    private fun evaluateFormula(formula: String): Double {

        return try {
            ExpressionBuilder(formula).build().evaluate()
        } catch (e: Exception) {
            ViewUtils.showToast("公式错误")
            e.printStackTrace()
            Double.NaN
        }
    }

}
