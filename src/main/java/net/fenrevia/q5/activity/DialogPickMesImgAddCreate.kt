/*
 * Lets the user pick up to imageSize photos, uploads them one at a time and returns the server's
 * file ids to the caller. The picker result fills selectedMedia, and the submit button starts a
 * chain that runs two requests per photo. First a JSON request asks the server for a signed upload
 * target and a file id; then a multipart upload sends the file there. Each success removes the
 * front photo and records its id, and the chain ends in onUploaded once the selection is empty.
 * Subclasses can override onUploaded and call submitFiles to post the ids themselves.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import net.fenrevia.image.LibImageGridLayoutManager
import net.fenrevia.image.PhotoPicker
import net.fenrevia.image.PictureAdapter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import java.io.File

/**
 * 功能描述:揽收单照片 选择并上传，返回上传后的文件id（imgIds）
 */
@Route(path = "/zmrj/DialogPickMesImgAddCreate")
open class DialogPickMesImgAddCreate : BaseActivity() {

    /**
     * Upper limit on the photo count, 5 by default. The router injects it by name, and initViews
     * reads the intent extra again.
     */
    @JvmField
    @Autowired(name = "imageSize")
    var imageSize = 5

    /**
     * Photos still to upload. The picker result fills it, and each successful upload removes the
     * front item, so it is empty once everything has been sent.
     */
    protected val selectedMedia = mutableListOf<LocalMedia>()
    /**
     * File ids returned for uploaded photos, in upload order. They are cleared only when a new
     * picker result replaces the selection.
     */
    private val uploadedIds = ArrayList<String>()
    private lateinit var adapterPicture: PictureAdapter

