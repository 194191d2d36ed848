/*
 * Shows the files attached to an order in a list and lets the user download a file or open one
 * that was already downloaded. Setting orderBean asks the shared OrderFileViewModel to load the
 * files. Its fileList observer then refills fujianList, appends one empty entry and fills in each
 * type name from fieldTypes, which initData reads from the cached "simpletab" tables. A download
 * streams the response body into the public Downloads/Q5 folder on a background thread. Back on
 * the UI thread, it stores the path in the row and redraws the list.
 */
package net.fenrevia.q5.fragment

import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.OrderDetailActivity
import net.fenrevia.q5.adapter.AdapterOrderFujian
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnOrderDetailFujian
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.OrderFileViewModel

class OrderAttachmentFragment : ViewModelFragment<OrderFileViewModel>() {
    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_order_attachment
    }
    private lateinit var adapterSign: AdapterOrderFujian
    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val fujianList = arrayListOf<BnOrderDetailFujian>()
    /**
     * Code-to-name pairs for file types, used only to fill orderFileTypeName.
     */
    val fieldTypes = arrayListOf<BnSimpleTableBean>()

    /**
     * The setter starts a load on every assignment, so viewModel must already be set by initViews
     * before the first assignment.
     */
    var orderBean = BnOrderRespBean()
    set(bn){
        field = bn
        viewModel.loadFiles(bn.id)
    }

    /**
     * Row index of the last item action; downloadFile copies it at the start so the result is
     * written to the row that was clicked.
     */
    var selectedPosition = 0

    override fun initViews() {
        // Scoped to the hosting OrderDetailActivity, so every fragment of that activity gets the
        // same view model and fileList.
        viewModel = ViewModelProviders.of(activity as OrderDetailActivity).get(OrderFileViewModel::class.java)

    }

    override fun initData() {
        super.initData()
        // Only the table named bas_order_file_type_all is kept, and clearing before addAll means a
        // later match replaces an earlier one. If no table matches, fieldTypes stays empty and
        // type names are left unset.
        val tmpList = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        for (bean in tmpList) {
            if (bean.tableName == "bas_order_file_type_all") {
                fieldTypes.clear()
                fieldTypes.addAll(bean.dtls)
            }
        }

        adapterSign = AdapterOrderFujian(fujianList,object : ItemActionListener {
            override fun onItemAction(type: String, i1: Int) {
                selectedPosition = i1
                // Type "0" starts a download of the row's file; type "1" opens the downloaded copy
                // at localUri, which must already be set or the !! throws.
                if ("0" == type){
                    showLoading("正在下载...")
                    downloadFile(fujianList.get(i1).fileUrl, fujianList.get(i1).fileName)
                }
                if ("1" == type){
                    val f = File(fujianList.get(i1).localUri!!)
                    // FileProvider wraps the local path in a content URI, and the read flag lets
                    // the receiving app open it. The MIME type is always the spreadsheet type,
                    // whatever the file's extension.
                    val photoURI = FileProvider.getUriForFile(activity, "net.fenrevia.q5.fileprovider", f)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(photoURI, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                }
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvSignLog)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapterSign

        // Observed with the activity as lifecycle owner, so the observer follows the activity's
        // lifetime rather than this fragment's view.
        viewModel.fileList.observe(activity, Observer {
            fujianList.clear()
            fujianList.addAll(it)
            // An empty BnOrderDetailFujian is appended after the loaded files on every update, so
            // the adapter always gets one more row than the view model delivered.
            fujianList.add(BnOrderDetailFujian())

            for (bean in fujianList){
                for (i in fieldTypes){
                    // A row whose orderFileType matches no fieldNo keeps whatever
                    // orderFileTypeName it already had.
                    if (bean.orderFileType == i.fieldNo) bean.orderFileTypeName = i.fieldName
                }
            }
            adapterSign.notifyDataSetChanged()
        })
    }

    /**
     * Resolves both paths canonically, so ".." segments and links are collapsed before comparing.
     * The trailing separator stops a sibling folder such as Q5x from matching Q5. Example: folder
     * .../Download/Q5 with name "../a.xlsx" resolves to .../Download/a.xlsx, which lacks the
     * prefix .../Download/Q5/, so the result is false. An IOException while resolving also gives
     * false.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            val base = folder.canonicalPath + File.separator
            file.canonicalPath.startsWith(base)
        } catch (e: IOException) {
            false
        }
    }

    fun downloadFile(url: String, fileName: String){
        val position = selectedPosition
        // When getRaw returns null, nothing is subscribed and no callback below runs.
        var tmpcall = ApiClient
            .getInstance()
            .getRaw(url)
        if (tmpcall != null) {
            // The request runs on the IO scheduler and the callbacks arrive on the main thread,
            // where the loading view is hidden and toasts are shown.
            tmpcall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<Response<ResponseBody>> {
                    override fun onSubscribe(subscription: Disposable) {
                    }
                    override fun onNext(resps: Response<ResponseBody>) {
                        val s = resps?.code()
                        hideLoading()
                        // Only status 200 writes a file; any other code just hides the loading
                        // view without a message.
                        if (s == 200){
                            val folder =
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator)
                            File(folder.toString()).mkdirs()
                            val path = folder.toString() + "/" +fileName
                            LogUtil.d(path)
                            // Rejects a fileName that resolves outside the Q5 folder before
                            // anything is written.
                            if (!isInsideFolder(folder, File(path))) {
                                ViewUtils.showToast("下载失败")
                                return
                            }

                            // Declared outside the Runnable so the finally block can close
                            // whichever streams were actually opened.
                            var inStream: InputStream? = null
                            var outStream: FileOutputStream? = null
                            // Copying is moved off the main thread because onNext is delivered
                            // there; UI updates go back through runOnUiThread.
                            BackgroundRunner.execute(object : Runnable {
                                override fun run() {
                                    try {
                                        inStream = resps!!.body()?.byteStream()
                                        outStream = FileOutputStream(path)
                                        val buffer = ByteArray(2048)
                                        var len: Int
                                        // Reads up to 2048 bytes at a time until read returns -1,
                                        // writing only the len bytes actually read.
                                        while (inStream!!.read(buffer).also { len = it } != -1) {
                                            outStream!!.write(buffer, 0, len)
                                        }
                                        outStream!!.flush()
                                        activity.runOnUiThread {
                                            // Uses the captured position, so a click that changes
                                            // selectedPosition during the download does not
                                            // redirect this result.
                                            fujianList.get(position).localUri = path
                                            fujianList.get(position).isLoad = "1"
                                            ViewUtils.showToast("下载成功")
                                            adapterSign.notifyDataSetChanged()
                                        }

                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        activity.runOnUiThread { ViewUtils.showToast("下载失败") }
                                    } finally {
                                        inStream?.close()
                                        outStream?.close()
                                    }

                                }
                            })


                        }


                    }
                    // Errors from the request itself end here with a failure toast; errors while
                    // writing the file are handled by the Runnable's catch instead.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ViewUtils.showToast("下载失败")
                    }
                    override fun onComplete() {
                    }


                })
        }

    }
}
