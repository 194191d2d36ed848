/*
 * A screen for editing and sharing a user's business card. The screen loads the card and the shop
 * details through CardViewModel, fills the form, and checks every field before saving. If no new
 * head image was picked, it saves the card at once. Otherwise it first asks the view model for an
 * upload slot, then posts the image as multipart to the returned signed URL, and saves the card
 * only after a 204 reply. When the save succeeds in share mode, it opens a WeChat mini program
 * page for the card. Province, city, county, position, cardUserId and headPortraitUrl live in
 * fields, and they go into every save request.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.fenrevia.image.PhotoPicker
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.citypicker.bean.CityBean
import net.fenrevia.q5.citypicker.bean.DistrictBean
import net.fenrevia.q5.citypicker.bean.ProvinceBean
import net.fenrevia.q5.picker.listener.OnAddressSelectedListener
import net.fenrevia.q5.picker.config.CityPickerConfig
import net.fenrevia.q5.picker.style.dialog.CityPicker
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.pram.BnUserCardPram
import net.fenrevia.q5.viewmodel.CardViewModel
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import retrofit2.Response
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

@Route(path = "/zmrj/UserCardActivity")
class UserCardActivity : ViewModelActivity<CardViewModel>() {
    /**
     * Set by the save and share buttons before submitCard, and read only by the saveResult
     * observer, which launches the mini program when it is true.
     */
    var shareMode: Boolean = false
    /**
     * Taken from the loaded card's userId, then sent back in each save request and in the mini
     * program path.
     */
    var cardUserId = 0
    var wxApi: IWXAPI? = null

    /**
     * Passed to PhotoPicker as the pick count; the rest of the activity only ever reads
     * localMedia[0].
     */
    var pickCount = 1
    /**
     * Starts as the loaded card's image URL and becomes uploadFile.fileUrl after a successful
     * upload, so a text-only save keeps the existing image.
     */
    var headPortraitUrl = ""
    /**
     * The area fields are filled from the loaded card or from the area picker, and they are sent
     * back as they are rather than read from the etArea text.
     */
    var province = "";
    var city = "";
    var county = "";
    var position = "";
    /**
     * Collects the upload metadata in two steps: the name, extension and size in submitCard, then
     * the URL and type in the uploadResult observer.
     */
    var uploadFile = BnUpImgFilePram()
    /**
     * Filled only by a successful picker result and never cleared after a save, so a non-empty
     * list makes submitCard take the upload branch every time.
     */
    private val localMedia: MutableList<LocalMedia> = ArrayList()
    override fun getLayoutId(): Int = R.layout.activity_user_card
    private val cityPicker = CityPicker()

    val wxAppId = "YOUR_WX_APP_ID" // your app id
    /**
     * Stays empty until the shopCard observer copies primitiveId into it.
     */
    var miniProgramUserName = "" // your username
    /**
     * Requires initWxApi to have run, because wxApi is dereferenced with !!. For example, with
     * company id 12, user id 34 and cardUserId 56, the path becomes
     * /pages/cardDetail/cardDetail?cId=12&uId=34&cardUserId=56.
     */
    fun launchMiniProgram() {
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniProgramUserName
        val orgId = ApiClient.getCompanyId();
        val uId = ApiClient.getInfoUser().id;
        req.path = "/pages/cardDetail/cardDetail?cId=${orgId}&uId=${uId}&cardUserId=${cardUserId}"
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版
        wxApi!!.sendReq(req)
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun initWxApi() {
        // The app is registered once here and again whenever the refresh broadcast arrives, so the
        // WeChat API keeps this app id.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
        wxApi!!.registerApp(wxAppId)
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { // 將該app註冊到微信
                wxApi!!.registerApp(wxAppId)
            }
        }, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))
    }

    /**
     * XXPermissions.isGranted checks all three permissions together before the picker opens
     * directly.
     */
    val permissions = arrayOf(
        Permission.CAMERA,
        Permission.READ_EXTERNAL_STORAGE,
        Permission.WRITE_EXTERNAL_STORAGE
    )


    override fun initTitle(title: TextView?) {
        ARouter.getInstance().inject(this@UserCardActivity)
        // bindViewModel and submitCard use viewModel, which is assigned only here.
        viewModel = ViewModelProviders.of(this)[CardViewModel::class.java]
        title?.text = getString(R.string.title_card)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        initWxApi()
        //拉取名片信息
        viewModel.loadShopCard()
        // Loading starts before the observer is attached; the LiveData still delivers its latest
        // value once this observer is active.
        viewModel.shopCard.observe(this) {
            miniProgramUserName = it.primitiveId
        }
        //初始化地址
        cityPicker.init(this)
        val tvCount = findViewById<TextView>(R.id.tvCount)
        tvCount.text = "0/500"
        ViewUtils.setOnClick(findViewById<ImageView>(R.id.imHead), object : Callback {
            override fun call() {
                // If the permissions are missing, a dialog is shown first, and its confirm action
                // opens the same picker.
                if (XXPermissions.isGranted(
                        this@UserCardActivity,
                        permissions
                    )
                ) {
                    PhotoPicker.openPicker(
                        this@UserCardActivity,
                        localMedia,
                        pickCount
                    )
                } else {
                    showDismissDialog(
                        "提示",
                        "需要获取相机权限，读取本地存储权限，用于上传照片，拍摄照片",
                        "拒绝",
                        "允许"
                    ) { _, _ ->
                        PhotoPicker.openPicker(
                            this@UserCardActivity,
                            localMedia,
                            pickCount
                        )
                    }
                }
            }
        })
        // Save and share differ only in the shareMode flag, which the saveResult observer reads
        // after the save finishes.
        ViewUtils.setOnClick(findViewById<Button>(R.id.btSave), object : Callback {
            override fun call() {
                shareMode = false
                submitCard()
            }

        })
        ViewUtils.setOnClick(findViewById<TextView>(R.id.libShare), object : Callback {
            override fun call() {

                shareMode = true
                submitCard()
            }

        })
        findViewById<ViewClearEditText>(R.id.etRemark).addTextChangedListener(object :
            TextWatcher {
            // Counts the characters from the field itself, so 12 characters shows "12/500".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length: Int = findViewById<ViewClearEditText>(R.id.etRemark).length()
                findViewById<TextView>(R.id.tvCount).text = "$length/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
            }
        })
        ViewUtils.setOnClick(findViewById<TextView>(R.id.etArea), object : Callback {
            override fun call() {
                showAreaPicker()
            }

        })
        viewModel.noDataMsg.observe(this) {}
        // Second step of an image save: the view model's reply supplies the final download URL and
        // the signed upload URL with its form parameters.
        viewModel.uploadResult.observe(this) {
            uploadFile.fileUrl = it.downloadUrl
            uploadFile.orderFileType = "INVOICE"
            // Uses the compressed file when there is one, otherwise the original path, and always
            // reads only the first picked item.
            val file = File(if (!TextUtils.isEmpty(localMedia[0].compressPath)) localMedia[0].compressPath else localMedia[0].path)
            val requestFile = RequestBody.create(
                MediaType.parse("image/jpg"),
                file,
            )
            val pram2 =
                MultipartBody.Part.createFormData("file", file.name, requestFile)
            uploadImage(it.signedUrl, it.requestParams, pram2)
        }
        viewModel.loadCardInfo()
        // A null card shows a toast and leaves the form as it is; otherwise every form field and
        // the area fields are overwritten.
        viewModel.card.observe(this) {
            if (it == null) {
                ViewUtils.showToast(getString(R.string.net_offline))
                return@observe
            }
            cardUserId = it.userId;
            position = it.position
            province = it.state
            city = it.city
            county = it.county
            province = it.state
            headPortraitUrl = it.headPortraitUrl
            findViewById<ViewClearEditText>(R.id.etName).setText(it.visitingCardName)
            findViewById<ViewClearEditText>(R.id.etPhone).setText(it.phone)
            findViewById<ViewClearEditText>(R.id.etTel).setText(it.tel)
            findViewById<ViewClearEditText>(R.id.etWeixin).setText(it.wechat)
            findViewById<ViewClearEditText>(R.id.etAddr).setText(it.addr)
            findViewById<ViewClearEditText>(R.id.etRemark).setText(it.remark)
            // The parts are joined without separators, so "A", "B" and "C" display as "ABC".
            findViewById<TextView>(R.id.etArea).text = "$province$city$county"
            Glide.with(this)
                .load(headPortraitUrl)
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .into(findViewById<ImageView>(R.id.imHead))
        }
        // A save reached directly or through an upload ends here; only share mode goes on to open
        // the mini program.
        viewModel.saveResult.observe(this) {
            ViewUtils.showToast(getString(R.string.msg_save_finish))
            if (shareMode) {
                launchMiniProgram()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles both the camera and the gallery request codes, and only when the result is OK.
        if ((requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == RESULT_OK) {
            localMedia.clear()
            // 图片选择结果回调
            localMedia.addAll(
                PictureSelector.obtainMultipleResult(
                    data
                )
            )
            // localMedia is already filled at this point, so even when the early return below is
            // taken, a later submit still goes through the upload branch.
            val media = localMedia[0]
            val path: String?
            if (TextUtils.isEmpty(media.path)) {
                return
            }
            // A cut image that was not compressed uses cutPath, any compressed image uses
            // compressPath, and anything else uses the original path.
            path = if (media.isCut && !media.isCompressed) {
                // 裁剪过
                media.cutPath
            } else if (media.isCompressed || media.isCut && media.isCompressed) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                media.compressPath
            } else {
                // 原图
                media.path
            }
            Glide.with(findViewById<ImageView>(R.id.imHead))
                .load(if (path!!.contains("content://") && !media.isCut && !media.isCompressed) Uri.parse(
                    path
                ) else path)
                .centerCrop()
                .placeholder(R.color.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ImageView>(R.id.imHead))
        }
    }

    /**
     * Checks the fields in form order and stops at the first blank one, showing a toast for it.
     * The remark is required as well, so an empty remark blocks both save and share.
     */
    fun submitCard() {
        val realName = findViewById<ViewClearEditText>(R.id.etName).text.toString()
        if (realName.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_input_name))
            return
        }
        val phone = findViewById<ViewClearEditText>(R.id.etPhone).text.toString()
        if (phone.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_input_phone))
            return
        }
        val tel = findViewById<ViewClearEditText>(R.id.etTel).text.toString()
        if (tel.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_input_tel))
            return
        }
        val weChat = findViewById<ViewClearEditText>(R.id.etWeixin).text.toString()
        if (weChat.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_input_wechat))
            return
        }
        val area = findViewById<TextView>(R.id.etArea).text.toString()
        if (area.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_select_area))
            return
        }
        val addr = findViewById<ViewClearEditText>(R.id.etAddr).text.toString()
        if (addr.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_input_addr))
            return
        }
        val remark = findViewById<ViewClearEditText>(R.id.etRemark).text.toString()
        if (remark.trim() == "") {
            ViewUtils.showToast(getString(R.string.please_input_remark))
            return
        }
        showLoading(getString(R.string.net_offline))
        //如果没有图片变换，即只是编辑文字
        if (localMedia.size == 0) {
            val param = BnUserCardPram()
            param.visitingCardName =
                findViewById<ViewClearEditText>(R.id.etName).text.toString().trim()
            param.phone =
                findViewById<ViewClearEditText>(R.id.etPhone).text.toString().trim()
            param.tel =
                findViewById<ViewClearEditText>(R.id.etTel).text.toString().trim()
            param.wechat =
                findViewById<ViewClearEditText>(R.id.etWeixin).text.toString().trim()
            param.addr =
                findViewById<ViewClearEditText>(R.id.etAddr).text.toString().trim()
            param.remark =
                findViewById<ViewClearEditText>(R.id.etRemark).text.toString().trim()
            param.state = province
            param.city = city
            param.county = county
            param.position = position
            param.userId = cardUserId
            param.headPortraitUrl = headPortraitUrl
            viewModel.saveCard(param)
        } else {
            //组装文件
            val param = BnUpImgPram()
            // Without a picker file name, the last part of compressPath is used, so "/a/b/pic.jpg"
            // gives "pic.jpg"; a path with no slash gives an empty name.
            var name: String = if (localMedia[0].fileName != null) {
                localMedia[0].fileName
            } else {
                val localPath = localMedia[0].compressPath ?: ""
                if (localPath.contains("/")) {
                    val tmps = localPath.split("/")
                    tmps[tmps.size - 1]
                } else ""
            }
            param.originName = name
            // The company id is sent as the owner in string form.
            param.owner = ApiClient.getCompanyId().toString()
            param.source = "file-ord-order"
            uploadFile.fileName = name
            uploadFile.fileExt = "jpg"
            uploadFile.fileSize = localMedia[0].size
            viewModel.uploadImage(param)
        }
    }

    /**
     * Third step of an image save, called from the uploadResult observer with the signed URL, its
     * form fields and the file part.
     */
    fun uploadImage(
        url: String,
        pram1: HashMap<String, String>,
        pram2: MultipartBody.Part,
    ) {
        ApiClient.getInstance().uploadMultipart(url, pram1, pram2)
            ?.toFlowable(BackpressureStrategy.BUFFER)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Subscriber<Response<String>> {
                // Asks for a single item; onNext handles one upload response.
                override fun onSubscribe(subscription: Subscription?) {
                    subscription?.request(1)
                }

                override fun onNext(t: Response<String>?) {
                    // Only status 204 counts as a successful upload. On that status, the uploaded
                    // URL becomes the head image, and the card is saved with the same fields as
                    // the text-only path.
                    if (t?.code() == 204) {
                        headPortraitUrl = uploadFile.fileUrl
                        val param = BnUserCardPram()
                        param.visitingCardName = findViewById<ViewClearEditText>(R.id.etName).text.toString().trim()
                        param.phone = findViewById<ViewClearEditText>(R.id.etPhone).text.toString().trim()
                        param.tel = findViewById<ViewClearEditText>(R.id.etTel).text.toString().trim()
                        param.wechat = findViewById<ViewClearEditText>(R.id.etWeixin).text.toString().trim()
                        param.addr = findViewById<ViewClearEditText>(R.id.etAddr).text.toString().trim()
                        param.remark = findViewById<ViewClearEditText>(R.id.etRemark).text.toString().trim()
                        param.state = province
                        param.city = city
                        param.county = county
                        param.position = position
                        param.userId = cardUserId
                        param.headPortraitUrl = headPortraitUrl
                        viewModel.saveCard(param)
                    } else {
                        hideLoading()
                        ViewUtils.showToast(getString(R.string.upload_fail))
                    }
                }

                // A transport error and a non-204 reply both hide the loading indicator, but they
                // show different toasts.
                override fun onError(t: Throwable?) {
                    hideLoading()
                    ViewUtils.showToast(getString(R.string.net_offline))
                }

                override fun onComplete() {}
            })
    }

    @SuppressLint("SetTextI18n")
    fun showAreaPicker() {
        // The picker opens preset to the current province, city and county, and the dialog cannot
        // be dismissed by cancelling.
        val config = CityPickerConfig.Builder()
            .title("选择省市区")
            .level(5)
            .defaultProvince(province)
            .defaultCity(city)
            .defaultCounty(county)
            .showProvince(true)
            .showCity(true)
            .showDistrict(true)
            .type(CityPickerConfig.Type.PRO_CITY_DIS)
            .layoutRes(R.layout.pickerview_custom_picker)
            .indicatorRes(R.id.pickerItemText)
            .cancelable(false)
            .build()
        cityPicker.setConfig(config)
        // The listener is set again on each call, replacing the one from any earlier call to the
        // same picker.
        cityPicker.setOnAddressSelectedListener(object : OnAddressSelectedListener {
            override fun onAddressSelected(
                province: ProvinceBean?,
                cityBean: CityBean?,
                district: DistrictBean?,
            ) {
                val resultBuilder = StringBuilder("选择的结果：\n")
                if (province != null) {
                    resultBuilder.append(province.name).append(" ").append(province.id).append("\n")
                }
                if (cityBean != null) {
                    resultBuilder.append(cityBean.name).append(" ").append(cityBean.id).append("\n")
                }
                if (district != null) {
                    resultBuilder.append(district.name).append(" ").append(district.id)
                        .append("\n")
                }
                // All three selections must be non-null here, because the !! casts throw
                // otherwise; the shadowing parameter names make the this@UserCardActivity prefix
                // necessary.
                this@UserCardActivity.province = province!!.name
                this@UserCardActivity.city = cityBean!!.name
                this@UserCardActivity.county = district!!.name
                findViewById<TextView>(R.id.etArea).text =
                    "${this@UserCardActivity.province}${this@UserCardActivity.city}${this@UserCardActivity.county}"
            }

            override fun onCancel() {}
        })
        cityPicker.show()
    }
}