    override fun initViews() {
        // Falls back to the current value, so an intent without the extra keeps 5 or whatever the
        // router injected.
        imageSize = intent.getIntExtra("imageSize", imageSize)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.pick_photo_title)
        adapterPicture = PictureAdapter(this, object : PictureAdapter.OnAddClickListener {
            override fun onAddClick() {
                // Passes the current selection and the limit to PhotoPicker.openPicker.
                PhotoPicker.openPicker(this@DialogPickMesImgAddCreate, selectedMedia, imageSize)
            }
        })
        findViewById<RecyclerView>(R.id.gvProblem).layoutManager =
            LibImageGridLayoutManager(this, 3, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(R.id.gvProblem).adapter = adapterPicture
        ViewUtils.setOnClick(findViewById<Button>(R.id.bt_1), object : Callback {
            override fun call() {
                // Refuses to submit with nothing chosen. No request is made and the loading
                // indicator is not shown.
                if (selectedMedia.isEmpty()) {
                    ViewUtils.showToast(getString(R.string.pick_photo_choose))
                    return
                }
                showLoading(getString(R.string.text_message_submitting))
                // Starts the chain. Each success starts the next upload from its own callback, so
                // only one upload runs at a time.
                uploadFirstImage()
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results both land here. A cancelled pick, or any other request code,
        // leaves the selection untouched.
        if ((requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == Activity.RESULT_OK) {
            val list = PictureSelector.obtainMultipleResult(data)
            // An oversized result is rejected as a whole. With imageSize 5, picking 6 photos shows
            // the error and keeps the previous selection and ids.
            if (list.size > imageSize) {
                ViewUtils.showToast(getString(R.string.error_image_sizeMore))
                return
            }
            selectedMedia.clear()
            selectedMedia.addAll(list)
            // Ids from an earlier, partly finished upload belong to the replaced selection, so
            // they are dropped with it.
            uploadedIds.clear()
            adapterPicture.setData(selectedMedia)
            adapterPicture.notifyDataSetChanged()
        }
    }

    /**
     * Always works on index 0. The caller must make sure the selection is not empty, as the button
     * guard and the chain both do.
     */
    private fun uploadFirstImage() {
        val media = selectedMedia[0]
        // Uses the compressed copy when the picker produced one, and the original path otherwise.
        val path = if (!TextUtils.isEmpty(media.compressPath)) media.compressPath else media.path
        val param = BnUpImgPram()
        // Without a media name, the file's own name is used; for example, a path ending in a.jpg
        // gives a.jpg.
        param.originName = if (!TextUtils.isEmpty(media.fileName)) media.fileName else File(path).name
        param.owner = ApiClient.getCompanyId().toString()
        param.source = "file-ops-pkbill"
        ApiClient.getInstance().postJson("/fle/file/direct", param)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
            ?.subscribeWith(object : BaseObserver<BnImgUrlCloudTotal>(this) {
                override fun onSuccess(t: BnImgUrlCloudTotal) {
                    // The file is built from the same path chosen above, so the bytes sent match
                    // the name sent.
                    val file = File(path)
                    val part = MultipartBody.Part.createFormData(
                        "file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file)
                    )
                    // The signed URL and its form parameters come from the server's answer. The
                    // file id is carried along and recorded only if the upload succeeds.
                    uploadToCloud(t.signedUrl, t.requestParams, part, t.fileId)
                }
            })?.let { addDisposable(it) }
    }

    /**
     * Sends one photo to the signed URL. It subscribes on the io scheduler and delivers the
     * response on the main thread, because the callbacks touch views and the selection list.
     */
    private fun uploadToCloud(url: String, params: HashMap<String, String>, part: MultipartBody.Part, fileId: String) {
        ApiClient.getInstance().uploadMultipart(url, params, part)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : io.reactivex.Observer<Response<String>> {
                override fun onSubscribe(d: Disposable) {
                    // Registered with the screen's disposables, like the other subscriptions in
                    // this screen.
                    addDisposable(d)
                }

                override fun onNext(t: Response<String>) {
                    // Only status 204 counts as success. Any other status, including 200, stops
                    // the chain with the failure toast.
                    if (t.code() == 204) {
                        uploadedIds.add(fileId)
                        // Removing the sent photo before recursing makes the next call take the
                        // following one. With three photos, the ids list grows to 1, 2, then 3
                        // entries while the selection shrinks to 2, 1, then 0, and the empty
                        // selection ends in onUploaded.
                        selectedMedia.removeAt(0)
                        if (selectedMedia.isNotEmpty()) {
                            uploadFirstImage()
                        } else {
                            onUploaded(uploadedIds)
                        }
                    } else {
                        // The chain stops here. Photos already sent stay removed and their ids
                        // stay recorded, so tapping submit again resumes with the photo that
                        // failed.
                        hideLoading()
                        ViewUtils.showToast(getString(R.string.pick_photo_upload_failed))
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ViewUtils.showToast(getString(R.string.pick_photo_upload_failed))
                }

                override fun onComplete() {
                }
            })
    }

    /** 全部上传后：返回文件id */
    protected open fun onUploaded(fileIds: ArrayList<String>) {
        // Copies the ids into a new list for the result extra imgIds and closes with RESULT_OK.
        hideLoading()
        val data = Intent()
        data.putStringArrayListExtra("imgIds", ArrayList(fileIds))
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /** 提交上传好的照片，成功后关闭 */
    protected fun submitFiles(url: String, put: Boolean, fileIds: ArrayList<String>) {
        // The body carries one field: the ids joined with commas, so a list of a and b is sent as
        // "a,b".
        val param = HashMap<String, Any>()
        param["fileIds"] = TextUtils.join(",", fileIds)
        // The put flag chooses PUT over POST for the same body.
        val call = if (put) ApiClient.getInstance().putJson(url, param) else ApiClient.getInstance().postJson(url, param)
        call?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(this) {
                override fun onSuccess(t: BnHttpRspsBase<String>) {
                    hideLoading()
                    // Success is the string code "0". Any other code keeps the screen open and
                    // shows the server's message in a dialog.
                    if (t.intCode == "0") {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showDialog(t.strMsg)
                    }
                }
            })?.let { addDisposable(it) }
    }

    override fun initConfig() {
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pick_mes_img
    }
}
