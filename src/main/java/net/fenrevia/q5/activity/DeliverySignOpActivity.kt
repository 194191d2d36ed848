/*
 * This screen signs for one delivery order. It shows the order passed in the "bean" extra and lets
 * the user take or pick a photo, or draw a signature, then submits it in three steps. First,
 * submit writes the chosen image to a File and asks the view model for an upload slot. Next, the
 * observer of either slot result posts that file to the signed URL. Finally, a 204 reply asks the
 * view model to record the signature, and the sign status closes the screen with RESULT_OK. A new
 * photo clears the signature and a new signature clears the photos, so only the latest choice is
 * uploaded.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_delivery_sign.*
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.SignatureDialog
import net.fenrevia.q5.dialog.SignatureListener
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnDeliverySignBean
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.util.PictureChooser
import net.fenrevia.q5.util.TextJoiner
import net.fenrevia.q5.viewmodel.DeliverySignViewModel
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import retrofit2.Response

/**
 * 派送列表里选中一单的交付签收：拍照 / 相册 / 手写签名，上传后签收
 */
@Route(path = "/zmrj/DeliverySignOpActivity")
class DeliverySignOpActivity : ViewModelActivity<DeliverySignViewModel>() {

    @Autowired
    @JvmField
    var bean: BnDeliverySignBean? = null

    /**
     * Holds the picked photo. It is cleared when a signature is drawn.
     */
    private val pictures: MutableList<LocalMedia> = mutableListOf()
    /**
     * The signature drawn in the dialog. When set, submit uses it in preference to pictures.
     */
    private var signBitmap: Bitmap? = null
    /**
     * The file sent in the upload step. submit sets it and the slot observer reads it.
     */
    private var uploadFile: File? = null
    /**
     * Filled in across showOrder, submit and the slot observer, then sent with signScanImage.
     */
    private val uploadParam = BnUpImgFilePram()

    override fun getLayoutId(): Int = R.layout.activity_delivery_sign

    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        // The extra is read directly only when injection left bean null.
        if (bean == null) bean = intent.getSerializableExtra("bean") as BnDeliverySignBean?
        tvTitle?.text = getString(R.string.deliverySign)
        viewModel = ViewModelProviders.of(this).get(DeliverySignViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        lyScan.visibility = View.GONE
        val order = bean
        // Without an order there is nothing to sign, so the screen shows a not-found toast and
        // closes.
        if (order == null) {
            showToast(getString(R.string.kd_n_f_f))
            finish()
            return
        }
        showOrder(order)

        itemTake.setOnClick { PictureChooser.takePhoto(this, pictures, 1, 200) }
        itemPhoto.setOnClick { PictureChooser.pickPhoto(this, pictures, 1, 200) }
        itemSign.setOnClick {
            SignatureDialog(this, object : SignatureListener {
                override fun onSignatureConfirmed(dialog: SignatureDialog, signatureBitmap: Bitmap) {
                    // A signature replaces any photo, so submit will send the signature.
                    pictures.clear()
                    signBitmap = signatureBitmap
                    imShow.setImageBitmap(signatureBitmap)
                    dialog.dismiss()
                }
            }).show()
        }
        itemBt.setOnClick { submit(order) }

        // One observer serves both slot results. It stores the returned URL and file id in
        // uploadParam and posts uploadFile as the multipart "file" part. If no file was prepared,
        // it stops after filling uploadParam.
        val upload = Observer<BnImgUrlCloudTotal> {
            uploadParam.fileUrl = it.downloadUrl
            uploadParam.orderFileType = "INVOICE"
            uploadParam.fileId = it.fileId
            val file = uploadFile ?: return@Observer
            val body = RequestBody.create(MediaType.parse("image/jpg"), file)
            uploadToSignedUrl(it.signedUrl, it.requestParams, MultipartBody.Part.createFormData("file", file.name, body))
        }
        viewModel.getImageUrlResult().observe(this, upload)
        viewModel.getImageUrlResultSecond().observe(this, upload)
        // Any error from the view model hides the loading view and shows the error text.
        viewModel.getErrorMessage().observe(this, Observer {
            hideLoading()
            showToast(it)
        })
        viewModel.getSignStatus().observe(this, Observer {
            showToast(getString(R.string.signSucc))
            setResult(RESULT_OK)
            finish()
        })
    }

