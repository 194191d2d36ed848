/*
 * Runs a print screen: it takes a piece range for an order, asks the view model for PDF data,
 * turns the chosen pages into bitmaps and sends them to a Bluetooth printer. The order id and
 * piece count start from the injected orderDetail. A barcode lookup replaces them, whether the
 * barcode is typed, returned by the scan screen or pushed through ScanEventHub. The base64 PDF
 * that arrives on the pdf LiveData is saved to a file on a background thread, then printed on the
 * UI thread by printPdf, which queues the bitmaps on PrintExecutor. The printing flag is set by
 * the listener overrides and decides whether onResume reconnects using the cached MAC address.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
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
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gprinter.utils.b_2
import com.gprinter.utils.MembershipLevel
import com.gprinter.utils.d_2
import com.gprinter.utils.PrinterDevices
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_print.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.ble.BlueSearchActivity
import net.fenrevia.q5.ble.PrintCommandBuilder
import net.fenrevia.q5.ble.PrintExecutor
import net.fenrevia.q5.ble.PrintPage
import net.fenrevia.q5.ble.PrinterManager
import net.fenrevia.q5.model.BnOrderIdPrint
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.viewmodel.OrderPrintViewModel

@Route(path = "/zmrj/PrintActivity")
class PrintActivity : ViewModelActivity<OrderPrintViewModel>(), b_2 {
    /**
     * Filled by ARouter injection from the "beanDetail" route parameter, which happens in
     * initTitle; until then it holds an empty default.
     */
    @JvmField
    @Autowired(name = "beanDetail")
    var orderDetail: BnPickOrderDetailResp = BnPickOrderDetailResp()

    /**
     * Passed to the scan screen navigation and matched again in onActivityResult, so the two
     * values must stay equal.
     */
    private val scanRequestCode = 1012
    private var macAddress: String = ""
    /**
     * Starts from orderDetail and is overwritten by each orderIdPrint result, so printing always
     * uses the most recently looked-up order.
     */
    private var orderId: Int = 0
    /**
     * Upper bound for the start and end checks on the print button; it is updated together with
     * etEnd when a barcode lookup returns.
     */
    private var totalPages: Int = 0
    /**
     * Set in a() and cleared in c() and f(); onResume reconnects only while it is false.
     */
    private var printing: Boolean = false
    /**
     * Lets the ScanEventHub observer ignore barcodes while this screen is paused.
     */
    private var resumed: Boolean = false

    var pageBitmaps = ArrayList<PrintPage>()
        private set

    /**
     * Bound to the main looper so its toasts run on the UI thread even when messages are sent from
     * the print worker.
     */
    private var printHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // For what 0 and 3, obj must be a String, otherwise the cast throws; postMessage
                // sends what 3.
                0, 3 -> ViewUtils.showToast(msg.obj as String)
                // For what 1, arg1 carries a printer status code, and each handled code shows its
                // own message; unlisted codes show nothing.
                1 ->

                    when (msg.arg1) {
                        -1 -> ViewUtils.showToast("打印机状态获取失败，请检查打印机是否缺纸或开盖")
                        1 -> ViewUtils.showToast(getString(R.string.cover_open))
                        0 -> ViewUtils.showToast(getString(R.string.out_of_paper))
                        -2 -> ViewUtils.showToast(getString(R.string.ribbon_out))
                        -3 -> ViewUtils.showToast(getString(R.string.paper_error))
                        -4 -> ViewUtils.showToast(getString(R.string.ribbon_rewinder))
                    }

                2 -> {
                    // The disconnect work runs on its own thread so the main looper is not
                    // blocked; c() and f() both send what 2.
                    Thread(BleDisconnectTask).start()
                    ViewUtils.showToast(getString(R.string.disconnected))
                }
            }
        }
    }

    /**
     * Lets the print worker thread report errors, since the toast then shows on the main looper.
     */
    private fun postMessage(msg: String) {
        val message = Message()
        message.what = 3
        message.obj = msg
        printHandler.sendMessage(message)
    }

    /**
     * An empty address only shows a toast. Otherwise the device is built with this activity passed
     * twice to the builder, and the connection attempt goes through PrinterManager.
     */
    private fun connectPrinter(address: String) {
        if ("" == address) {
            ViewUtils.showToast("没有选择打印机")
        } else {
            // 构建打印机
            val printer = PrinterDevices.Build()
                .u(this)
                .t(d_2.BLUETOOTH)
                .v(address)
                .s(MembershipLevel.TSC)
                .r(this)
                .build()
            PrinterManager.connect(printer)
        }
    }

    override fun onConnecting() {
        ViewUtils.showToast(getString(R.string.connecting))
    }

    /**
     * Marking printing here stops later onResume calls from starting a second connection.
     */
    override fun a(printerConfig: PrinterDevices?) {
        ViewUtils.showToast(getString(R.string.connected))
        printing = true
    }

    override fun g(readBytes: ByteArray?) {
    }

    override fun h() {
        ViewUtils.showToast(getString(R.string.connect_fail))
    }

    /**
     * Clears printing so the next onResume may reconnect, then queues what 2 so the handler starts
     * the disconnect task.
     */
    override fun c() {
        printing = false
        ViewUtils.showToast(getString(R.string.disconnect))
        printHandler.obtainMessage(2).sendToTarget()
    }

    /**
     * Same handling as c(): the flag is cleared and what 2 is queued.
     */
    override fun f() {
        printing = false
        ViewUtils.showToast(getString(R.string.lost_conn))
        printHandler.obtainMessage(2).sendToTarget()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_print
    }

    override fun initTitle(title: TextView?) {
        // inject fills orderDetail, so bindViewModel reads the routed order only if it runs after
        // this.
        val arouter = ARouter.getInstance()
        arouter.inject(this)
        PrinterManager.getInstance()
        viewModel = ViewModelProviders.of(this).get(OrderPrintViewModel::class.java)
        title?.text = "打印"
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()
        // Both values come from orderDetail.pkbill, so the range checks below use the routed
        // order's piece count until a barcode lookup replaces it.
        orderId = orderDetail.pkbill.orderId
        totalPages = orderDetail.pkbill.apptPcs

        ViewUtils.setOnClick(imChoose, BleSettingCallback)

        ViewUtils.setOnClick(tvMac, BleSettingNavigator)

        ViewUtils.setOnClick(imScan, object : Callback {
            override fun call() {
                val build = ARouter.getInstance().build("/root/ScanActivity")
                build.navigation(this@PrintActivity, scanRequestCode)
            }
        })

        etScanBill.setOnEditorActionListener(scanEditorListener)

        AppContext.ScanEventHub.getInstance().observe(this, object : Observer<String> {
            override fun onChanged(barcode: String?) {
                // While paused, barcodes are dropped instead of being queued, so a background scan
                // neither changes the field nor triggers a lookup.
                if (!resumed) return
                etScanBill.setText(barcode)
                viewModel.loadOrderIdPrint(barcode!!)
            }
        })

        // The range defaults to all pieces, for example 1 to 10 when apptPcs is 10.
        etStart.setText("1")
        etEnd.setText(orderDetail.pkbill.apptPcs.toString())
        etScanBill.setText(orderDetail.pkbill.referenceno)

        ViewUtils.setOnClick(btPrint, object : Callback {
            override fun call() {
                // 校验开始件数
                val start: Int
                try {
                    // Any parse failure, including empty input, shows the start hint and stops;
                    // the same holds for end below.
                    start = etStart.text.toString().trim().toInt()
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.check_start))
                    return
                }

                // 校验结束件数
                val end: Int
                try {
                    end = etEnd.text.toString().trim().toInt()
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.check_end))
                    return
                }

                // With totalPages 10: start 0 fails here, start 11 fails the next check, end 11
                // fails the end check, and start 5 with end 3 fails the last check; 3 to 5 passes.
                if (start < 1) {
                    ViewUtils.showToast("开始件数必须大于0")
                    return
                }

                if (start > totalPages) {
                    ViewUtils.showToast("开始件数不能大于总件数")
                    return
                }

                if (end < 1) {
                    ViewUtils.showToast("结束件数必须大于0")
                    return
                }

                if (end > totalPages) {
                    ViewUtils.showToast("结束件数不能大于总件数")
                    return
                }

                if (start > end) {
                    ViewUtils.showToast("开始件数不能大于结束件数")
                    return
                }

                showLoading(getString(R.string.requesting_orders))

                // Both boxes lead to fetchOrderDataAndExport with 0, only ckPrint leads to
                // fetchOrderData with 1, and only ckPrintOrder leads to fetchOrderData with 2. If
                // neither box is checked, no request is made.
                if (ckPrint.isChecked && ckPrintOrder.isChecked) {
                    viewModel.fetchOrderDataAndExport(orderId, 0)
                } else if (ckPrint.isChecked) {
                    viewModel.fetchOrderData(orderId, 1)
                } else if (ckPrintOrder.isChecked) {
                    viewModel.fetchOrderData(orderId, 2)
                }
            }
        })


        viewModel.statusText.observe(this, object : Observer<String> {
            override fun onChanged(p0: String?) {
                showDialog(p0)
            }
        })

        // An error both shows its text and hides the loading indicator started by the print
        // button.
        viewModel.errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(p0: String?) {
                showDialog(p0)
                hideLoading()
            }
        })

        viewModel.orderIdPrint.observe(this, object : Observer<BnOrderIdPrint> {
            override fun onChanged(p0: BnOrderIdPrint?) {
                // A lookup resets the end field and totalPages to predPcs but leaves the start
                // field as it is.
                orderId = p0!!.orderId
                etEnd.setText(p0.predPcs.toString())
                totalPages = p0.predPcs
            }
        })

        viewModel.pdf.observe(this, object : Observer<String> {
            override fun onChanged(p0: String?) {
                hideLoading()
                // Files go to Downloads/Q5 and are named Q5 plus the current millisecond time, so
                // each response gets its own file.
                val outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator)
                val f = File(outputDir.toString())
                f.mkdirs()
                val path = outputDir.toString() + "/Q5" + System.currentTimeMillis() + ".pdf"
                LogUtil.d(path)
                // CRLF breaks are removed from the whole base64 text before decoding.
                val base64 = p0!!.replace("\r\n", "")
                // Decoding and writing happen off the UI thread, and printPdf is posted back to it
                // only after the stream is closed, so rendering reads a complete file.
                BackgroundRunner.execute(Runnable {
                    val bytes = Base64.decode(base64, Base64.DEFAULT)
                    val out = FileOutputStream(File(path))
                    out.write(bytes, 0, bytes.size)
                    out.flush()
                    out.close()
                    LogUtil.d("pdf下载成功")
                    runOnUiThread {
                        printPdf(File(path))
                    }
                })
            }
        })

        viewModel.pdfList.observe(this, PrintPdfExportObserver(this))
    }

    private val scanEditorListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
            // Returning false for other actions leaves them to the default handling; only Done
            // starts a lookup with the trimmed text.
            if (p1 != EditorInfo.IME_ACTION_DONE) {
                return false
            }
            val orderNo = etScanBill.text.toString()
            viewModel.loadOrderIdPrint(orderNo.trim())
            return true
        }
    }

    /**
     * Returns null on any exception or when a page is too large, and the pages otherwise; nothing
     * is sent to the printer.
     */
    fun convertPdfToJpg(pdfFile: File, mode: Int): List<PrintPage>? {
        val imgList = ArrayList<PrintPage>()
        try {
            val mFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            val mPdfRenderer = PdfRenderer(mFileDescriptor)
            var pageCount = mPdfRenderer.pageCount
            val startPage: Int
            // mode 0 takes the page range from the input fields, otherwise all pages
            if (mode == 0) {
                // Mode 0 turns the one-based field range into the loop bound, so start 3 and end 5
                // render indexes 2, 3 and 4; other modes render every page.
                startPage = etStart.text.toString().trim().toInt()
                pageCount = etEnd.text.toString().trim().toInt()
            } else {
                startPage = 1
            }
            var isOverH = false
            var isOverW = false
            for (pgIndex in startPage - 1 until pageCount) {
                val page = mPdfRenderer.openPage(pgIndex)
                val particle = page.height / page.width.toDouble()
                val printPeper = CacheManager.getInstance().getStringOrDefault("printPaper", "1")
                // With paper "2" the width is fixed at 566 and the height follows the page ratio:
                // a 300×420 page gives 566×792. Otherwise both follow the page width: width 200
                // gives 528 and, at ratio 1.4, height 744. Width 230 would give 607, which is over
                // 600.
                var tWidth = 566
                val tHeight: Int
                if (printPeper == "2") {
                    tHeight = (566 * particle).toInt()
                    if (tHeight > 890) {
                        isOverH = true
                    }
                } else {
                    tWidth = (page.width * 2 * 1.32).toInt()
                    tHeight = (page.width * 2 * particle * 1.33).toInt()
                    if (tHeight > 890) {
                        isOverH = true
                    }
                    if (tWidth > 600) {
                        isOverW = true
                    }
                }

                val bitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                val renderR = Rect(0, 0, tWidth, tHeight)
                page.render(bitmap, renderR, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                val x = page.height.toDouble() / page.width.toDouble()
                val printPage = PrintPage()
                printPage.setBitmap(bitmap)
                printPage.setRatio(x)
                printPage.setWidth(page.width)
                imgList.add(printPage)
                page.close()
            }
            mPdfRenderer.close()
            // The size checks run only after every page has been rendered, so one oversized page
            // rejects the whole set.
            if (isOverH) {
                ViewUtils.showToast("打印高度超过打印机能打印最大高度12cm，无法打印，请修改模版")
                return null
            }
            if (isOverW) {
                ViewUtils.showToast("打印高度超过打印机能打印最大高度7.5cm，无法打印，请修改模版")
                return null
            }
            return imgList
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Uses the same size rules as convertPdfToJpg, but always takes the range from the input
     * fields and sends the result straight on for printing.
     */
    fun printPdf(pdfFile: File) {
        val imgList = ArrayList<PrintPage>()
        try {
            val mFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            val mPdfRenderer = PdfRenderer(mFileDescriptor)
            // The fields are read again here, so the range used is whatever they hold when the PDF
            // arrives.
            val start = etStart.text.toString().trim().toInt() - 1
            val end = etEnd.text.toString().trim().toInt()
            var isOverH = false
            var isOverW = false
            // An index beyond the PDF's page count makes openPage throw, which lands in the catch
            // and hides the loading indicator.
            for (pgIndex in start until end) {
                val page = mPdfRenderer.openPage(pgIndex)
                val pageRatio = page.height.toDouble() / page.width.toDouble()
                //添加用于适应不同打印模板的宽高
                var templateWidth = 566
                val templateHeight: Int
                val printPaper = CacheManager.getInstance().getStringOrDefault("printPaper", "1")
                if (printPaper == "2") {
                    templateHeight = (566 * pageRatio).toInt()
                    if (templateHeight > 890) {
                        isOverH = true
                    }
                } else {
                    templateWidth = (page.width * 2 * 1.32).toInt()
                    templateHeight = (page.width * 2 * pageRatio * 1.33).toInt()
                    if (templateHeight > 890) {
                        isOverH = true
                    }
                    if (templateWidth > 600) {
                        isOverW = true
                    }
                }

                // 使用指定的模板宽高创建Bitmap
                val bitmap = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                val renderR = Rect(0, 0, templateWidth, templateHeight)
                page.render(bitmap, renderR, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                val x = page.height.toDouble() / page.width.toDouble()
                val printPage = PrintPage()
                printPage.setBitmap(bitmap)
                printPage.setRatio(x)
                printPage.setWidth(page.width)
                imgList.add(printPage)
                page.close()
            }
            mPdfRenderer.close()
            if (isOverH) {
                ViewUtils.showToast("打印高度超过打印机能打印最大高度12cm，无法打印，请修改模版")
                return
            }
            if (isOverW) {
                ViewUtils.showToast("打印高度超过打印机能打印最大高度7.5cm，无法打印，请修改模版")
                return
            }
            // Loading is shown only once every page has passed the size checks;
            // sendBitmapsToPrinter hides it when its task finishes.
            showLoading("正在打印")
            sendBitmapsToPrinter(imgList)
        } catch (e: Exception) {
            hideLoading()
            e.printStackTrace()
        }
    }

    fun sendBitmapsToPrinter(bitmps: List<PrintPage>) {
        // Runs on PrintExecutor rather than the UI thread, which is why errors are reported
        // through postMessage.
        PrintExecutor.getInstance().addTask(Runnable {
            try {
                if (PrinterManager.getPortManager() == null) {
                    ViewUtils.showToast(getString(R.string.hint_no_printer))
                    hideLoading()
                    return@Runnable
                }
                // Each page becomes its own command built by PrintCommandBuilder and is written in
                // list order.
                for (pages in bitmps) {
                    PrinterManager.getPortManager().i(PrintCommandBuilder.build(pages))
                }
            } catch (e: IOException) {
                hideLoading()
                postMessage(getString(R.string.print_error_prefix) + e.message)
            } catch (e: Exception) {
                hideLoading()
                postMessage(getString(R.string.print_error_prefix) + e.message)
            } finally {
                // The finally block runs on every path, so loading is hidden even after an early
                // return or an error.
                if (PrinterManager.getPortManager() == null) {
                    PrinterManager.close()
                }
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from this screen's scan request that carry extras are handled; result_type
        // must be 1.
        if (requestCode == scanRequestCode && data != null && data.extras != null) {
            val bundle = data.extras
            val result = bundle!!.getInt("result_type")
            if (result == 1) {
                var filter = bundle.getString("result_string")
                if (!TextUtils.isEmpty(filter)) {
                    // Only the part before the first comma is used, so "A123,B" looks up "A123".
                    if (filter!!.contains(",")) {
                        filter = filter.split(",")[0]
                    }

                    etScanBill.setText(filter)
                    viewModel.loadOrderIdPrint(filter)
                }
            } else {
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The port is closed only when one exists.
        if (PrinterManager.getPortManager() != null) {
            PrinterManager.close()
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // The cached MAC is read again on every resume so a printer chosen on the settings screen
        // is picked up. A connection is tried only when one of the print boxes is checked and
        // nothing is connected.
        val oldAddress = CacheManager.getInstance().getString(BlueSearchActivity.T_MAC_KEY)
        macAddress = oldAddress
        if ("" != macAddress) {
            if (ckPrint.isChecked || ckPrintOrder.isChecked) {
                if (!printing) {
                    connectPrinter(macAddress)
                }
            }
        } else {
            ViewUtils.showToast(getString(R.string.check_ble_address))
        }
        // The label is updated even when the address is empty, which clears it.
        tvMac.text = macAddress
    }

}
