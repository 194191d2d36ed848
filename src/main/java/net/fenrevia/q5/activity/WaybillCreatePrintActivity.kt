/*
 * Shows a pick order's waybill details and prints its label and order PDFs on a Bluetooth printer
 * chosen on BlueSearchActivity. On start the routed order detail and lookup tables cached in UtSp
 * fill the form. The view model's order info then replaces the default goods, customs and
 * tax-payment labels. The create button checks the piece range and asks the view model for PDFs.
 * Observers decode the returned Base64 text into files under the public Downloads/Q5 folder,
 * render the pages to bitmaps with PdfRenderer, and queue them on PrintExecutor. The printing
 * flag, set and cleared in the printer callback overrides, stops repeated connects, and a
 * main-looper handler turns messages from other threads into toasts.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.gprinter.utils.b_2
import com.gprinter.utils.MembershipLevel
import com.gprinter.utils.d_2
import com.tencent.qcloud.tuicore.R as TuiCoreR

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import com.gprinter.utils.PrinterDevices
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.UtSp
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.ble.BlueSearchActivity
import net.fenrevia.q5.ble.PrintCommandBuilder
import net.fenrevia.q5.ble.PrintExecutor
import net.fenrevia.q5.ble.PrintPage
import net.fenrevia.q5.ble.PrinterManager
import net.fenrevia.q5.viewmodel.OrderViewModel
import net.fenrevia.q5.model.resp.BnOrderInfoById
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

/**
 * Reached through ARouter at this path; the caller passes the order as the beanDetail value, which
 * initTitle injects.
 */
@Route(path = "/zmrj/WaybillCreatePrintActivity")
class WaybillCreatePrintActivity : ViewModelActivity<OrderViewModel>(), b_2 {
    /**
     * Starts as an empty response and is replaced by ARouter.inject in initTitle before
     * fillOrderDetail reads it.
     */
    @JvmField
    @Autowired(name = "beanDetail")
    var pickOrderDetail: BnPickOrderDetailResp= BnPickOrderDetailResp()
    /**
     * Goods-type rows from the bas_goods_type table, filled in initTitle and searched by fieldNo
     * to turn an order's code into its display name.
     */
    val goodsTypes = ArrayList<BnSimpleTableBean>()
    /**
     * Pages gathered by the pdfList observer across all returned PDFs; printPdf builds its own
     * local list instead of using this one.
     */
    val pages= ArrayList<PrintPage>()
    private val products = ArrayList<BnProduct>()
    /**
     * Rows from bas_customs_type, searched by fieldNo the same way as goodsTypes.
     */
    val customsTypes = ArrayList<BnSimpleTableBean>()
    /**
     * Rows from bas_tax_pay_type, searched by fieldNo the same way as goodsTypes.
     */
    val taxPayTypes = ArrayList<BnSimpleTableBean>()
    /**
     * Address read from UtSp under BlueSearchActivity.T_MAC_KEY in bindViewModel and again in
     * onResume; an empty string means no printer is chosen, and connectPrinter refuses it.
     */
    var macAddress: String = ""
        private set
    /**
     * Codes from the latest order info, compared against fieldNo in the lookup lists.
     */
    var customsType: String = ""
    var goodsType: String = ""
    var taxPayType: String = ""