    private fun showOrder(it: BnDeliverySignBean) {
        cdShow.visibility = View.VISIBLE
        lySign.visibility = View.VISIBLE
        uploadParam.orderId = it.orderId
        itemNo.text = "${it.jobno}/${it.referenceno}/${it.refno}"
        itemVip.text = "${it.reCompany}/${it.reName}"
        itemTel.text = it.reTel
        itemAddr.text = TextJoiner.joinNonEmpty(it.reCity, it.reCounty, it.reAddr)
        // When fewer pieces arrived than were booked, the booked count is shown in brackets. For
        // example, 3 pieces in against 5 booked shows "3(booker:5)" before the weight and volume.
        itemGoods.text = if (it.inboundPcs < it.puPcs)
            "${it.inboundPcs}(${getString(R.string.booker)}:${it.puPcs})${getString(R.string.kc)}/${it.daActual}KG/${it.daVolcbm}CBM"
        else
            "${it.inboundPcs}${getString(R.string.kc)}/${it.daActual}KG/${it.daVolcbm}CBM"
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // A time of 0 means unset and shows as empty text instead of the formatted epoch.
        itemInTime.text = if (it.inboundDatetime != 0L) format.format(it.inboundDatetime) else ""
        itemODTime.text = if (it.odDatetime != 0L) format.format(it.odDatetime) else ""
        lyCall1.setOnClick {
            if (!TextUtils.isEmpty(it.reTel)) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + it.reTel)))
            } else {
                showToast(getString(R.string.cnf))
            }
        }
    }

    private fun submit(order: BnDeliverySignBean) {
        // Either a photo or a signature is required before anything is sent.
        if (pictures.isEmpty() && signBitmap == null) {
            showToast(getString(R.string.photoOrSignMust))
            return
        }
        val file: File
        if (signBitmap != null) {
            // The signature is written at full JPEG quality to a cache file named after the order
            // id. A retry for the same order therefore overwrites the same file.
            file = File(cacheDir, "sign_${order.orderId}.jpg")
            FileOutputStream(file).use { signBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } else {
            // The last picked photo is used, and its compressed copy when one exists.
            val media = pictures[pictures.size - 1]
            file = File(if (!TextUtils.isEmpty(media.compressPath)) media.compressPath else media.path)
        }
        uploadFile = file
        uploadParam.fileName = file.name
        uploadParam.fileExt = "jpg"
        // The size is read after the signature file is written, so it matches the bytes that will
        // be sent.
        uploadParam.fileSize = file.length()
        val pram = BnUpImgPram()
        pram.originName = file.name
        pram.owner = ApiClient.getCompanyId().toString()
        pram.source = "file-ord-order"
        showLoading(getString(R.string.deliverySign))
        // The view model call depends on the source: signatures use uploadImageRetry, photos use
        // uploadImage.
        if (signBitmap != null) viewModel.uploadImageRetry(pram) else viewModel.uploadImage(pram)
    }

    private fun uploadToSignedUrl(url: String, params: HashMap<String, String>, part: MultipartBody.Part) {
        ApiClient.getInstance().uploadMultipart(url, params, part)
            ?.toFlowable(BackpressureStrategy.BUFFER)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Subscriber<Response<String>> {
                override fun onSubscribe(s: Subscription?) {
                    // Only one item is requested, matching the single response of the upload call.
                    s?.request(1L)
                }

                override fun onNext(t: Response<String>?) {
                    // Only a 204 reply counts as stored, and it moves on to recording the
                    // signature with the filled uploadParam. Any other code ends the flow with a
                    // failure toast.
                    if (t?.code() == 204) {
                        viewModel.signScanImage(uploadParam)
                    } else {
                        hideLoading()
                        showToast(getString(R.string.upload_fail))
                    }
                }

                // A network failure hides the loading view and shows the exception message.
                override fun onError(e: Throwable?) {
                    hideLoading()
                    showToast(e?.message)
                }

                override fun onComplete() {
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results are handled the same way, and only when the user confirmed.
        if ((requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == RESULT_OK) {
            val result = PictureSelector.obtainMultipleResult(data)
            if (result.isEmpty()) return
            pictures.clear()
            // Only the last selected item is kept, and the signature is dropped so submit sends
            // this photo.
            pictures.add(result.last())
            signBitmap = null
            val media = pictures[0]
            Glide.with(this).load(if (!TextUtils.isEmpty(media.compressPath)) media.compressPath else media.path)
                .placeholder(R.drawable.ic_place_holder).into(imShow)
        }
    }
}
