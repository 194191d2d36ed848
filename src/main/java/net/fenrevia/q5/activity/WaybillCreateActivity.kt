package net.fenrevia.q5.activity

import android.app.Activity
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
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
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
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.model.resp.BnProductGetInfo
import net.fenrevia.q5.viewmodel.OrderViewModel

/**
 * 快速下单 / 修改运单：
 * type = "detail" 修改 beanDetail 的订单，type = "detailAdd" 在 beanDetailAdd 的取件单下新建订单。
 * 提交前校验产品模板，保存后可打印标签。
 */
@Route(path = "/zmrj/WaybillCreateActivity")
class WaybillCreateActivity : ViewModelActivity<OrderViewModel>(), b_2 {
    @JvmField
    @Autowired(name = "beanDetail")
    var detailBean: BnPickOrderDetailResp? = null

    @JvmField
    @Autowired(name = "beanDetailAdd")
    var detailAddBean: BnPickOrderDetailResp? = null

    @JvmField
    @Autowired(name = "type")
    var activityType: String? = null

    val printPages = ArrayList<PrintPage>()
    private var pending: BnCreateBillPram? = null

    private val isEdit: Boolean
        get() = activityType == "detail" && detailBean != null

    override fun getLayoutId(): Int = R.layout.activity_waybill_create

    override fun initTitle(title: TextView?) {
        ARouter.getInstance().inject(this)
        PrinterManager.getInstance()
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        title?.text = getString(if (isEdit) R.string.waybill_modify else R.string.waybill_create)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        val bill = (if (isEdit) detailBean else detailAddBean)?.pkbill
        if (bill != null) {
            tvMember.text = bill.membershipName
            tvProduct.text = bill.productCode
            tvDest.text = bill.destName
            etSdName.setText(bill.pkName)
            etSdTel.setText(bill.pkTel)
            etSdAddr.setText(bill.pkAddr)
        }
        if (isEdit) {
            etRefNo.setText(bill!!.referenceno)
            etPcs.setText(bill.apptPcs.toString())
            etWeig.setText(bill.apptActual)
        }
        tvBtCreate.text = getString(if (isEdit) R.string.waybill_modify else R.string.waybill_create)

        ViewUtils.setOnClick(tvBtCreate, object : Callback {
            override fun call() {
                val pram = readForm() ?: return
                pending = pram
                showLoading(getString(R.string.printloading))
                viewModel.checkProductTemplate(pram.order.productId)
            }
        })

        viewModel.productCheck.observe(this, Observer<BnProductGetInfo> {
            val pram = pending ?: return@Observer
            pending = null
            if (isEdit) viewModel.modifyOrder(pram) else viewModel.createOrder(pram)
        })
        viewModel.createResult.observe(this, Observer<BnCreateResp> { saved(it.orderId, it.jobno) })
        viewModel.modifySuccess.observe(this, Observer<String> { saved(detailBean!!.pkbill.orderId, detailBean!!.pkbillNo) })
        viewModel.modifyError.observe(this, Observer<String?> { hideLoading(); showDialog(it) })
        viewModel.printError.observe(this, Observer<String> { hideLoading(); showDialog(it) })
        viewModel.pdfList.observe(this, PdfListObserver(this))
    }

    /** 读取并校验表单，必填项为空时提示并返回 null。 */
    private fun readForm(): BnCreateBillPram? {
        val bill = (if (isEdit) detailBean else detailAddBean)?.pkbill
        val pcs = etPcs.text.toString().trim().toIntOrNull()
        val weig = etWeig.text.toString().trim()
        if (bill == null || bill.productId == 0) {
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
        if (isEdit) pram.orderId = bill.orderId
        pram.order.productId = bill.productId
        pram.order.membershipId = bill.membershipId
        pram.order.membershipName = bill.membershipName
        pram.order.membershipAccount = bill.membershipAccount
        pram.order.destId = bill.destId
        pram.order.pkbillId = if (isEdit) detailBean!!.pkbillId else bill.id
        pram.order.predPcs = pcs
        pram.order.predActual = BigDecimal(weig)
        pram.order.predWeig = BigDecimal(weig)
        pram.order.referenceno = etRefNo.text.toString().trim()
        pram.sdre.sdName = etSdName.text.toString().trim()
        pram.sdre.sdTel = etSdTel.text.toString().trim()
        pram.sdre.sdAddr = etSdAddr.text.toString().trim()
        val size = BnCreateBillSizePram()
        size.pcs = pcs
        size.weig = BigDecimal(weig)
        pram.pieces.add(size)
        return pram
    }

    private fun saved(orderId: Int, jobno: String) {
        hideLoading()
        ViewUtils.showToast(getString(R.string.waybill_saved) + jobno)
        setResult(Activity.RESULT_OK)
        if (ckPrint.isChecked) {
            val mac = CacheManager.getInstance().getString(BlueSearchActivity.T_MAC_KEY, "")
            if (mac == "") {
                ViewUtils.showToast(getString(R.string.no_printer))
                return
            }
            PrinterManager.connect(PrinterDevices.Build().u(this).t(d_2.BLUETOOTH).v(mac).s(MembershipLevel.TSC).r(this).build())
            showLoading(getString(R.string.printloading))
            viewModel.fetchOrderPdfWithFlag(orderId, 0)
        }
    }

    /** 用 PdfRenderer 把 PDF 每一页画成图片。 */
    fun renderPdfPages(pdf: File): List<PrintPage>? {
        return try {
            val renderer = PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))
            val pages = ArrayList<PrintPage>()
            for (i in 0 until renderer.pageCount) {
                val page = renderer.openPage(i)
                val ratio = page.height.toDouble() / page.width
                val w = 566
                val h = (566 * ratio).toInt()
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                Canvas(bitmap).drawColor(Color.WHITE)
                page.render(bitmap, Rect(0, 0, w, h), null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
                val printPage = PrintPage()
                printPage.setBitmap(bitmap)
                printPage.setRatio(ratio)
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
        val toPrint = ArrayList(pages)
        PrintExecutor.getInstance().addTask(Runnable {
            try {
                val port = PrinterManager.getPortManager()
                if (port == null) {
                    runOnUiThread { ViewUtils.showToast(getString(R.string.goprintCon0)) }
                } else {
                    for (page in toPrint) port.i(PrintCommandBuilder.build(page))
                }
            } catch (e: Exception) {
                runOnUiThread { ViewUtils.showToast(getString(R.string.goprintERR) + e.message) }
            }
        })
    }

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
        PrinterManager.close()
    }
}