    /**
     * Copies the order into the form and starts loading the full order info; its observer fills
     * the packing colours and lookup labels when the data arrives. The lookup lists must already
     * be filled, as initTitle does before calling this, or those labels keep their defaults.
     */
    private fun fillOrderDetail(orderDetailBean: BnPickOrderDetailResp) {
        findViewById<TextView>(R.id.tvVip2).text = orderDetailBean.membershipName
        findViewById<TextView>(R.id.tvProduct2).text = orderDetailBean.pkbill.productCode
        findViewById<TextView>(R.id.tvDest).text = orderDetailBean.pkbill.destName
        findViewById<TextView>(R.id.etRefNo).text = orderDetailBean.pkbill.referenceno
        // These checks only ever set a box to checked; any other state leaves it as the layout had
        // it.
        if (orderDetailBean.pkbill.compoundState == "TOCOMPOUND") {
            findViewById<CheckBox>(R.id.ck_YesWeig).isChecked= true
        }
        if (orderDetailBean.pkbill.isconfirmedWeig == "Y") {
            findViewById<CheckBox>(R.id.ck_NoWeig).isChecked = true
        }
        // The load is requested before the observer is attached; LiveData hands its current value
        // to a new active observer, so a result posted in between is still seen.
        viewModel.loadOrderInfo(orderDetailBean.pkbill.orderId)
        viewModel.orderInfo.observe(this, object : Observer<BnOrderInfoById> {
            override fun onChanged(v: BnOrderInfoById) {
                goodsType = v.goodsTypes
                customsType = v.customsType
                taxPayType = v.taxPayType
                // The matched packing's radio text turns white and the other two blue: DOC whitens
                // raPkg3, PAK raPkg2, WPX raPkg1. Any other value leaves the colours unchanged.
                when (v.packing) {
                    "DOC" -> {
                        findViewById<RadioButton>(R.id.raPkg1).setTextColor(resources.getColor(
                            R.color.blue
                        ))
                        findViewById<RadioButton>(R.id.raPkg2).setTextColor(resources.getColor(
                            R.color.blue
                        ))
                        findViewById<RadioButton>(R.id.raPkg3).setTextColor(resources.getColor(
                            TuiCoreR.color.white
                        ))
                    }
                    "PAK" -> {
                        findViewById<RadioButton>(R.id.raPkg1).setTextColor(resources.getColor(
                            R.color.blue
                        ))
                        findViewById<RadioButton>(R.id.raPkg2).setTextColor(resources.getColor(
                            TuiCoreR.color.white
                        ))
                        findViewById<RadioButton>(R.id.raPkg3).setTextColor(resources.getColor(
                            R.color.blue
                        ))
                    }
                    "WPX" -> {
                        findViewById<RadioButton>(R.id.raPkg1).setTextColor(resources.getColor(
                            TuiCoreR.color.white
                        ))
                        findViewById<RadioButton>(R.id.raPkg2).setTextColor(resources.getColor(
                            R.color.blue
                        ))
                        findViewById<RadioButton>(R.id.raPkg3).setTextColor(resources.getColor(
                            R.color.blue
                        ))
                    }
                }
                // Linear search by fieldNo; if no row matches, the default label set in initTitle
                // stays.
                if (!goodsTypes.isNullOrEmpty()) {
                    for (item in goodsTypes) {
                        if (item.fieldNo == goodsType) {
                            findViewById<TextView>(R.id.tvGoodsType).text = item.fieldName
                        }
                    }
                }
                if (!customsTypes.isNullOrEmpty()) {
                    for (item in customsTypes) {
                        if (item.fieldNo == customsType) {
                            findViewById<TextView>(R.id.tvBaoguan).text = item.fieldName
                        }
                    }
                }
                if (!taxPayTypes.isNullOrEmpty()) {
                    for (item in taxPayTypes) {
                        if (item.fieldNo == taxPayType) {
                            findViewById<TextView>(R.id.tvPayType).text = item.fieldName
                        }
                    }
                }

            }

        })

        findViewById<TextView>(R.id.etPcs).text = orderDetailBean.pkbill.apptPcs.toString()
        findViewById<TextView>(R.id.etWeig).text = orderDetailBean.pkbill.apptActual
        findViewById<TextView>(R.id.tvOrderNo).text = orderDetailBean.pkbillNo
        // Drops a zero fraction for display: apptActual "12.0" gives "12", while "12.5" stays
        // "12.5". Both apptActual and apptVolcbm must parse as numbers.
        val weigStr = if (orderDetailBean.apptActual.toDouble() % 1.0 == 0.0) {
            orderDetailBean.apptActual.toDouble().toInt().toString()
        } else {
            orderDetailBean.apptActual.toDouble().toString()
        }
        val volStr = if (orderDetailBean.apptVolcbm.toDouble() % 1.0 == 0.0) {
            orderDetailBean.apptVolcbm.toDouble().toInt().toString()
        } else {
            orderDetailBean.apptVolcbm.toDouble().toString()
        }
        // Passes pieces, weight text and volume text, in that order, to the pick_mes_detail_total
        // format.
        val content = getString(R.string.pick_mes_detail_total)
        findViewById<TextView>(R.id.tvOrderGoods).text = String.format(content, orderDetailBean.apptPcs, weigStr, volStr)
    }

