/*
 * Builds one waybill request from the form, sends it as a new order or as a change to an existing
 * one, and can print the saved waybill. initTitle injects the route extras and creates the
 * OrderViewModel, then bindViewModel seeds the form and wires the flow. A tap runs readForm, parks
 * the request in pending and asks for a product template check. The productCheck reply sends the
 * request, and createResult or modifySuccess lead to saved. With printing ticked, saved connects
 * the printer and requests the order PDF, whose list goes to PdfListObserver. These steps share
 * form, pending and jobno.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gprinter.utils.PrinterDevices
import com.gprinter.utils.b_2
import com.gprinter.utils.MembershipLevel
import com.gprinter.utils.d_2
import java.io.File
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_waybill_create.*
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.ble.BlueSearchActivity
import net.fenrevia.q5.ble.PrintCommandBuilder
import net.fenrevia.q5.ble.PrintExecutor
import net.fenrevia.q5.ble.PrintPage
import net.fenrevia.q5.ble.PrinterManager
import net.fenrevia.q5.model.pram.BnCreateBillPram
import net.fenrevia.q5.model.pram.BnCreateBillSizePram
import net.fenrevia.q5.model.resp.BnCreateResp
import net.fenrevia.q5.model.resp.BnDest
import net.fenrevia.q5.model.resp.BnOrderDetail
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.model.resp.BnPickOrderRespDetailBean
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnProductGetInfo
import net.fenrevia.q5.model.resp.BnVip
import net.fenrevia.q5.viewmodel.OrderViewModel

/**
 * 快速下单 / 修改运单：
 * type = "detail" 修改 beanDetail 的订单，type = "detailAdd" 在 beanDetailAdd 的取件单下新建订单，
 * 都没有时（首页、订单列表）会员、产品、目的地由选择器选。
 * 提交前校验产品模板，保存后可打印标签。
 */
@Route(path = "/zmrj/WaybillCreateActivity")
class WaybillCreateActivity : ViewModelActivity<OrderViewModel>(), b_2 {
    /**
     * The order being changed. Edit mode needs this field and type "detail" together, and its
     * pkbill and pkbillId feed the form and the request.
     */
    @JvmField
    @Autowired(name = "beanDetail")
    var detailBean: BnPickOrderDetailResp? = null

    /**
     * The pick order a new waybill is filed under. It is read whenever edit mode is off, because
     * activityType is never compared with "detailAdd" here.
     */
    @JvmField
    @Autowired(name = "beanDetailAdd")
    var detailAddBean: BnPickOrderDetailResp? = null

    @JvmField
    @Autowired(name = "type")
    var activityType: String? = null

    val printPages = ArrayList<PrintPage>()
    /**
     * The request waiting for the template check reply, or null when nothing is waiting.
     */
    private var pending: BnCreateBillPram? = null
    /** 会员、产品、目的地：取件单的或选择器选的；修改时是运单自己的。 */
    private var form = BnPickOrderRespDetailBean()
    /**
     * The waybill number set by loadWaybill and reported on modify success. It stays empty until
     * that load succeeds.
     */
    private var jobno = ""

    /**
     * If type is "detail" but no beanDetail arrived, the screen falls back to creating.
     */
    private val isEdit: Boolean
        get() = activityType == "detail" && detailBean != null

    override fun getLayoutId(): Int = R.layout.activity_waybill_create

