/*
 * Lets the user reply to a problem record: it shows the problem passed in through routing, loads
 * the reply history from the server, collects picked photos and posts a reply whose state comes
 * from a radio button. Photos are uploaded one at a time in a chain. uploadFirstImage builds
 * metadata for selectedMedia[0], and requestUploadUrl asks the server for an upload target.
 * FileUploadCallback then sends the file there through uploadToCloud, and on a 204 the head photo
 * is removed and the chain repeats until the list is empty, after which submitReply runs.
 * fileParam, uploadFiles and selectedMedia are the state shared across this chain, so these steps
 * must run in this order. Files attached to reply rows can be downloaded into a Q5 folder under
 * the public Downloads directory.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import io.reactivex.disposables.Disposable

import retrofit2.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import net.fenrevia.image.LibImageGridLayoutManager
import net.fenrevia.image.PhotoPicker
import net.fenrevia.image.PictureAdapter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProblemDialog
import net.fenrevia.q5.adapter.StringPairActionListener
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgMesPram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnProblemResp
import net.fenrevia.q5.model.resp.BnProblemRespBean
import net.fenrevia.q5.model.resp.BnProblemRespRemarkBean

/**
 * 功能描述:问题回复
 */
@Route(path = "/zmrj/DialogProblemRemark")
class DialogProblemRemark : BaseActivity() {
    /**
     * Photos waiting to upload; the upload chain consumes this list from index 0, so after a fully
     * successful upload it is empty.
     */
    private val selectedMedia = mutableListOf<LocalMedia>()
    /**
     * Selection limit handed to the photo picker.
     */
    var MAX_PICTURES = 3
        private set
    /**
     * Filled by ARouter.inject at the start of initViews from the "bean" argument; initViews reads
     * it only after that call.
     */
    @JvmField
    @Autowired(name = "bean")
    var problemBean = BnProblemRespBean()
    private lateinit var adapterPicture: PictureAdapter
    /**
     * Metadata of each photo whose cloud upload answered 204; submitReply sends this list as
     * fileList.
     */
    var uploadFiles = ArrayList<BnUpImgFilePram>()
        private set
    /**
     * Metadata of the photo currently uploading, filled by uploadFirstImage and FileUploadCallback
     * and replaced by a new instance before the next photo.
     */
    var fileParam = BnUpImgFilePram()
    private var ll: BnUpImgMesPram = BnUpImgMesPram()
    /**
     * Holds fetched problem details; submitReply reads ids from its first entry and falls back to
     * problemBean while it is empty.
     */
    private val problems: ArrayList<BnProblemResp> = ArrayList()
    /**
     * Backing list of adapterSign; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private val remarks: ArrayList<BnProblemRespRemarkBean> = ArrayList()
    /**
     * Checked together before the picker opens.
     */
    val permissions = arrayOf(
        Permission.CAMERA,
        Permission.READ_EXTERNAL_STORAGE,
        Permission.WRITE_EXTERNAL_STORAGE
    )
    private lateinit var adapterSign: AdapterProblemDialog