    /**
     * Runs on the main looper, so toasts asked for from printing threads appear on the UI thread.
     * MSG_TOAST and MSG_ERROR carry their text in obj, MSG_STATE_GET_FAILED carries a status code
     * in arg1, and MSG_CONNECT_FAILED carries nothing.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TOAST, MSG_ERROR -> {
                    val txt = msg.obj as String
                    ViewUtils.showToast(txt)
                }
                MSG_STATE_GET_FAILED -> {
                    val result = msg.arg1
                    // Each known status maps to one message: -1 uses inline text, while 1, 0, -2,
                    // -3 and -4 use goprint string resources; any other code shows nothing.
                    if (result == -1) {
                        ViewUtils.showToast("打印机状态获取失败，请检查打印机是否缺纸或开盖")
                    } else if (result == 1) {
                        ViewUtils.showToast(getString(R.string.goprint4))
                    } else if (result == 0) {
                        ViewUtils.showToast(getString(R.string.goprint5))
                    } else if (result == -2) {
                        ViewUtils.showToast(getString(R.string.goprint7))
                    } else if (result == -3) {
                        ViewUtils.showToast(getString(R.string.goprint6))
                    } else if (result == -4) {
                        ViewUtils.showToast(getString(R.string.goprint8))
                    }
                }
                MSG_CONNECT_FAILED -> {
                    // The close call runs on a new thread rather than on the main looper; the
                    // toast below is shown at once without waiting for it.
                    Thread {
                        if (PrinterManager.getPortManager() != null) {
                            PrinterManager.close()
                        }
                    }.start()
                    val txt = getString(R.string.goprint11)
                    ViewUtils.showToast(txt)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Wraps the text in a MSG_TOAST so the main-looper handler shows it, whichever thread calls
     * this.
     */
    private fun postMessage(txt: String) {
        val msg = Message()
        msg.what = MSG_TOAST
        msg.obj = txt
        handler.sendMessage(msg)
    }

    /**
     * An empty address shows a toast and returns. Otherwise a port config is built from this
     * activity (given twice), the address, and the d_2.BLUETOOTH and MembershipLevel.TSC
     * constants, and is passed to PrinterManager.connect.
     */
    private fun connectPrinter(macAddress: String) {
        if (macAddress == "") {
            ViewUtils.showToast("没有选择打印机")
            return
        }
        val portConfig = PrinterDevices.Build()
            .u(this)
            .t(d_2.BLUETOOTH)
            .v(macAddress)
            .s(MembershipLevel.TSC)
            .r(this)
            .build()
        PrinterManager.connect(portConfig)
    }

    /**
     * Set true in a and false in c and f; read through isPrinting so the checkbox listeners and
     * onResume skip connectPrinter while it is true.
     */
    private var printing = false

    val isPrinting: Boolean
        get() = printing

