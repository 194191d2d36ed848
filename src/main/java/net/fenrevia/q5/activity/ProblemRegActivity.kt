/*
 * Registers a problem against a job number: the user picks a problem status, a handler, the users
 * to notify, a reply limit (in hours or as a date) and up to five photos, then submits the form.
 * Picking a status loads the order detail, and fillProblemInfo then pre-fills the handler, the
 * notice list, the public flag and the reply time from that status and the loaded employee list.
 * On submit the required fields are checked first. Photos are then uploaded one at a time, always
 * taking the front of pictures: get a signed URL, post the file as multipart, expect 204, drop
 * that picture and repeat. Once the list is empty the collected file ids go into regParam and
 * submitRegistration sends it. The shared fields (pictures, uploadFile, uploadedFiles, startTime,
 * limitTime, regParam) carry state between these steps, so they must stay in this order.
 */
package net.fenrevia.q5.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.textfield.TextInputEditText
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import net.fenrevia.image.LibImageGridLayoutManager
import net.fenrevia.image.PhotoPicker
import net.fenrevia.image.PictureAdapter
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProblemDoManShow
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.DatePickerHelper
import net.fenrevia.q5.model.pram.BnProRegPram
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnEmpUser
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnProRgeResp
import net.fenrevia.q5.model.resp.BnProblemStatus
import net.fenrevia.q5.viewmodel.WorkOrderViewModel
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import io.reactivex.disposables.Disposable
import retrofit2.Response

/**
 * ARouter path that other screens use to open this activity; the jobno extra is injected into
 * jobNo in initTitle.
 */
@Route(path = "/zmrj/ProblemRegActivity")
class ProblemRegActivity : ViewModelActivity<WorkOrderViewModel>() {
    /**
     * Created in bindViewModel, so it is only usable after that runs; onActivityResult pushes the
     * chosen photos into it.
     */
    private lateinit var pictureAdapter: PictureAdapter

    /**
     * Filled by ARouter injection from the "jobno" extra; it stays empty when the caller passes
     * none, and then the job number field starts blank.
     */
    @Autowired(name = "jobno")
    @JvmField
    var jobNo = ""

    /**
     * Users to notify. The same list object backs tongzhiAdapter, so every change to it must be
     * followed by a notify call on that adapter.
     */
    val noticeUsers = ArrayList<BnEmpUser>()
    /**
     * Employee list from viewModel.employees; fillProblemInfo searches it by userId to turn
     * handler and notice ids into users, so it must be loaded before a status is chosen for the
     * names to show.
     */
    val allUsers = ArrayList<BnEmpUser>()
    /**
     * Sent as regParam.handleUserId; 0 means no handler has been chosen or matched.
     */
    private var handleUserId = 0
    private var handleUser = BnEmpUser()
    /**
     * Latest order detail; submitRegistration copies its id, reference number and user ids into
     * regParam.
     */
    var problemResp = BnProRgeResp()
    /**
     * Status chosen through request 1001. While problemStatusName is still empty, the reply-time
     * radio handlers leave startTime and limitTime alone.
     */
    var problemStatus = BnProblemStatus()
    lateinit var tongzhiAdapter: AdapterProblemDoManShow

    /**
     * Photos waiting for upload. The upload chain removes index 0 after each successful upload, so
     * the list ends up empty once every photo is sent.
     */
    private val pictures = mutableListOf<LocalMedia>()
    /**
     * Largest number of photos handed to PhotoPicker; onActivityResult checks the result against 5
     * as well.
     */
    val maxPictures = 5

    /**
     * One entry per photo that uploaded with a 204 response; submitRegistration sends it as
     * fileList, and its fileIds are joined into regParam.fileIds.
     */
    val uploadedFiles = ArrayList<BnUpImgFilePram>()
    /**
     * Holds the metadata of the photo being uploaded. requestUpload fills the name, extension and
     * size, the uploadedImage observer adds the URL and id, and a fresh object replaces it after
     * each success.
     */
    var uploadFile = BnUpImgFilePram()

    /**
     * A single instance is reused and filled field by field in submitRegistration; fileIds is set
     * earlier, by the upload chain.
     */
    val regParam = BnProRegPram()
    /**
     * Both are epoch milliseconds. startTime is when the limit was set, and limitTime is the reply
     * deadline sent as limitReplyDatetime.
     */
    var startTime = 0L
    var limitTime = 0L