    override fun initTitle(title: TextView?) {
        // Fills the three @Autowired fields from the launching intent. isEdit, read two lines
        // below for the title, depends on them.
        ARouter.getInstance().inject(this)
        PrinterManager.getInstance()
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        title?.text = getString(if (isEdit) R.string.waybill_modify else R.string.waybill_create)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        // In edit mode the form is seeded from the order's own pick bill, otherwise from the add
        // bean. If neither is present, form stays fresh for the selectors to fill.
        val bill = (if (isEdit) detailBean else detailAddBean)?.pkbill
        if (bill != null) {
            // form becomes the same object as the pick bill, not a copy, so selector picks and
            // loadWaybill write into that bean.
            form = bill
            tvMember.text = bill.membershipName
            tvProduct.text = bill.productCode
            tvDest.text = bill.destName
            etSdName.setText(bill.pkName)
            etSdTel.setText(bill.pkTel)
            etSdAddr.setText(bill.pkAddr)
        }
        if (isEdit) {
            // Pieces and weight come from the pick bill's appointment figures. loadWaybill later
            // replaces member, product, destination, sender and reference number, but leaves these
            // two alone.
            etPcs.setText(bill!!.apptPcs.toString())
            etWeig.setText(bill.apptActual)
            loadWaybill(bill.orderId)
        }
        tvBtCreate.text = getString(if (isEdit) R.string.waybill_modify else R.string.waybill_create)
        ViewUtils.setOnClick(tvMember, object : Callback {
            override fun call() {
                // Request codes 1001, 1002 and 1003 are the ones onActivityResult matches to
                // member, product and destination.
                ARouter.getInstance().build("/zmrj/DialogVip").navigation(this@WaybillCreateActivity, 1001)
            }
        })
        ViewUtils.setOnClick(tvProduct, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/DialogProduct").navigation(this@WaybillCreateActivity, 1002)
            }
        })
        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/DestStationActivity").navigation(this@WaybillCreateActivity, 1003)
            }
        })

        ViewUtils.setOnClick(tvBtCreate, object : Callback {
            override fun call() {
                // When readForm returns null it has already shown its toast, and nothing is
                // parked.
                val pram = readForm() ?: return
                pending = pram
                // The loading view stays up until saved or one of the error observers hides it.
                showLoading(getString(R.string.printloading))
                // Sending continues only in the productCheck observer below, which reads pending.
                viewModel.checkProductTemplate(pram.order.productId)
            }
        })

        viewModel.productCheck.observe(this, Observer<BnProductGetInfo> {
            // An emission with nothing pending is ignored. pending is cleared before the call, so
            // a repeated emission cannot send the request twice.
            val pram = pending ?: return@Observer
            pending = null
            if (isEdit) viewModel.modifyOrder(pram) else viewModel.createOrder(pram)
        })
        viewModel.createResult.observe(this, Observer<BnCreateResp> { saved(it.orderId, it.jobno) })
        // On modify, the order id comes from the pick bill and the number comes from loadWaybill,
        // because the observed string is not used.
        viewModel.modifySuccess.observe(this, Observer<String> { saved(detailBean!!.pkbill.orderId, jobno) })
        viewModel.modifyError.observe(this, Observer<String?> { hideLoading(); showDialog(it) })
        viewModel.printError.observe(this, Observer<String> { hideLoading(); showDialog(it) })
        // Receives the PDFs that saved requests when printing is ticked.
        viewModel.pdfList.observe(this, PdfListObserver(this))
    }

    /** 读取并校验表单，必填项为空时提示并返回 null。 */
    private fun readForm(): BnCreateBillPram? {
        // Fields are checked in the order product, pieces, weight, and the first failure shows its
        // toast and stops. For example, pieces "0" or "2a" fail, weight "12.5" passes and an empty
        // weight fails.
        val bill = form
        val pcs = etPcs.text.toString().trim().toIntOrNull()
        val weig = etWeig.text.toString().trim()
        // A productId of 0 counts as no product chosen.
        if (bill.productId == 0) {
            ViewUtils.showToast(getString(R.string.waybill_need_product))
            return null
        }
        if (pcs == null || pcs < 1) {
            ViewUtils.showToast(getString(R.string.waybill_need_pcs))
            return null
        }
        if (weig.toDoubleOrNull() == null) {
            ViewUtils.showToast(getString(R.string.waybill_need_weig))
            return null
        }
        val pram = BnCreateBillPram()
        // orderId is set only when modifying, so it marks which order changes.
        if (isEdit) pram.orderId = bill.orderId
        pram.order.productId = bill.productId
        pram.order.membershipId = bill.membershipId
        pram.order.membershipName = bill.membershipName
        pram.order.membershipAccount = bill.membershipAccount
        pram.order.destId = bill.destId
        // When modifying, the order's pkbillId is kept; when creating, the seeded pick bill's id
        // is used.
        pram.order.pkbillId = if (isEdit) detailBean!!.pkbillId else bill.id
        pram.order.predPcs = pcs
        // The same weight text fills the actual weight, the predicted weight and the piece line.
        // BigDecimal built from the string keeps the typed decimals exactly, so "12.5" stays 12.5.
        pram.order.predActual = BigDecimal(weig)
        pram.order.predWeig = BigDecimal(weig)
        pram.order.referenceno = etRefNo.text.toString().trim()
        pram.sdre.sdName = etSdName.text.toString().trim()
        pram.sdre.sdTel = etSdTel.text.toString().trim()
        pram.sdre.sdAddr = etSdAddr.text.toString().trim()
        // A single piece line carries the total pieces and weight.
        val size = BnCreateBillSizePram()
        size.pcs = pcs
        size.weig = BigDecimal(weig)
        pram.pieces.add(size)
        return pram
    }

    private fun saved(orderId: Int, jobno: String) {
        hideLoading()
        ViewUtils.showToast(getString(R.string.waybill_saved) + jobno)
        // The result intent with jobno under "data" is set before printing is tried, so it holds
        // even when no printer is saved.
        setResult(Activity.RESULT_OK, Intent().putExtra("data", jobno))
        if (ckPrint.isChecked) {
            // The printer address is stored under BlueSearchActivity.T_MAC_KEY, and empty means
            // none has been chosen. The screen then stays open with its result already set.
            val mac = CacheManager.getInstance().getString(BlueSearchActivity.T_MAC_KEY, "")
            if (mac == "") {
                ViewUtils.showToast(getString(R.string.no_printer))
                return
            }
            // Passes this activity, d_2.BLUETOOTH, the saved address, MembershipLevel.TSC and this
            // activity again through PrinterDevices.Build, and hands the built device to
            // PrinterManager.connect.
            PrinterManager.connect(PrinterDevices.Build().u(this).t(d_2.BLUETOOTH).v(mac).s(MembershipLevel.TSC).r(this).build())
            showLoading(getString(R.string.printloading))
            // The reply arrives through pdfList, observed in bindViewModel.
            viewModel.fetchOrderPdfWithFlag(orderId, 0)
        }
    }

    /** 读取要修改的运单，表单用它自己的会员、产品、目的地、发件人和客户单号。 */
    private fun loadWaybill(orderId: Int) {
        showLoading(getString(R.string.loading))
        // Sends a GET with no parameters. The reply is moved to the main thread and parsed as
        // BnOrderDetail before onSuccess runs.
        ApiClient.getInstance().getJson("/ord/order/$orderId/info", HashMap<String, Any>())
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnOrderDetail::class.java))
            ?.subscribe(object : BaseObserver<BnOrderDetail>(this) {
                override fun onSuccess(t: BnOrderDetail) {
                    jobno = t.jobno
                    // Writes into form, which is the order's pick bill object, so readForm sends
                    // the waybill's own member, product and destination ids.
                    form.productId = t.productId
                    form.membershipId = t.membershipId
                    form.membershipName = t.membershipName
                    form.membershipAccount = t.membershipAccount
                    form.destId = t.destId
                    tvMember.text = t.membershipName
                    tvProduct.text = t.productCode
                    tvDest.text = t.destName
                    etRefNo.setText(t.referenceno)
                    etSdName.setText(t.sdName)
                    etSdTel.setText(t.sdTel)
                    etSdAddr.setText(t.sdAddr)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each selector returns a Serializable under "data". Any result code other than RESULT_OK
        // leaves form and the label unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val result = data?.extras?.getSerializable("data") as BnVip
            tvMember.text = result.membershipName
            form.membershipId = result.id
            form.membershipName = result.membershipName
            form.membershipAccount = result.membershipAccount
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val result = data?.extras?.getSerializable("data") as BnProduct
            tvProduct.text = result.productCode
            // The product pick stores only its id; the code is just displayed.
            form.productId = result.id
        }
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            val result = data?.extras?.getSerializable("data") as BnDest
            tvDest.text = result.destName
            form.destId = result.id
        }
    }

    /** 用 PdfRenderer 把 PDF 每一页画成图片。 */
    fun renderPdfPages(pdf: File): List<PrintPage>? {
        // Returns null when opening or rendering throws, and an empty list when the PDF has no
        // pages.
        return try {
            val renderer = PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))
            val pages = ArrayList<PrintPage>()
            for (i in 0 until renderer.pageCount) {
                // Each page is opened, rendered and closed before the next one, because
                // PdfRenderer allows only one open page at a time.
                val page = renderer.openPage(i)
                val ratio = page.height.toDouble() / page.width
                val w = 566
                // The width is fixed at 566 and the height keeps the page's proportion. A 400 by
                // 600 page gives ratio 1.5 and a 566 by 849 bitmap.
                val h = (566 * ratio).toInt()
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                // The bitmap is filled white first because it starts transparent and render draws
                // only the page content.
                Canvas(bitmap).drawColor(Color.WHITE)
                page.render(bitmap, Rect(0, 0, w, h), null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
                val printPage = PrintPage()
                printPage.setBitmap(bitmap)
                printPage.setRatio(ratio)
                // This stores the PDF page's own width, not the bitmap's 566.
                printPage.setWidth(page.width)
                pages.add(printPage)
                page.close()
            }
            renderer.close()
            pages
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun sendPagesToPrinter(pages: List<PrintPage>) {
        // Copies the list so that later changes to the caller's list cannot reach the queued task.
        val toPrint = ArrayList(pages)
        // Toasts go through runOnUiThread, so they reach the main thread whichever thread
        // PrintExecutor runs the task on.
        PrintExecutor.getInstance().addTask(Runnable {
            try {
                val port = PrinterManager.getPortManager()
                if (port == null) {
                    runOnUiThread { ViewUtils.showToast(getString(R.string.goprintCon0)) }
                } else {
                    // Pages are built into commands by PrintCommandBuilder in list order and
                    // passed to the port's i. An exception stops the remaining pages and shows its
                    // message.
                    for (page in toPrint) port.i(PrintCommandBuilder.build(page))
                }
            } catch (e: Exception) {
                runOnUiThread { ViewUtils.showToast(getString(R.string.goprintERR) + e.message) }
            }
        })
    }

    /**
     * onConnecting, a, g, c and f are left empty; of the b_2 callbacks only h shows anything.
     */
    override fun onConnecting() {}

    override fun a(devices: PrinterDevices?) {}

    override fun g(data: ByteArray?) {}

    override fun h() {
        ViewUtils.showToast(getString(R.string.goprintCon5))
    }

    override fun c() {}

    override fun f() {}

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whether or not printing ever connected.
        PrinterManager.close()
    }
}