    /**
     * 使用PdfRenderer解析PDF生成Bitmap显示
     * @param pdf
     */
    fun printPdf(pdf: File) {
        // Treats etStart..etEnd as 1-based and inclusive, turning them into 0-based page indices:
        // start 1 and end 3 open pages 0, 1 and 2. A non-numeric field or an index past the
        // document ends in the catch below, and nothing prints.
        val pages= ArrayList<PrintPage>()
        try {
            val pdfRenderer = PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))
            val startItem = findViewById<ViewClearEditText>(R.id.etStart).text.toString().trim().toInt()-1
            val endItem = findViewById<ViewClearEditText>(R.id.etEnd).text.toString().trim().toInt()
            var over12="1"
            var overW="1"
            for (i in startItem until endItem) {
                val page = pdfRenderer.openPage(i)
                val page_ParcelFileDescriptorHillRatio = page.height.toDouble() / page.width
                val bitmap: Bitmap
                // Paper setting "2" fixes the width at 566 px and keeps the page ratio; otherwise
                // the width is page width × 2 × 1.32 and the height is page width × 2 × ratio ×
                // 1.33. A 200 × 300 page gives 528 × 798 on the default paper and 566 × 849 on
                // paper 2.
                var w= if (UtSp.self().getStringOrDefault("printPaper", "1") == "2") {
                    566
                } else (page.width * 2* 1.32).toInt()
                val h=  if (UtSp.self().getStringOrDefault("printPaper", "1") == "2") {
                    (566 * page_ParcelFileDescriptorHillRatio).toInt()
                } else (page.width * 2 * page_ParcelFileDescriptorHillRatio* 1.33).toInt()
                // Any page taller than 890 px or wider than 600 px flags the whole run, but the
                // check waits until every page is rendered. A 288-wide page on the default paper
                // gives w = 760, which sets the width flag.
                if (h>890) over12="2"
                if (w>600) overW="2"
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The bitmap is filled white before rendering, so areas the PDF leaves transparent
                // come out blank.
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                page.render(bitmap, Rect(0, 0, w, h), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                val printPage= PrintPage()

                printPage.setBitmap(bitmap)
                // The stored ratio and width are those of the PDF page, not of the scaled bitmap.
                printPage.setRatio(page.height.toDouble() / page.width)
                printPage.setWidth(page.width)
                pages.add(printPage)
                page.close()
            }
            pdfRenderer.close()
            // Height is tested first, so only one toast shows when both limits are exceeded, and
            // no page is sent.
            if (over12=="2"){
                ViewUtils.showToast("打印高度超过打印机能打印最大高度12cm，无法打印，请修改模版")
                return
            }else if (overW=="2"){
                ViewUtils.showToast("打印高度超过打印机能打印最大高度7.5cm，无法打印，请修改模版")
                return
            }
            // This loading indicator is hidden by the printPages task when it ends.
            showLoading("正在打印")
            printPages(pages)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 使用PdfRenderer解析PDF生成Bitmap显示
     * @param pdf
     */
    fun renderPages(pdf: File,type: Int): MutableList<PrintPage>? {
        // Uses the same sizing and limits as printPdf but returns the pages instead of printing
        // them. Type 0 takes the etStart..etEnd range; any other type renders every page from 1 to
        // pageCount. Returns null after a limit toast or any exception.
        val pages= ArrayList<PrintPage>()
        try {
            val pdfRenderer = PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))
            var startPage = 1
            var endPage = pdfRenderer.pageCount
            if (type==0) {
                startPage  = findViewById<ViewClearEditText>(R.id.etStart).text.toString().trim().toInt()
                endPage  = findViewById<ViewClearEditText>(R.id.etEnd).text.toString().trim().toInt()
            }
            var over12="1"
            var overW="1"
            // startPage is 1-based, so the loop runs from startPage-1 to endPage-1; for a 4-page
            // document with type 1 that is pages 0 to 3.
            for ( i in startPage-1 until endPage) {
                val page = pdfRenderer.openPage(i)
                val page_ParcelFileDescriptorHillRatio = page.height.toDouble() / page.width
                val bitmap: Bitmap
                var w= if (UtSp.self().getStringOrDefault("printPaper", "1") == "2") {
                    566
                } else (page.width * 2* 1.32).toInt()
                val h=  if (UtSp.self().getStringOrDefault("printPaper", "1") == "2") {
                    (566 * page_ParcelFileDescriptorHillRatio).toInt()
                } else (page.width * 2 * page_ParcelFileDescriptorHillRatio* 1.33).toInt()
                if (h>890) over12="2"
                if (w>600) overW="2"
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                page.render(bitmap, Rect(0, 0, w, h), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                val printPage= PrintPage()
                printPage.setBitmap(bitmap)
                printPage.setRatio(page.height.toDouble() / page.width)
                printPage.setWidth(page.width)
                pages.add(printPage)
                page.close()
            }
            pdfRenderer.close()
            if (over12=="2"){
                ViewUtils.showToast("打印高度超过打印机能打印最大高度12cm，无法打印，请修改模版")
                return null
            }else if (overW=="2"){
                ViewUtils.showToast("打印高度超过打印机能打印最大高度7.5cm，无法打印，请修改模版")
                return null
            }
            return pages
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Does the sending in a task on PrintExecutor, not on the calling thread. With no port manager
     * it shows goprintCon0 and sends nothing. Otherwise each page is turned into commands by
     * PrintCommandBuilder and passed to the port manager's i in list order. An exception stops the
     * remaining pages and its message reaches the user through postMessage.
     */
    fun printPages(bitmaps: MutableList<PrintPage>) {
        PrintExecutor.getInstance().addTask(Runnable {
            try {
                if (PrinterManager.getPortManager() == null) {
                    ViewUtils.showToast(getString(net.fenrevia.libroot.R.string.goprintCon0))
                    hideLoading()
                } else {
                    for ( bitmap in bitmaps) {
                        PrinterManager.getPortManager().i(PrintCommandBuilder.build(bitmap))
                    }
                }
            } catch (e: IOException) {
                hideLoading()
                postMessage(getString(R.string.goprintERR) + e.message)
            } catch (e: Exception) {
                hideLoading()
                postMessage(getString(R.string.goprintERR) + e.message)
            } finally {
                hideLoading()
                if (PrinterManager.getPortManager() == null) {
                    PrinterManager.close()
                }
            }
        })
    }

    /**
     * Shows goprintCon1 and sets printing, so the listeners and onResume stop calling
     * connectPrinter.
     */
    override fun a(v: PrinterDevices) {
        ViewUtils.showToast(getString(net.fenrevia.libroot.R.string.goprintCon1))
        printing = true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_order_print
    }

    /**
     * Injection must come first because pickOrderDetail is read at the end of this method. The
     * simpletab and producttab values in UtSp must hold JSON arrays, since the parsed lists are
     * used without a null check.
     */
    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        PrinterManager.getInstance()

        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)

        val simpleTables = JSON.parseArray(UtSp.self().getString("simpletab"), BnSimpleTable::class.java)

        val bnProducts = JSON.parseArray(UtSp.self().getString("producttab"), BnProduct::class.java)
        products.clear()
        products.addAll(bnProducts)

        // Each matching table replaces its list and sets a default label: PH for goods type, OTHER
        // for customs and CC for tax payment. Order info overwrites these later if its codes
        // match.
        for (item in simpleTables) {
            if (item.tableName == "bas_goods_type") {
                goodsTypes.clear()
                goodsTypes.addAll(item.dtls)
                for (item in goodsTypes) {
                    if (item.fieldNo == "PH") {
                        findViewById<TextView>(R.id.tvGoodsType).text = item.fieldName
                    }
                }
            }
            if (item.tableName == "bas_customs_type") {
                customsTypes.clear()
                customsTypes.addAll(item.dtls)
                for (item in customsTypes) {
                    if (item.fieldNo == "OTHER") {
                        findViewById<TextView>(R.id.tvBaoguan).text = item.fieldName
                    }
                }
            }
            if (item.tableName == "bas_tax_pay_type") {
                taxPayTypes.clear()
                taxPayTypes.addAll(item.dtls)
                for (item in taxPayTypes) {
                    if (item.fieldNo == "CC") {
                        findViewById<TextView>(R.id.tvPayType).text = item.fieldName
                    }
                }
            }
        }
        tvTitle?.text = getString(R.string.printLabel)
        findViewById<Button>(R.id.tvBtCreate).text = getString(R.string.printLabel)
        // Called only after the lists are filled, so the order-info observer can find names for
        // its codes.
        fillOrderDetail(pickOrderDetail)
        viewModel.loadOrderPcsList(pickOrderDetail.pkbill.orderId)
        findViewById<CheckBox>(R.id.ckPrint).isChecked=true
        findViewById<CheckBox>(R.id.ckPrintOrder).isChecked=true
        // The range defaults to every piece, from 1 to apptPcs, which is also the limit the create
        // button checks against.
        findViewById<ViewClearEditText>(R.id.etStart).setText("1")
        findViewById<ViewClearEditText>(R.id.etEnd).setText(pickOrderDetail.pkbill.apptPcs.toString())

    }


