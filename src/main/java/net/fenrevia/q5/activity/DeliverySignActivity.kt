/*
 * Runs a delivery sign-off screen: a tracking number typed, scanned or read by a hardware scanner
 * is looked up through the view model, and the first matching record fills the detail views and
 * sets the order id. The user then attaches either one photo, taken or picked, or a drawn
 * signature, and each choice clears the other. Submitting asks the view model for an upload slot
 * and posts the file to the returned signed URL. A 204 reply then asks the view model to record
 * the sign with uploadParam, and a sign status resets the screen. pictures, signBitmap, signFile
 * and uploadParam are the shared state along that path.
 */
package net.fenrevia.q5.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_delivery_sign.*
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.requestInputFocus
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.AppContext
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
import net.fenrevia.scanninglibrary.SoundPlayer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import retrofit2.Response

@Route(path = "/zmrj/DeliverySignActivity")
class DeliverySignActivity : ViewModelActivity<DeliverySignViewModel>() {
    /**
     * Holds the order id of the loaded record; it is null until a lookup succeeds and again after
     * resetView, and submit is refused while it is null.
     */
    private var orderId: Long? = null
    /**
     * Set only by the signature dialog and cleared when a photo is chosen, so at submit it decides
     * between the signature upload and the photo upload.
     */
    private var signBitmap: Bitmap? = null
    private val scanRequestCode = 1012
    /**
     * Tracks foreground state from onResume and onPause so that scanner broadcasts are ignored
     * while another screen is in front.
     */
    private var resumed = false
    /**
     * Holds at most one item, because onActivityResult clears it before adding the last selected
     * media and a confirmed signature clears it.
     */
    private val pictures: MutableList<LocalMedia> = mutableListOf()
    /**
     * The JPEG written from signBitmap at submit; the getImageUrlResultSecond observer reads it to
     * build the multipart body.
     */
    var signFile: File? = null
    /**
     * Exposes orderId under a second name; reads and writes go straight to the same backing field.
     */
    var orderId2:Long?
        get() = this.orderId
        set(value) {
            this.orderId = value
        }

    /**
     * Fills in over one submit: orderId on lookup, name, extension and size at submit, then
     * fileUrl, fileId and type when the upload slot arrives. resetView replaces it so no value
     * carries over to the next order.
     */
    var uploadParam=BnUpImgFilePram()
        private set

    fun getIsResumed():Boolean{
        return this.resumed;
    }