    override fun getLayoutId(): Int {
        return R.layout.abc
    }

    override fun initTitle(tvTitle: TextView?) {
        // Injection has to run before bindViewModel reads jobNo, so it is done here in the title
        // setup step.
        ARouter.getInstance().inject(this)
        tvTitle?.text = getString(R.string.toolbar_title_add_problem)
        viewModel = ViewModelProviders.of(this).get(WorkOrderViewModel::class.java)
    }

    /**
     * Wires every view, every result-dialog launch and every LiveData observer. The listeners
     * added later in the method depend on pictureAdapter and tongzhiAdapter, which are created in
     * the middle of it.
     */
    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()


        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etNo))
        // Pre-fills the job number when one was injected; with an empty value the user types it
        // in.
        if (jobNo != "") {
            findViewById<ViewClearEditText>(R.id.etNo).setText(jobNo)
        }

        //切换问题状态
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvStatus), object : Callback {
            override fun call() {

                // Request code 1001: onActivityResult reads the chosen BnProblemStatus from it.
                ARouter.getInstance()
                    .build("/zmrj/DialogProblemStatus")
                    .navigation(this@ProblemRegActivity, 1001);
            }
        })

        //处理人
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvDoMan), object : Callback {
            override fun call() {
                // Request code 1002 returns a single BnEmpUser as the handler; this text field and
                // the button below open the same dialog.
                ARouter.getInstance()
                    .build("/zmrj/DialogProblemDoMan")
                    .withString("title", getString(R.string.title_choose_man))
                    .withString("name", getString(R.string.dialog_problem_do_man_name))
                    .withString("code", getString(R.string.dialog_problem_do_man_code))
                    .navigation(this@ProblemRegActivity, 1002);
            }
        })

        ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imgBtDoman), object : Callback {
            override fun call() {
                ARouter.getInstance()
                    .build("/zmrj/DialogProblemDoMan")
                    .withString("title", getString(R.string.title_choose_man))
                    .withString("name", getString(R.string.dialog_problem_do_man_name))
                    .withString("code", getString(R.string.dialog_problem_do_man_code))
                    .navigation(this@ProblemRegActivity, 1002);
            }
        })


        //通知人
        ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imgBtTongzhi), object : Callback {
            override fun call() {
                // Request code 1003. The current noticeUsers list is passed as checkList so the
                // dialog can start from the present selection, and its result replaces the whole
                // list.
                ARouter.getInstance()
                    .build("/zmrj/DialogProblemDoTongzhi")
                    .withString("title", getString(R.string.title_add_notice))
                    .withString("name", getString(R.string.dialog_problem_do_tongzhi_name))
                    .withString("code", getString(R.string.dialog_problem_do_tongzhi_code))
                    .withSerializable("checkList", noticeUsers)
                    .navigation(this@ProblemRegActivity, 1003);
            }
        })

        //      照片
        pictureAdapter = PictureAdapter(this,
            object : PictureAdapter.OnAddClickListener {
                // Opens the picker directly when all three permissions in requiredPermissions are
                // granted. Otherwise it first shows an explanation dialog, and the listener passed
                // to that dialog opens the picker.
                override fun onAddClick() {

                    if (!XXPermissions.isGranted(
                            this@ProblemRegActivity,
                            this@ProblemRegActivity.requiredPermissions
                        )
                    ) {
                        this@ProblemRegActivity.showDismissDialog(
                            "提示",
                            "需要获取相机权限，读取本地存储权限，用于上传照片，拍摄照片",
                            "拒绝",
                            "允许",
                            DialogInterface.OnClickListener { dialog, which ->
                                PhotoPicker.openPicker(
                                    this@ProblemRegActivity,
                                    pictures,
                                    maxPictures
                                )
                            })

                    } else {
                        PhotoPicker.openPicker(this@ProblemRegActivity, pictures, maxPictures)
                    }
                }
            })

        // Photos are laid out in a three-column grid.
        findViewById<RecyclerView>(R.id.gvProblem).layoutManager = LibImageGridLayoutManager(this, 3, 1, false)
        findViewById<RecyclerView>(R.id.gvProblem).adapter = pictureAdapter

        // The item action callback removes the tapped notice user and animates that single
        // removal. The action type is not checked, so any action removes the user.
        tongzhiAdapter = AdapterProblemDoManShow(noticeUsers, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                noticeUsers.removeAt(position)
                tongzhiAdapter.notifyItemRemoved(position)
            }
        })

        findViewById<RecyclerView>(R.id.rvTongzhi).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvTongzhi).adapter = tongzhiAdapter

        // A new order detail, asked for after a status is picked, replaces problemResp and re-runs
        // the form pre-fill.
        viewModel.orderDetail.observe(this, object : Observer<BnProRgeResp> {
            override fun onChanged(orderDetail: BnProRgeResp) {
                problemResp = orderDetail
                fillProblemInfo()
            }
        })

        findViewById<ViewClearEditText>(R.id.etTime).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing an hour count switches to hour mode: the date radio and date text are cleared
            // and the deadline is counted from now. For example, "24" gives limitTime = startTime
            // + 24*60*60*1000 = startTime + 86,400,000 ms.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val time = findViewById<ViewClearEditText>(R.id.etTime).text.toString()
                // Blank input leaves startTime and limitTime as they were.
                if (time.trim() != "") {
                    findViewById<RadioButton>(R.id.ra2).isChecked = false
                    findViewById<TextView>(R.id.tvTime).text = ""
                    startTime = Date().time
                    limitTime =
                        (startTime + findViewById<ViewClearEditText>(R.id.etTime).text.toString()
                            .trim().toInt() * 60 * 60 * 1000)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        });

        // Hour mode: it enables the hours field, unchecks ra2 by hand because the two radios are
        // kept exclusive in code, and clears the date text.
        findViewById<RadioButton>(R.id.ra1).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<ViewClearEditText>(R.id.etTime).setEnabled(true)
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etTime))
                    findViewById<RadioButton>(R.id.ra2).setChecked(false)
                    findViewById<TextView>(R.id.tvTime).text = ""

                    // Once a status has been chosen, its replyLimit becomes the default hour
                    // count. Setting the text also fires the TextWatcher, which computes the same
                    // deadline.
                    if (problemStatus.problemStatusName != "") {
                        findViewById<ViewClearEditText>(R.id.etTime).setText(problemStatus.replyLimit.toString())
                        startTime = Date().time
                        limitTime = startTime + findViewById<ViewClearEditText>(R.id.etTime)
                            .text.toString().trim().toInt() * 60 * 60 * 1000
                    }

                    // in hour mode the time field no longer opens the date picker
                    ViewUtils.setOnClick(findViewById<TextView>(R.id.tvTime), object : Callback {
                        override fun call() {
                        }
                    })
                }
            }
        })

        // Date mode: the hours field is disabled and emptied, and when a status is chosen the
        // deadline defaults to now plus replyLimit hours, shown as "yyyy-MM-dd HH:mm".
        findViewById<RadioButton>(R.id.ra2).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<ViewClearEditText>(R.id.etTime).setEnabled(false)
                    findViewById<RadioButton>(R.id.ra1).setChecked(false)
                    findViewById<ViewClearEditText>(R.id.etTime).setText("")

                    if (problemStatus.problemStatusName != "") {
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        findViewById<RadioButton>(R.id.ra1).isChecked = false
                        startTime = Date().time
                        // For example, replyLimit 48 gives a deadline 172,800,000 ms after
                        // startTime.
                        limitTime = (startTime + problemStatus.replyLimit * 60 * 60 * 1000)
                        findViewById<TextView>(R.id.tvTime).text = sdf.format(limitTime)
                    }


                    // Puts the date picker back on tvTime, because hour mode had replaced it with
                    // an empty click handler.
                    ViewUtils.setOnClick(
                        findViewById<TextView>(R.id.tvTime), object : Callback {
                            override fun call() {
                                // Dates can be picked from one day after now up to 30 days after
                                // now. 30L keeps the product in Long, because 30*24*60*60*1000 =
                                // 2,592,000,000 is larger than Int.MAX_VALUE.
                                DatePickerHelper
                                    .showDatePicker(
                                        this@ProblemRegActivity,
                                        "选择时间",
                                        Calendar.getInstance(),
                                        "yyyy-MM-dd",
                                        Date().time + 1 * 24 * 60 * 60 * 1000,
                                        Date().time + 30L * 24 * 60 * 60 * 1000
                                    ) { date, time ->
                                        findViewById<TextView>(R.id.tvTime).text =
                                            "${date} 00:00:00"
                                        // The picker's time value becomes the deadline, while
                                        // startTime marks the moment of picking;
                                        // submitRegistration turns the difference into whole
                                        // hours.
                                        startTime = Date().time
                                        limitTime = time
                                    }
                            }
                        }
                    )
                }
            }
        })

        // Initial tvTime handler, before either radio has been touched. Unlike the ra2 version, it
        // also leaves hour mode by unchecking ra1 and clearing and disabling the hours field.
        ViewUtils.setOnClick(
            findViewById<TextView>(R.id.tvTime), object : Callback {
                override fun call() {
                    DatePickerHelper
                        .showDatePicker(
                            this@ProblemRegActivity,
                            "选择时间",
                            Calendar.getInstance(),
                            "yyyy-MM-dd",
                            Date().time + 1 * 24 * 60 * 60 * 1000,
                            Date().time + 30L * 24 * 60 * 60 * 1000
                        ) { date, time ->
                            findViewById<TextView>(R.id.tvTime).text =
                                "${date} 00:00:00"
                            startTime = Date().time
                            limitTime = time
                            findViewById<RadioButton>(R.id.ra1).isChecked = false
                            findViewById<ViewClearEditText>(R.id.etTime).setText("")
                            findViewById<ViewClearEditText>(R.id.etTime).setEnabled(false)
                        }
                }
            }
        )


        // The checks run in order and stop at the first empty field: job number, status, remark,
        // handler. Only after all four pass does it show loading and start the submit.
        ViewUtils.setOnClick(findViewById<Button>(R.id.btReg), object : Callback {
            override fun call() {
                //验证工单号
                if (findViewById<ViewClearEditText>(R.id.etNo).text.toString()
                        .trim() == ""
                ) {

                    ViewUtils.showToast(getString(R.string.dialog_problem_reg_order_empty))
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etNo))
                    return
                }

                //验证问题状态
                if (findViewById<TextView>(R.id.tvStatus).text.toString()
                        .trim() == ""
                ) {

                    ViewUtils.showToast(getString(R.string.dialog_problem_choose_status))
                    return
                }

                //验证问题说明
                if (findViewById<TextInputEditText>(R.id.etRemark).text.toString()
                        .trim() == ""
                ) {

                    ViewUtils.showToast(getString(R.string.dialog_problem_remark_cant_be_empty))
                    ViewUtils.requestEditFocus(findViewById<TextInputEditText>(R.id.etRemark))

                    return
                }

                //验证处理人
                if (findViewById<TextView>(R.id.tvDoMan).text.toString()
                        .trim() == ""
                ) {

                    ViewUtils.showToast(getString(R.string.dialog_problem_choose_man))
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etNo))

                    return
                }


                // Loading stays visible until the submit result arrives or an upload fails.
                showLoading(getString(R.string.item_loading))

                // With no photos the form is submitted at once; otherwise the upload chain submits
                // it after the last photo.
                if (pictures.size == 0) {
                    this@ProblemRegActivity.submitRegistration()
                } else {
                    this@ProblemRegActivity.requestUpload()
                }

            }
        })

        // Loading is triggered before the observer is attached; LiveData still hands the latest
        // value to an observer that attaches later.
        viewModel.loadEmployees()
        viewModel.employees.observe(this, object : Observer<List<BnEmpUser>> {
            override fun onChanged(employees: List<BnEmpUser>) {
                allUsers.clear()
                allUsers.addAll(employees)
            }
        })

        // Second step of each photo upload. The signed-URL response gives the file's download URL
        // and id, and the front picture (its compressed path, or the original path when that is
        // empty) is wrapped as the multipart "file" part.
        viewModel.uploadedImage.observe(this, object : Observer<BnImgUrlCloudTotal> {
            override fun onChanged(imgUpCloud: BnImgUrlCloudTotal) {
                // 上传公司 云的网址下载地址 唯一 ID
                uploadFile.fileUrl = imgUpCloud.downloadUrl
                // Every uploaded photo is tagged with the same file type.
                uploadFile.orderFileType = "INVOICE"
                uploadFile.fileId = imgUpCloud.fileId
                val file = File(if (!TextUtils.isEmpty(pictures[0].compressPath)) pictures[0].compressPath else pictures[0].path)
                // 创建 MultipartBody.Part
                val requestFile: RequestBody = RequestBody.create(
                    MediaType.parse("image/jpg"),
                    file
                )

                val body: MultipartBody.Part = MultipartBody.Part
                    .createFormData(
                        "file",
                        file.name,
                        requestFile
                    )

                val url = imgUpCloud.signedUrl
                val params = imgUpCloud.requestParams

                // The picture stays at index 0 until uploadToCloud gets a 204, so this observer
                // and requestUpload both work on the same file.
                this@ProblemRegActivity.uploadToCloud(url, params, body)
            }
        })

        // Any value, null included, counts as success: it shows a toast and closes the activity.
        viewModel.submitSuccess.observe(this, object : Observer<String?> {
            override fun onChanged(success: String?) {
                ViewUtils.showToast(getString(R.string.dialog_problem_reg_success))
                finish()
            }
        })
        viewModel.submitError.observe(this, Observer<String> { ViewUtils.showToast(it) })

    }

    /**
     * Handles the results of the three picker dialogs (1001 to 1003) and of photo selection. Each
     * branch acts only on RESULT_OK.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The status result has to be a Serializable BnProblemStatus under the "data" extra.
            // Its remark pre-fills the remark field, and the order detail is reloaded for the
            // current job number, which then runs fillProblemInfo.
            val problemStatus = data?.extras?.getSerializable("data") as BnProblemStatus
            findViewById<TextView>(R.id.tvStatus).text = problemStatus.problemStatusName
            this.problemStatus = problemStatus
            findViewById<TextInputEditText>(R.id.etRemark).setText(problemStatus.problemRemark)
            //         刷新工单状态
            this.viewModel.loadOrderDetail(findViewById<ViewClearEditText>(R.id.etNo).text.toString().trim())

        }

        // Sets the handler name, the user and the id sent on submit; a later status change resets
        // all three in fillProblemInfo.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val user = data?.extras?.getSerializable("data") as BnEmpUser
            findViewById<TextView>(R.id.tvDoMan).text = user.userName
            handleUser = user
            handleUserId = user.userId
        }

        // The list from the dialog replaces the current notice users wholesale, so a full
        // notifyDataSetChanged is used.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            val userList = data?.getSerializableExtra("data") as ArrayList<BnEmpUser>

            noticeUsers.clear()
            noticeUsers.addAll(userList)

            tongzhiAdapter.notifyDataSetChanged()
        }

        // Photo selection results come back under either of these two request codes.
        if ((requestCode == 188 || requestCode == 909) && resultCode == Activity.RESULT_OK) {
            // A selection of more than five photos is rejected and the earlier photos are kept
            // unchanged.
            if (PictureSelector.obtainMultipleResult(data).size > 5) {
                ViewUtils.showToast(getString(R.string.max_picture_five_hint))
                return
            }
            // The new selection replaces the old one completely rather than being appended.
            pictures.clear()
            pictures.addAll(PictureSelector.obtainMultipleResult(data))
            pictureAdapter.setData(pictures)
            pictureAdapter.notifyDataSetChanged()
        }
    }

    /**
     * First step of uploading pictures[0]: it works out a display name, fills the upload request
     * and the pending uploadFile, then asks the view model for a signed upload URL. It must only
     * be called while pictures is not empty.
     */
    public fun requestUpload() {
        //需要先 上传到云，在向我们的 api 报道 才算完成了上传
        //拿到原始图片的名字
        val imgName =
            if (pictures[0].fileName != null)
                // Without a fileName, the last path segment of compressPath is used. For example,
                // "/a/b/c.jpg" splits into ["", "a", "b", "c.jpg"], size 4, so index 3 gives
                // "c.jpg". A path with no "/" gives an empty name.
                pictures[0].fileName
            else {
                val compressUrl = pictures[0].compressPath ?: ""
                if (compressUrl.contains("/")) {
                    val split = compressUrl.split("/")
                    val index = split.size
                    val tempName = compressUrl.split("/")[index - 1]
                    tempName
                } else {
                    ""
                }
            }

        //先去获取 url
        val newImgParam = BnUpImgPram()
        // The owner is the current company id, and the source is fixed for order files.
        newImgParam.originName = imgName
        newImgParam.owner = ApiClient.getCompanyId().toString()
        newImgParam.source = "file-ord-order"

        // The extension is always recorded as jpg, matching the image/jpg media type used in the
        // multipart body.
        uploadFile.fileName = imgName
        uploadFile.fileExt = "jpg"
        uploadFile.fileSize = pictures[0].size
        //         发送网络请求 获取上传url
        viewModel.uploadImage(pram = newImgParam)
    }

    /**
     * Posts one photo to the signed URL with its form params, off the main thread, and handles the
     * result on the main thread. On a 204 it moves on to the next photo, or submits the form after
     * the last one.
     */
    fun uploadToCloud(
        url: String,
        params: HashMap<String, String>,
        body: MultipartBody.Part
    ) {
        val observable: Observable<Response<String>>? =
            ApiClient.getInstance()
                .uploadMultipart(url, params, body)

        observable
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : io.reactivex.Observer<Response<String>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(stringResponse: Response<String>) {
                    val code = stringResponse?.code()
                    // Only a 204 status counts as success. Any other code, or a stream error,
                    // hides loading and stops the chain, and the photos not yet sent stay in
                    // pictures.
                    if (code != null && code == 204) {
//                        网络上传成功 更新倒入的网址

                        uploadedFiles.add(this@ProblemRegActivity.uploadFile)
                        // Removing the uploaded photo from the front is what moves the chain
                        // forward, so each call to requestUpload sees the next photo at index 0.
                        this@ProblemRegActivity.pictures.removeAt(0)
                        if (this@ProblemRegActivity.pictures.size != 0) {
                            // A fresh object stops the next photo's metadata from overwriting the
                            // entry just added to uploadedFiles.
                            this@ProblemRegActivity.uploadFile = BnUpImgFilePram()
                            this@ProblemRegActivity.requestUpload()
                        } else {
                            // After the last photo, the ids are joined with commas. For example,
                            // ids "a1" and "b2" become "a1,b2" in regParam.fileIds.
                            val fileIds: MutableList<String?> =
                                ArrayList()
                            for (path in this@ProblemRegActivity.uploadedFiles) {
                                fileIds.add(path.fileId)
                            }

                            // The form is submitted only when at least one file id was collected.
                            if (!fileIds.isEmpty()) {
                                val filesJoins: String =
                                    TextUtils.join(",", fileIds)
                                this@ProblemRegActivity.regParam.fileIds = filesJoins
                                this@ProblemRegActivity.submitRegistration()
                            }
                        }
                    } else {
                        hideLoading()
                        ViewUtils.showToast(getString(R.string.upload_fail))
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ViewUtils.showToast(getString(R.string.upload_fail))
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Copies the form and the selections into regParam and sends it through the view model; the
     * result comes back through submitSuccess or submitError.
     */
    fun submitRegistration() {
//添加必填选项
        this@ProblemRegActivity.regParam.entryNo =
            findViewById<ViewClearEditText>(R.id.etNo).text.toString().trim()
        this@ProblemRegActivity.regParam.jobno =
            findViewById<ViewClearEditText>(R.id.etNo).text.toString().trim()
        this@ProblemRegActivity.regParam.referenceno = this@ProblemRegActivity.problemResp.referenceno

        // Every new problem is registered in the TOPROCESS state.
        this@ProblemRegActivity.regParam.problemState = "TOPROCESS"

        // Holds the uploaded file entries; the list is empty when no photos were chosen.
        this@ProblemRegActivity.regParam.fileList = this@ProblemRegActivity.uploadedFiles

//        公开反馈
        if (findViewById<CheckBox>(R.id.ckOpen).isChecked) {
            this@ProblemRegActivity.regParam.ispublicMembership = "Y"
        } else {
            this@ProblemRegActivity.regParam.ispublicMembership =
                "N"
        }
        // isTrue records whether the reply limit was given in hours (ra1) or as a date.
        if (findViewById<RadioButton>(R.id.ra1).isChecked) {
            this@ProblemRegActivity.regParam.isTrue = true
        } else {
            this@ProblemRegActivity.regParam.isTrue = false
        }

//        回复时间
        if (findViewById<RadioButton>(R.id.ra1).isChecked) {
            // In hour mode the hour count is sent as typed, with the deadline from limitTime. An
            // empty field sends 0 and a null deadline.
            val time = findViewById<ViewClearEditText>(R.id.etTime).text.toString()
            if (time.trim() == "") {
                this@ProblemRegActivity.regParam.replyLimit = 0
                this@ProblemRegActivity.regParam.limitReplyDatetime = null
            } else {
                this@ProblemRegActivity.regParam.replyLimit = time.trim().toInt()
                this@ProblemRegActivity.regParam.limitReplyDatetime = limitTime
            }
        } else {
            val time = findViewById<TextView>(R.id.tvTime).text.toString()
            if (time.trim() == "") {
                this@ProblemRegActivity.regParam.replyLimit = 0
                this@ProblemRegActivity.regParam.limitReplyDatetime = null
            } else {
                // In date mode the hours are the deadline minus startTime, truncated. For example,
                // 181,800,000 ms / 3,600,000 = 50.5, sent as 50.
                this@ProblemRegActivity.regParam.replyLimit =
                    ((this@ProblemRegActivity.limitTime - this@ProblemRegActivity.startTime) / (60 * 60 * 1000)).toInt()
                this@ProblemRegActivity.regParam.limitReplyDatetime = limitTime
            }
        }

        // These ids come from the order detail. Before any detail has loaded they are whatever a
        // default BnProRgeResp holds.
        this@ProblemRegActivity.regParam.orderId = this@ProblemRegActivity.problemResp.id
        this@ProblemRegActivity.regParam.noticeMembershipId = this@ProblemRegActivity.problemResp.membershipId
        this@ProblemRegActivity.regParam.exclusiveCustomerServiceUserId =
            this@ProblemRegActivity.problemResp.exclusiveCustomerServiceUserId
        this@ProblemRegActivity.regParam.salesUserId = this@ProblemRegActivity.problemResp.salesUserId
        this@ProblemRegActivity.regParam.handleUserId = this@ProblemRegActivity.handleUserId
        // The status id and the status-driven fields below come from the status picked through
        // request 1001.
        this@ProblemRegActivity.regParam.problemStatusId = this@ProblemRegActivity.problemStatus.id

        this@ProblemRegActivity.regParam.problemRemark =
            findViewById<TextInputEditText>(R.id.etRemark).text.toString().trim()

        this@ProblemRegActivity.regParam.problemType = this@ProblemRegActivity.problemStatus.problemType
        this@ProblemRegActivity.regParam.handlePost = this@ProblemRegActivity.problemStatus.handlePost
        this@ProblemRegActivity.regParam.problemStage = this@ProblemRegActivity.problemStatus.problemStage
        this@ProblemRegActivity.regParam.noticePosts = this@ProblemRegActivity.problemStatus.noticePosts
        // Notice user ids are sent both as a list and joined with commas. For example, ids 3 and 7
        // become "3,7".
        val noticeIds: ArrayList<Int> =
            ArrayList()
        for (i in this@ProblemRegActivity.noticeUsers) {
            noticeIds.add(i.userId)
        }
        this@ProblemRegActivity.regParam.noticeUserIdsList = noticeIds
        this@ProblemRegActivity.regParam.noticeUserIds = TextUtils.join(",", noticeIds)

        this@ProblemRegActivity.viewModel.submitProblem(this@ProblemRegActivity.regParam)
    }

    /**
     * Resets the handler and the notice list, then rebuilds both from the chosen status and the
     * loaded order detail. It also syncs the public checkbox and recomputes the reply deadline for
     * whichever radio is checked.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun fillProblemInfo(  ) {
//      根据返回的信息，填充所有办法

        //    处理人信息
        this@ProblemRegActivity.handleUserId = 0
        // The old handler is cleared first, so a status without a matching handlePost leaves no
        // handler selected.
        this@ProblemRegActivity.handleUser =
            BnEmpUser()
        findViewById<TextView>(R.id.tvDoMan).text = ""

        //清空通知人列表
        this@ProblemRegActivity.noticeUsers.clear()
        // Must come right after the clear so the adapter does not keep rows for removed users.
        this@ProblemRegActivity.tongzhiAdapter.notifyDataSetChanged()

        // handlePost picks which user id from the order detail becomes the handler. Any other
        // value keeps handleUserId at 0.
        if (this@ProblemRegActivity.problemStatus.handlePost == "EXCLUSIVE_SALESMEN") {
            this@ProblemRegActivity.handleUserId = this@ProblemRegActivity.problemResp.exclusiveCustomerServiceUserId
        }
        if (this@ProblemRegActivity.problemStatus.handlePost == "SALES") {
            this@ProblemRegActivity.handleUserId = this@ProblemRegActivity.problemResp.salesUserId
        }

        // Looks the id up in allUsers to show the name; if no employee matches, the id is still
        // set but the name stays empty.
        for (user in this@ProblemRegActivity.allUsers) {
            if (user.userId == this@ProblemRegActivity.handleUserId) {
                this@ProblemRegActivity.handleUser = user

                findViewById<TextView>(R.id.tvDoMan).text = user.userName
            }
        }
//        公开反馈
        if (this@ProblemRegActivity.problemStatus.ispublicMembership == "Y") {
            findViewById<CheckBox>(R.id.ckOpen).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.ckOpen).isChecked = false
        }
        //      等通知人信息
        val noticePosts = this@ProblemRegActivity.problemStatus.noticePosts.split(",")
        // Filled here but not read later in this method.
        val noticePostsId: MutableList<Int> =
            ArrayList()
        // noticePosts is a comma-separated list of post codes. For example,
        // "SALES,EXCLUSIVE_SALESMEN" adds the sales user and then the exclusive service user, each
        // only when found in allUsers. Unknown codes are skipped.
        for (noticePost in noticePosts) {
            when (noticePost) {
                "EXCLUSIVE_SALESMEN" -> {
                    noticePostsId.add(this@ProblemRegActivity.problemResp.exclusiveCustomerServiceUserId)
                    // Each matching user is appended and reported as a single insert at the new
                    // last position.
                    for (user in this@ProblemRegActivity.allUsers) {
                        if (user.userId == this@ProblemRegActivity.problemResp.exclusiveCustomerServiceUserId) {
                            this@ProblemRegActivity.noticeUsers.add(user)
                            this@ProblemRegActivity.tongzhiAdapter.notifyItemInserted(
                                this@ProblemRegActivity.noticeUsers.size - 1
                            )
                        }
                    }
                }
                "SALES" -> {
                    noticePostsId.add(this@ProblemRegActivity.problemResp.salesUserId)
                    for (user in this@ProblemRegActivity.allUsers) {
                        if (user.userId == this@ProblemRegActivity.problemResp.salesUserId) {
                            this@ProblemRegActivity.noticeUsers.add(user)
                            this@ProblemRegActivity.tongzhiAdapter.notifyItemInserted(
                                this@ProblemRegActivity.noticeUsers.size - 1
                            )
                        }
                    }
                }
            }
        }

//        计算回复时间
        if (findViewById<RadioButton>(R.id.ra1).isChecked) {
            // Hour mode: the status's replyLimit becomes the hour count and the deadline is
            // counted from now. Setting the text also fires the TextWatcher on etTime.
            findViewById<ViewClearEditText>(R.id.etTime).setEnabled(true)
            findViewById<ViewClearEditText>(R.id.etTime).setText(
                this@ProblemRegActivity.problemStatus.replyLimit
                    .toString()
            )

            findViewById<RadioButton>(R.id.ra2).isChecked = false
            findViewById<TextView>(R.id.tvTime).text = ""

            this@ProblemRegActivity.startTime = Date().time
            this@ProblemRegActivity.limitTime =
                (this@ProblemRegActivity.startTime + this@ProblemRegActivity.problemStatus.replyLimit * 60 * 60 * 1000)
        }
        // Date mode: the hours field is disabled and emptied, and the deadline of now plus
        // replyLimit hours is shown as "yyyy-MM-dd HH:mm". If neither radio is checked, startTime
        // and limitTime are not changed.
        if (findViewById<RadioButton>(R.id.ra2).isChecked) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            findViewById<RadioButton>(R.id.ra1).isChecked = false
            findViewById<ViewClearEditText>(R.id.etTime).setEnabled(false)
            findViewById<ViewClearEditText>(R.id.etTime).setText("")
            this@ProblemRegActivity.startTime = Date().time
            this@ProblemRegActivity.limitTime =
                (this@ProblemRegActivity.startTime + this@ProblemRegActivity.problemStatus.replyLimit * 60 * 60 * 1000)
            findViewById<TextView>(R.id.tvTime).text = sdf.format(this@ProblemRegActivity.limitTime)
        }
    }


    /**
     * Camera plus read and write storage permissions. All three must be granted for the photo
     * picker to open without the explanation dialog first.
     */
    val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

}