    @SuppressLint("CheckResult", "SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()

        // Read before the listeners are attached, because they test it to choose between the
        // dialog and connecting.
        macAddress = UtSp.self().getString(BlueSearchActivity.T_MAC_KEY)
        // Checking the box with no printer offers to open BlueSearchActivity; with a printer it
        // connects unless printing is already set. Unchecking does nothing.
        findViewById<CheckBox>(R.id.ckPrint).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    if (macAddress == "") {
                        showAlertDialog(
                            null,
                            getString(R.string.no_printer), getString(net.fenrevia.libroot.R.string.sw),
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                            },
                            getString(net.fenrevia.libroot.R.string.ok),
                            DialogInterface.OnClickListener { dialog, _ ->
                                val context = (dialog as Dialog).context
                                context.startActivity(Intent(context, BlueSearchActivity::class.java))
                            }
                        )
                    } else {
                        if (!isPrinting) connectPrinter(macAddress)
                    }
                }
            }
        })
        findViewById<CheckBox>(R.id.ckPrintOrder).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    if (macAddress == "") {
                        // Unlike ckPrint, the first button here also unchecks ckPrintOrder, so the
                        // box does not stay checked without a printer.
                        showAlertDialog(
                            null, getString(R.string.no_printer), getString(net.fenrevia.libroot.R.string.sw),
                            DialogInterface.OnClickListener { _, _ ->
                                findViewById<CheckBox>(R.id.ckPrintOrder).isChecked = false
                            }, getString(net.fenrevia.libroot.R.string.ok),
                            DialogInterface.OnClickListener { dialog, _ ->
                                val context = (dialog as Dialog).context
                                context.startActivity(Intent(context, BlueSearchActivity::class.java))
                            }
                        )
                    } else {
                        if (!isPrinting) connectPrinter(macAddress)
                    }
                }
            }
        })

        // Both values must parse, lie in 1..apptPcs, and start must not exceed end; each failure
        // shows its own toast and stops. With apptPcs 5, start 2 and end 6 fail at the
        // end-over-total check.
        ViewUtils.setOnClick(findViewById<Button>(R.id.tvBtCreate), object : Callback {
            override fun call() {
                var startItem=1
                var endItem=1
                try {
                    startItem = findViewById<ViewClearEditText>(R.id.etStart).text.toString().trim().toInt()
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.printS))
                    return
                }
                try {
                    endItem = findViewById<ViewClearEditText>(R.id.etEnd).text.toString().trim().toInt()
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.printE))
                    return
                }
                if (startItem<1){
                    ViewUtils.showToast("开始件数必须大于0")
                    return
                }
                if (startItem>pickOrderDetail.pkbill.apptPcs){
                    ViewUtils.showToast("开始件数不能大于总件数")
                    return
                }
                if (endItem<1){
                    ViewUtils.showToast("结束件数必须大于0")
                    return
                }
                if (endItem>pickOrderDetail.pkbill.apptPcs){
                    ViewUtils.showToast("结束件数不能大于总件数")
                    return
                }
                if (startItem>endItem){
                    ViewUtils.showToast("开始件数不能大于结束件数")
                    return
                }
                showLoading(getString(R.string.printloading))
                // With both boxes checked, one fetchOrderPdfWithFlag request with flag 0 is sent
                // and the requests below are skipped. Otherwise flag 1 is requested for ckPrint or
                // flag 2 for ckPrintOrder.
                if (findViewById<CheckBox>(R.id.ckPrint).isChecked&&findViewById<CheckBox>(R.id.ckPrintOrder).isChecked){
                    viewModel.fetchOrderPdfWithFlag(pickOrderDetail.pkbill.orderId, 0)
                    return
                }
                if (findViewById<CheckBox>(R.id.ckPrint).isChecked){
                    viewModel.fetchOrderPdf(pickOrderDetail.pkbill.orderId, 1)
                }
                if (findViewById<CheckBox>(R.id.ckPrintOrder).isChecked){
                    viewModel.fetchOrderPdf(pickOrderDetail.pkbill.orderId, 2)
                }
            }
        })

        // Both modifySuccess and printError show their text in a dialog; only printError also
        // hides the loading indicator.
        viewModel.modifySuccess.observe(this, object : Observer<String> {
            override fun onChanged(v: String) {
                showDialog(v)
            }
        })
        viewModel.printError.observe(this, object : Observer<String> {
            override fun onChanged(v: String) {
                showDialog(v)
                hideLoading()
            }
        })

        // Handles a single Base64 PDF: strips CRLF breaks, decodes and writes it on a background
        // thread to Downloads/Q5/Q5<millis>.pdf, then prints on the UI thread because printPdf
        // reads the range fields.
        viewModel.pdfString.observe(this, object : Observer<String> {
            override fun onChanged(v: String) {
                hideLoading()
                val rootPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator
                )
                val file = File(rootPath.toString())
                file.mkdirs()
                val filePath = "${rootPath.toString()}/Q5${System.currentTimeMillis()}.pdf"
                LogUtil.d(filePath)
                val pdfStr = v.replace("\r\n", "")
                BackgroundRunner.run(Runnable {
                    val decodedString: ByteArray = Base64.decode(pdfStr, Base64.DEFAULT)
                    val outputStream = FileOutputStream(File(filePath))
                    outputStream.write(decodedString, 0, decodedString.size)
                    outputStream.flush()
                    outputStream.close()
                    LogUtil.d("pdf下载成功")
                    runOnUiThread {
                        printPdf(File(filePath))
                    }
                })
            }
        })
        // Handles several PDFs. The index in each file name keeps files written in the same
        // millisecond from overwriting each other.
        viewModel.pdfList.observe(this, Observer<List<String>> { pdfStrings ->
            hideLoading()
            val rootPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator
            )
            File(rootPath.toString()).mkdirs()
            BackgroundRunner.run(Runnable {
                val files = pdfStrings.mapIndexed { index, pdfStr ->
                    val pdfFile = File("${rootPath.toString()}/Q5${System.currentTimeMillis()}_$index.pdf")
                    val decodedString: ByteArray = Base64.decode(pdfStr.replace("\r\n", ""), Base64.DEFAULT)
                    val outputStream = FileOutputStream(pdfFile)
                    outputStream.write(decodedString, 0, decodedString.size)
                    outputStream.flush()
                    outputStream.close()
                    pdfFile
                }
                runOnUiThread {
                    // Cleared first so an earlier batch is not printed again. The index doubles as
                    // the renderPages type, and a null from any file returns before printing, so
                    // one oversized or unreadable PDF cancels the whole batch.
                    pages.clear()
                    // 第一个PDF按所选件数范围打印，其余整份打印
                    for ((index, pdfFile) in files.withIndex()) {
                        val rendered = renderPages(pdfFile, index) ?: return@runOnUiThread
                        pages.addAll(rendered)
                    }
                    showLoading("正在打印")
                    printPages(pages)
                }
            })
        })

    }

    /**
     * Clears printing, shows goprintCon3 and posts MSG_CONNECT_FAILED, whose handler closes the
     * printer on another thread and shows goprint11.
     */
    override fun c() {
        printing = false
        ViewUtils.showToast(getString(net.fenrevia.libroot.R.string.goprintCon3))
        handler.obtainMessage(MSG_CONNECT_FAILED).sendToTarget()
    }

    /**
     * Same steps as c, but with the goprintCon4 message.
     */
    override fun f() {
        printing = false
        ViewUtils.showToast(getString(net.fenrevia.libroot.R.string.goprintCon4))
        handler.obtainMessage(MSG_CONNECT_FAILED).sendToTarget()
    }

    /**
     * Only shows goprintCon5; printing is left as it was.
     */
    override fun h() {
        ViewUtils.showToast(getString(net.fenrevia.libroot.R.string.goprintCon5))
    }

    /**
     * The received bytes are not used.
     */
    override fun g(bs: ByteArray) {

    }

    override fun onConnecting() {
        ViewUtils.showToast(getString(net.fenrevia.libroot.R.string.goprintCon6))
    }

    /**
     * Closes the printer connection as the activity is destroyed, but only when a port manager
     * exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (PrinterManager.getPortManager() != null) {
            PrinterManager.close()
        }
    }

    /**
     * Reads the address again each time the activity returns, so a printer chosen on
     * BlueSearchActivity is picked up. It then connects if either print box is checked and
     * printing is not set.
     */
    override fun onResume() {
        super.onResume()
        macAddress = UtSp.self().getString(BlueSearchActivity.T_MAC_KEY)
        if (macAddress == "") {
            ViewUtils.showToast(getString(R.string.no_printer))
            showDismissDialog(
                null, "没有选择打印机将无法打印标签，是否跳转选择打印机？",
                "取消", "确定", DialogInterface.OnClickListener { dialog, _ ->
                    val context = (dialog as Dialog).context
                    context.startActivity(Intent(context, BlueSearchActivity::class.java))
                }
            )
        } else if (findViewById<CheckBox>(R.id.ckPrint).isChecked||findViewById<CheckBox>(R.id.ckPrintOrder).isChecked) {
            if (!isPrinting) connectPrinter(macAddress)
        }
    }

    /**
     * Codes in Message.what for handler; MSG_TOAST and MSG_ERROR share one branch.
     */
    companion object {
        private const val MSG_ERROR = 0
        private const val MSG_STATE_GET_FAILED = 1
        private const val MSG_CONNECT_FAILED = 2
        private const val MSG_TOAST = 3
    }


}