    private val editorActionListener =
        TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                val etScanBill= findViewById<ViewClearEditText>(R.id.etScanBill)
                viewModel.loadDeliverySignInfo(etScanBill.text.toString().trim())
                return@OnEditorActionListener true
            }
            false
        }

    /** 触发扫描枪 */
    private fun observeScanResult() {
        SoundPlayer.init(this)
        // Scanner text is used only when the screen is resumed and the tracking field has focus;
        // otherwise the broadcast is dropped.
        AppContext.ScanEventHub.getInstance().observe(this, Observer {
            if(this.getIsResumed()) {
                val text =
                    it.replace("\n", "")
                        .replace("\r", "")
                // A broadcast that held only line breaks is ignored rather than starting an empty
                // lookup.
                if (text == "")
                    return@Observer

                // Keeps only the part before the first comma, so "ABC123,XYZ\r\n" becomes "ABC123"
                // after the line breaks are stripped.
                val tracking =
                    if (text.contains(","))
                        text.split(",")[0]
                    else text
                if (etScanBill.isFocused) {
                    etScanBill.setText(tracking.replace("\r", ""))
                    etScanBill.setSelection(etScanBill.length())
                    viewModel.loadDeliverySignInfo(etScanBill.text.toString().trim())
                }
            }
        })
    }

    /** 触发PDA扫描枪*/
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the Enter key-up while the tracking field has focus starts a lookup and is
        // consumed; the key-down and all other keys go to the default dispatch.
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (etScanBill.hasFocus()) {
                    viewModel.loadDeliverySignInfo(etScanBill.text.toString().trim())
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initTitle(tvTitle: TextView?) {
        // Injects route arguments, sets the title and creates the view model used by every
        // observer and click handler below.
        ARouter.getInstance().inject(this)
        tvTitle?.text = getString(R.string.deliverySign)
        viewModel = ViewModelProviders.of(this).get(DeliverySignViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_delivery_sign
    }

    override fun bindViewModel() {
        super.bindViewModel()

        imScan.setOnClick {
            // Opens the camera scan screen for a result; onActivityResult matches it by
            // scanRequestCode.
            val postCard = ARouter.getInstance().build("/root/ScanActivity")
            postCard.navigation(this, scanRequestCode)
        }

        itemTake.setOnClick {
            // Opens the camera with the shared pictures list and a limit of one image; the chosen
            // image comes back through onActivityResult.
            PictureChooser.takePhoto(
                this,
                this.pictures,
                1,
                200
            )
        }

        itemPhoto.setOnClick {
            PictureChooser.pickPhoto(
                this,
                this.pictures,
                1,
                200
            )
        }
        itemSign.setOnClick {
            val dialog=SignatureDialog(this,object : SignatureListener {
                override fun onSignatureConfirmed(dialog: SignatureDialog, signatureBitmap: Bitmap) {
                    // 处理签名结果
                    pictures.clear()
                    imShow.setImageBitmap(signatureBitmap)
                    this@DeliverySignActivity.signBitmap=signatureBitmap
                    dialog.dismiss()
                }
            })
            dialog.show()

        }

        // Only the first record of a lookup result is shown and used; an empty list shows a toast
        // and leaves the previous details and order id in place.
        viewModel.getDeliverySigns().observe( this, Observer {
            hideLoading()
            if(it!=null)
            {
                if(it.count()==0)
                {
                    showToast(getString(R.string.kd_n_f_f))
                    return@Observer
                }
                cdShow.visibility= View.VISIBLE
                lySign.visibility=View.VISIBLE
                orderId2 = it[0].orderId
                // Copies the order id into the upload parameters now, since the later sign request
                // sends uploadParam as built so far.
                uploadParam.orderId=orderId2
                itemNo.text = "${it[0].jobno}/${it[0].referenceno}/${it[0].refno}"
                itemVip.text = "${it[0].reCompany}/${it[0].reName}"
                itemTel.text = "${it[0].reTel}"
                itemAddr.text = TextJoiner.joinNonEmpty(
                    it[0].reCity,
                    it[0].reCounty,
                    it[0].reAddr
                )
                // Shows the booked count beside the received count only when fewer pieces arrived.
                // For example, 3 received against 5 booked gives "3(…:5)…/…KG/…CBM", while 5
                // against 5 gives "5…/…KG/…CBM".
                if(it[0].inboundPcs < it[0].puPcs)
                    itemGoods.text="${it[0].inboundPcs}(${getString(R.string.booker)}:${it[0].puPcs})${getString(
                        R.string.kc)}/${it[0].daActual}KG/${it[0].daVolcbm}CBM"
                else
                    itemGoods.text="${it[0].inboundPcs}${getString(
                        R.string.kc)}/${it[0].daActual}KG/${it[0].daVolcbm}CBM"

                // Both times use the pattern "yyyy-MM-dd HH:mm" with the device's default locale
                // and time zone.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val inboundTime=format.format(it[0].inboundDatetime)
                val outTime=format.format(it[0].odDatetime)
                itemInTime.text = inboundTime
                itemODTime.text = outTime

                // Dials the receiver phone of the first record in this result; an empty phone only
                // shows a toast.
                lyCall1.setOnClick {
                    if(!TextUtils.isEmpty(it[0].reTel)) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + it[0].reTel)
                        startActivity(intent)
                    } else {
                        showToast(getString(R.string.cnf))
                    }
                }

            }

        })

        // On a lookup or upload error the tracking text is selected and refocused, so the next
        // scan or typed number replaces it.
        viewModel.getErrorMessage().observe(this,Observer {
            hideLoading()
            etScanBill.selectAll()
            etScanBill.requestInputFocus()
            showToast(it)
        })
        this.observeScanResult()
        this.etScanBill.setOnEditorActionListener(this.editorActionListener)
        etScanBill.requestInputFocus()

        itemBt.setOnClick{
            // Submit needs a photo or a signature and a loaded order; the checks run in that order
            // and each stops with its own toast.
            if(this.pictures.size==0 && this.signBitmap==null)
            {
                showToast(getString(R.string.photoOrSignMust))
                return@setOnClick
            }

            if(this.orderId2==null)
            {
                showToast(getString(R.string.baokbd))
                return@setOnClick
            }

            if(this.signBitmap!=null)
            {
                // The signature is always written to the same cache name, so each submit
                // overwrites the previous file.
                this.signFile= saveBitmapToCache(this,this.signBitmap!!,"image.jpg")
                val bnUpImgPram=BnUpImgPram()
                bnUpImgPram.originName=this.signFile!!.name
                bnUpImgPram.owner= ApiClient.getCompanyId().toString()
                bnUpImgPram.source= "file-ord-order"
                uploadParam.fileName =this.signFile!!.name
                uploadParam.fileExt="jpg"
                uploadParam.fileSize =this.signFile!!.length()
                // The signature path calls uploadImageRetry, whose result arrives through
                // getImageUrlResultSecond; the photo path below calls uploadImage and is answered
                // through getImageUrlResult.
                viewModel.uploadImageRetry(bnUpImgPram)
            }
            else
            {
                val bnUpImgPram=BnUpImgPram()
                var fileName=""
                // Uses the media's file name or, failing that, the last segment of its compressed
                // path, so "/x/y/IMG_1.jpg" gives "IMG_1.jpg". If neither is available the name
                // stays empty.
                if(pictures[pictures.size-1].fileName!=null)
                    fileName=pictures[pictures.size-1].fileName
                else
                {
                    val tmpCPath=pictures[pictures.size-1].compressPath
                    if(tmpCPath!=null && tmpCPath.contains("/"))
                    {
                        val temArr=tmpCPath.split("/")
                        fileName=temArr[temArr.size-1]
                    }
                }
                bnUpImgPram.originName=fileName
                bnUpImgPram.owner= ApiClient.getCompanyId().toString()
                bnUpImgPram.source= "file-ord-order"

                uploadParam.fileName =fileName
                uploadParam.fileExt="jpg"
                // The size sent is the one recorded on the media item, not the size of the file
                // that is uploaded later.
                uploadParam.fileSize =this.pictures[pictures.size-1].size

                viewModel.uploadImage(bnUpImgPram)
            }

        }
        // The upload slot for the signature supplies the download URL and file id; the body is
        // read from signFile, written at submit.
        viewModel.getImageUrlResultSecond().observe(this,Observer {
            uploadParam.fileUrl=it.downloadUrl
            uploadParam.orderFileType="INVOICE"
            uploadParam.fileId=it.fileId

            val signFile = RequestBody.create(MediaType.parse("image/jpg"), this.signFile)

            val filePart = MultipartBody.Part.createFormData("file", this.signFile!!.name, signFile)
            uploadToSignedUrl(it.signedUrl,it.requestParams, filePart)

        })

        viewModel.getImageUrlResult().observe(this,Observer {
            uploadParam.fileUrl=it.downloadUrl
            uploadParam.orderFileType="INVOICE"
            uploadParam.fileId=it.fileId

            // Picks the upload file in the order compressed path, then cropped path, then original
            // path, matching the preview choice in onActivityResult.
            val file =
                File(this.pictures[pictures.size-1].let { media ->
                    if (media.isCompressed) media.compressPath
                    else if (media.isCut) media.cutPath
                    else media.path
                })
            // 创建 RequestBody 对象
            val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
            // 创建 MultipartBody.Part 对象
            val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)

            uploadToSignedUrl(it.signedUrl,it.requestParams, filePart)

        })

        // A sign status clears the whole screen for the next order.
        viewModel.getSignStatus().observe(this,Observer {
            showToast(getString(R.string.signSucc))
            resetView()
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == scanRequestCode) {
            // Missing data or extras returns from the whole method, so the photo handling below is
            // skipped as well.
            val extras: Bundle = data?.extras ?: return
            if (extras.getInt("result_type") == 1) {
                val result = extras.getString("result_string")
                if(!TextUtils.isEmpty(result) ) {
                    etScanBill.setText(result)
                    viewModel.loadDeliverySignInfo(etScanBill.text.toString().trim())
                }
            }
        }

        // Only results for request codes 909 and 188 that finished with RESULT_OK go on to the
        // photo handling.
        if(!(requestCode == 909 || requestCode == 188)) {
            return
        }

        if (resultCode != RESULT_OK) return

        this.pictures.clear()
        // Keeps only the last selected item, so the list holds a single picture.
        pictures.add(PictureSelector.obtainMultipleResult(data).last())

        // The preview path follows the final processing step: the cropped path when the image was
        // only cropped, the compressed path whenever it was compressed, and otherwise the original
        // path.
        val imagePath = when {
            pictures[pictures.size - 1].isCut
                    && !pictures[pictures.size - 1].isCompressed -> // 裁剪过
                pictures[pictures.size - 1].cutPath
            pictures[pictures.size - 1].isCompressed
                    || pictures[pictures.size - 1].isCut
                    && pictures[pictures.size - 1].isCompressed -> // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                pictures[pictures.size - 1].compressPath
            else -> // 原图
                pictures[pictures.size - 1].path
        }
        Glide.with(this)
            .load(if (imagePath.startsWith("content://")
                && !pictures[pictures.size - 1].isCut
            && !pictures[pictures.size - 1].isCompressed
            )
                Uri.parse(imagePath) else imagePath)
            .circleCrop()
            .placeholder(R.drawable.ic_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imShow)
        // Choosing a photo drops any signature, so submit takes the photo branch.
        this.signBitmap=null
    }
    override fun onPause() {

        super.onPause()
        resumed=false
    }
    override fun onResume() {
        super.onResume()
        resumed=true
    }
    // 上传图片
    fun uploadToSignedUrl(url:String,pram1: HashMap<String,String>,pram2:MultipartBody.Part)
    {
        val call=ApiClient.getInstance().uploadMultipart(
            url
            ,pram1,
            pram2)
        // The call may be null, and then nothing is sent. The response arrives on the main thread
        // so the observers can update views.
        call?.toFlowable(BackpressureStrategy.BUFFER)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Subscriber<Response<String>> {
                override fun onSubscribe(s: Subscription?) {
                    // Asks for exactly one item, the single HTTP response of the upload.
                    s?.request(1L)
                }

                override fun onNext(t: Response<String>?) {
                    val statusCode=t?.code()
                    // Only status 204 counts as a successful upload and leads to the sign request
                    // with the filled uploadParam; any other code hides the loader and shows a
                    // failure toast.
                    if (statusCode != null && statusCode== 204) {

                        viewModel.signScanImage(uploadParam)
                    } else {
                        hideLoading()
                        showToast(getString(R.string.upload_fail))
                    }
                }

                override fun onError(e: Throwable?) {
                    showToast(e?.localizedMessage ?: e.toString())
                }

                override fun onComplete() {
                }
            })
    }
    /**
     * Writes the bitmap as a JPEG at quality 100 into the app cache directory. It returns the file
     * on success and null after an IOException, and the stream is closed in both cases.
     */
    fun saveBitmapToCache(context: Context, bitmap: Bitmap, fileName: String): File? {
        val file = File(context.cacheDir, fileName)
        var fileOutputStream: FileOutputStream? = null

        try {
            fileOutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            return file
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fileOutputStream?.close()
        }

        return null
    }

    /**
     * Hides the detail panels, empties every text view and clears the photo, signature, order id
     * and sign file, so the next lookup starts from a blank state.
     */
    fun resetView()
    {
        cdShow.visibility= View.GONE
        lySign.visibility=View.GONE
        itemNo.text = ""
        itemVip.text = ""
        itemTel.text = ""
        itemAddr.text = ""
        itemGoods.text = ""
        itemInTime.text = ""
        itemODTime.text = ""
        pictures.clear()
        this.signBitmap=null
        this.orderId=null
        this.signFile=null
        // A fresh parameter object keeps fileUrl, fileId and orderId from the finished upload out
        // of the next one.
        uploadParam=BnUpImgFilePram()
    }
}