    /**
     * Fetches the problem by id and, on success, replaces remarks with its reply list and
     * refreshes the reply adapter; adapterSign must already exist, so initViews calls this only
     * after building it.
     */
    fun loadProblem() {
        val param = HashMap<String, Any>()
        val d = ApiClient.getInstance().getJson(
            "/ord/problem/${problemBean.id}", param
        )
        d?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnProblemResp::class.java))
            ?.subscribeWith(
                object : BaseObserver<BnProblemResp>(null) {
                    override fun onSuccess(t: BnProblemResp) {
                        problems.add(t)
                        remarks.clear()
                        remarks.addAll(t.problemReplyList)
                        adapterSign.notifyDataSetChanged()
                    }
                }
            )?.let { addDisposable(it) }
    }

    /**
     * Posts the reply with ids, uploaded file metadata, chosen state and trimmed text;
     * ReplyCallback then hides the loading indicator. It runs directly from the submit button when
     * no photos are picked, or at the end of the upload chain.
     */
    fun submitReply() {
        val param = HashMap<String, Any>()
        // Before loadProblem succeeds problems is empty, so problemBean.id and problemBean.orderId
        // are sent instead.
        param["problemId"] = problems.firstOrNull()?.id ?: problemBean.id
        param["orderId"] = problems.firstOrNull()?.orderId ?: problemBean.orderId
        param["jobno"] = problemBean.jobno
        param["fileIds"] = ""
        param["fileList"] = uploadFiles
        param["filesIds"] = ArrayList<String>()
        param["noticeUserIds"] = ""
        var ra1 = findViewById<RadioButton>(R.id.ra1)
        // A checked ra1 gives PROCESSING; every other case, including no button checked, gives
        // PROCESSED.
        if (ra1.isChecked) {
            param["problemState"] = "PROCESSING"
        } else {
            param["problemState"] = "PROCESSED"
        }
        var et = findViewById<ViewClearEditText>(R.id.etRemark)
        var remarks = et.text.toString();
        param["replyConent"] = remarks.trim()
        param["noticeUserIdsList"] = ArrayList<String>()
        val d = ApiClient.getInstance().postJson("/ord/problem/reply", param)
        d?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(ReplyCallback(this)
            )?.let { addDisposable(it) }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tvProblemStatus).text = getString(R.string.problemStatus) + problemBean.problemStatusName
        findViewById<TextView>(R.id.tvProblemDesc).text = getString(R.string.problemDesc) + problemBean.problemRemark
        // An empty stage hides the label; BEFORE and AFTER set its text, and any other value
        // leaves it visible with its layout text.
        if (problemBean.problemStage == "") {
            findViewById<TextView>(R.id.itemStatus).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.itemStatus).visibility = View.VISIBLE
            if (problemBean.problemStage == "BEFORE") {
                findViewById<TextView>(R.id.itemStatus).text = "港前"
            }
            if (problemBean.problemStage == "AFTER") {
                findViewById<TextView>(R.id.itemStatus).text = "港后"
            }
        }
        // Each reply row's action passes a url and a file name to downloadFile.
        adapterSign = AdapterProblemDialog(
            remarks,
            object : StringPairActionListener {
                override fun onStringPairAction(type: String, typeName: String) {
                    downloadFile(type, typeName)
                }
            }
        )
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        ViewUtils.setOnClick(findViewById(R.id.bt_1), object : Callback {
            override fun call() {
                var et = findViewById<ViewClearEditText>(R.id.etRemark)
                var remarks = et.text.toString();
                // Blank or whitespace-only text stops the submit and focuses the field before any
                // loading indicator is shown.
                if (remarks.trim() == "") {
                    ViewUtils.showToast(getString(R.string.inputProblemContent))
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etRemark))
                    return
                }
                showLoading(getString(R.string.submitting))
                // With photos picked, the reply is sent only once the upload chain ends; otherwise
                // it is sent at once.
                if (selectedMedia.size != 0) {
                    uploadFirstImage()
                } else {
                    submitReply()
                }
            }
        }
        )
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        }
        )
        //图片上传
        adapterPicture = PictureAdapter(this, object : PictureAdapter.OnAddClickListener {
            override fun onAddClick() {
                // Without all three permissions an explanation dialog is shown first, and the
                // picker opens only from its confirm button.
                if (!XXPermissions.isGranted(this@DialogProblemRemark, permissions)) {
                    this@DialogProblemRemark.showDismissDialog(
                        "提示",
                        "需要获取相机权限，读取本地存储权限，用于上传照片，拍摄照片",
                        "拒绝",
                        "允许",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                PhotoPicker.openPicker(this@DialogProblemRemark, selectedMedia, MAX_PICTURES)
                            }
                        }
                    )
                } else {
                    PhotoPicker.openPicker(
                        this@DialogProblemRemark,
                        selectedMedia,
                        MAX_PICTURES
                    )
                }
            }
        }
        )
        // Three columns of picked photos plus the adapter's add cell.
        val gridLayoutManager = LibImageGridLayoutManager(this, 3, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(R.id.gvProblem).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.gvProblem).adapter = adapterPicture
        loadProblem()
    }

    /**
     * Accepts picker results for request code 909 or the picker's own code when the result is OK;
     * an accepted selection replaces selectedMedia as a whole.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 909 || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == Activity.RESULT_OK
        ) {
            val list = PictureSelector.obtainMultipleResult(data)
            // More than three items only shows a toast, and the previous selection stays
            // unchanged.
            if (list.size > 3) {
                ViewUtils.showToast(getString(R.string.pick_imagemax2))
            } else {
                selectedMedia.clear()
                val selected = PictureSelector.obtainMultipleResult(data)
                selectedMedia.addAll(selected)
                adapterPicture.setData(selectedMedia)
                adapterPicture.notifyDataSetChanged()
            }
        }
    }

    /**
     * Prepares the upload of the head photo, so selectedMedia must not be empty; both callers
     * check that. The name is LocalMedia.fileName when set, otherwise the last segment of
     * compressPath, e.g. "/a/b/c.jpg" gives "c.jpg", while a path without a slash leaves it empty.
     */
    fun uploadFirstImage() {
        val param = BnUpImgPram()
        var fileName = ""
        if (selectedMedia[0].fileName != null) {
            fileName = selectedMedia[0].fileName
        } else {
            var url = selectedMedia[0].compressPath ?: ""
            if (url.contains("/")) {
                var sss = url.split("/")
                fileName = sss[sss.size - 1]
            }
        }
        param.originName = fileName
        param.owner = ApiClient.getCompanyId().toString()
        param.source = "file-ord-order"

        fileParam.fileName = fileName
        // The extension is recorded as jpg for every photo.
        fileParam.fileExt = "jpg"
        fileParam.fileSize = selectedMedia[0].size
        requestUploadUrl(param)
    }

    /**
     * Sends the multipart body to the signed url with the form fields the server returned. On a
     * status other than 204, or on error, it hides loading and shows a failure toast; the photos
     * not yet uploaded stay in selectedMedia and finished ones stay in uploadFiles, so submitting
     * again continues with the rest.
     */
    fun uploadToCloud(url: String, pram1: HashMap<String, String>, pram2: MultipartBody.Part) {
        val d = ApiClient.getInstance().uploadMultipart(url, pram1, pram2)
        d?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : io.reactivex.Observer<Response<String>> {
                override fun onSubscribe(s: Disposable) {
                    addDisposable(s)
                }

                override fun onComplete() {
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ViewUtils.showToast(getString(R.string.upload_fail))
                }

                override fun onNext(t: Response<String>) {
                    val resp = t?.code()
                    // Only 204 No Content counts as success here, so even a 200 is treated as a
                    // failed upload.
                    if (resp != null && resp == 204) {
                        uploadFiles.add(fileParam)
                        selectedMedia.removeAt(0)
                        if (selectedMedia.size != 0) {
                            // A fresh instance keeps the object already added to uploadFiles from
                            // being changed by the next photo.
                            fileParam = BnUpImgFilePram()
                            uploadFirstImage()
                        } else {
                            submitReply()
                        }
                    } else {
                        hideLoading()
                        ViewUtils.showToast(getString(R.string.upload_fail))
                    }
                }
            })
    }

    /**
     * Asks the server for a direct upload target for this metadata; FileUploadCallback continues
     * the chain with the answer.
     */
    fun requestUploadUrl(pram: BnUpImgPram) {
        val d = ApiClient.getInstance().postJson("/fle/file/direct", pram)
        d?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
            ?.subscribeWith(FileUploadCallback(this))
            ?.let { addDisposable(it) }
    }

    /**
     * desc: 文件下载
     */
    fun downloadFile(url: String, fileName: String) {
        // Fetches the raw body; the file is written only when the status is 200.
        val d = ApiClient.getInstance().getRaw(url)
        d?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : io.reactivex.Observer<Response<ResponseBody>> {
                override fun onSubscribe(s: Disposable) {
                    addDisposable(s)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    ViewUtils.showToast("下载失败")
                }

                override fun onNext(c: Response<ResponseBody>) {
                    val resp = c?.code()
                    // Hides the loading indicator for any response status.
                    hideLoading()
                    if (resp != null && resp == 200) {
                        val path =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator).toString()
                        File(path).mkdirs()
                        val filePath: String = "$path/$fileName"
                        // The file name comes from the reply row, so a name such as "../x"
                        // resolves outside the folder and is refused with a failure toast.
                        if (!isInsideFolder(path, filePath)) {
                            ViewUtils.showToast("下载失败")
                            return
                        }
                        LogUtil.log(filePath)
                        // Writing runs on a background runner, and result toasts are posted back
                        // with runOnUiThread.
                        BackgroundRunner.execute(object : Runnable {
                            override fun run() {
                                var ins: InputStream? = null
                                var fos: FileOutputStream? = null
                                try {
                                    ins = c?.body()?.byteStream()
                                    fos = FileOutputStream(filePath)
                                    // Copies in 2048-byte chunks until read returns -1.
                                    val buffer = ByteArray(2048)
                                    var len: Int
                                    while (ins!!.read(buffer).also { len = it } != -1) {
                                        fos.write(buffer, 0, len)
                                    }
                                    fos.flush()
                                    runOnUiThread { ViewUtils.showToast("下载成功") }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    runOnUiThread { ViewUtils.showToast("下载失败") }
                                } finally {
                                    ins?.close()
                                    fos?.close()
                                }
                            }
                        })//去下载

                    }
                }
            })
    }

    /**
     * Resolves both paths canonically and requires the file path to start with the folder path
     * plus a separator. The trailing separator keeps a sibling such as "Q5x" from matching "Q5".
     * An IOException while resolving counts as outside.
     */
    private fun isInsideFolder(folder: String, filePath: String): Boolean {
        return try {
            val base = File(folder).canonicalPath + File.separator
            File(filePath).canonicalPath.startsWith(base)
        } catch (e: IOException) {
            false
        }
    }

    override fun initConfig() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dialog_problem
    }

    /**
     * Continues the upload chain once the server returns the target: it stores the download url in
     * fileParam and builds a multipart part named "file" from compressPath, or from path when
     * compressPath is null or empty. It then passes the signed url and request params to
     * uploadToCloud. On error it hides loading after the base handling, and selectedMedia keeps
     * the photo.
     */
    class FileUploadCallback : BaseObserver<BnImgUrlCloudTotal> {
        private val remark: DialogProblemRemark

        constructor(remark: DialogProblemRemark) : super(null) {
            this.remark = remark
        }

        override fun onSuccess(resps: BnImgUrlCloudTotal) {
            remark.fileParam.fileUrl = resps.downloadUrl
            // 指定文件
            val file = File(remark.selectedMedia[0].let { if (it.compressPath.isNullOrEmpty()) it.path else it.compressPath })
            // Every photo is sent as image/jpg, whatever its actual format.
            val type = MediaType.parse("image/jpg")
            val requestFile = RequestBody.create(type, file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val url = resps.signedUrl
            val pram = resps.requestParams
            remark.uploadToCloud(url, pram, body)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            remark.hideLoading()
        }
    }

    /**
     * Handles the reply post: success hides loading and closes the screen, while an error hides
     * loading and leaves the screen open so the user can submit again.
     */
    class ReplyCallback : BaseObserver<Any> {
        private val remark: DialogProblemRemark

        constructor(remark: DialogProblemRemark) : super(null) {
            this.remark = remark
        }

        override fun onSuccess(resp: Any) {
            remark.hideLoading()
            remark.finish()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            remark.hideLoading()
        }
    }

}
