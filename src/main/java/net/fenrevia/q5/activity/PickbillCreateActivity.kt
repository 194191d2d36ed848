/*
 * Screen for creating a pickup bill or, when routed with type "detail", editing an existing one,
 * and then optionally assigning it to a dispatch user. initTitle reads the injected route
 * arguments and the cached lookup tables, and bindViewModel wires the views and LiveData
 * observers. fillDetail copies a loaded bill into the form and relies on initTitle having filled
 * productList, customsTypes and adapterImgTwo. On save, locally picked photos are uploaded one at
 * a time through uploadCurrentImage, the imgUrlCloud observer and uploadToSignedUrl, after which
 * submitPickBill validates the form and sends pickBillPram. Results come back through view-model
 * observers, and other pickers return through onActivityResult request codes 1000–1004, 2001, 909
 * and 188.
 */
package net.fenrevia.q5.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.activity_pickbill_create.*
import net.fenrevia.image.LibImageGridLayoutManager
import net.fenrevia.image.PictureAdapter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterCreateImg
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.SignInTimeDialog
import net.fenrevia.q5.dialog.SimpleTableCallback
import net.fenrevia.q5.dialog.SimpleTableDialog
import net.fenrevia.q5.dialog.TimeSlotCallback
import net.fenrevia.q5.model.pram.BnPickBillPram
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnAddr
import net.fenrevia.q5.model.resp.BnChooseTime
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnVip
import net.fenrevia.q5.viewmodel.PickBillViewModel
import net.fenrevia.image.PhotoPicker
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import io.reactivex.disposables.Disposable

import retrofit2.Response

@Route(path = "/zmrj/PickbillCreateActivity")
class PickbillCreateActivity : ViewModelActivity<PickBillViewModel>() {
    /**
     * Bill id used as pickId when an edit succeeds and the user chose save-and-dispatch.
     */
    @Autowired(name = "id")
    @JvmField
    var id: Int = 0

    /**
     * Id passed to loadPickOrderDetail in detail mode; the loaded response supplies the attachment
     * file ids.
     */
    @Autowired(name = "idOld")
    @JvmField
    var idOld: Int = 0

    /**
     * Set by the two save actions before submitting. When true, a successful save opens the
     * dispatch-user picker (request 1004); when false, the screen finishes in edit mode or clears
     * the form in create mode.
     */
    var saveAndPick: Boolean = false

    /**
     * Start of the pickup window in epoch milliseconds. 0 means no time has been chosen, and
     * submitPickBill refuses to send in that case.
     */
    var apptPickupTime: Long = 0

    /**
     * Id of the bill to assign. It is taken from the create result, or from id after an edit, and
     * then passed with the chosen user to assignPickBill.
     */
    var pickId: Int = 0

    /**
     * Grid of local photos awaiting upload, shown in gvProblem.
     */
    private lateinit var adapterPicture: PictureAdapter
    /**
     * Horizontal list of already-stored attachments in detail mode. It is created only in
     * initTitle's "detail" branch, so using it in create mode would hit an uninitialized lateinit.
     */
    lateinit var adapterImgTwo: AdapterCreateImg

    /**
     * null means create mode and "detail" means edit mode. It selects the title and the visible
     * image sections, and decides whether submitPickBill creates or updates.
     */
    @Autowired(name = "type")
    @JvmField
    var type: String? = null

    /**
     * Existing bill passed through the route in detail mode. fillDetail copies its fields into the
     * form, and its id is the target of updatePickBillById.
     */
    @Autowired(name = "beanDetail")
    @JvmField
    var beanDetail: BnPickOrderDetailResp = BnPickOrderDetailResp()

    /**
     * Products parsed from the "producttab" cache in initTitle; fillDetail searches this list by
     * id to show the stored product's code.
     */
    private val productList = ArrayList<BnProduct>()

    /**
     * Customs-type options from the cached table named bas_customs_type. They are offered in
     * SimpleTableDialog and matched by fieldNo in fillDetail.
     */
    val customsTypes = ArrayList<BnSimpleTableBean>()

    /**
     * Selected customs-type code (a fieldNo). An empty value means nothing is chosen and blocks
     * submission; initTitle presets "OTHER" when that option exists.
     */
    var customsType: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_pickbill_create
    }

    /**
     * Selected member. An id of 0 means none, which blocks address lookup, address saving and
     * submitting.
     */
    var vip: BnVip = BnVip()
        private set
    /**
     * Address last chosen in the address dialog, or set by fillDetail. On submit, only its
     * pkLocation is copied into the bill.
     */
    private var addr: BnAddr = BnAddr()
    /**
     * Selected product; an id of 0 is sent as a null productId.
     */
    private var product: BnProduct = BnProduct()


    /**
     * Either "IMME" or "APPT". It is switched by the two radio buttons through changeApptType and
     * sent as apptType.
     */
    private var apptType: String = "IMME"

    /**
     * Request body reused across submits. pkbillFileIds is set on it by the upload chain or from
     * fileIds before sending, and resetForm swaps in a fresh instance.
     */
    var pickBillPram: BnPickBillPram = BnPickBillPram()
        private set

    /**
     * Photos picked locally and not yet uploaded. The upload chain always works on element 0 and
     * removes it after a 204 reply, so the size is the count still to send.
     */
    private val selectedMedia = mutableListOf<LocalMedia>()
    /**
     * Cap on photos per pick; a picker result with more entries than this is rejected in
     * onActivityResult.
     */
    val maxImages = 5


    /**
     * Returns the screen to an empty create form after a successful create or assignment. raPk2 is
     * checked before the times are zeroed, so any slot its listener computes is discarded and
     * tvYuTime is left blank. A new time must be picked before the next submit.
     */
    private fun resetForm() {
        // 重置所有选择的数据
        tvVip.text = ""
        vip = BnVip()

        product = BnProduct()
        addr = BnAddr()

        tvProduct.text = ""
        tvAddr.text = ""

        etAddr.setText("")
        tvCom.setText("")

        etConnect.setText("")
        etTel.setText("")
        etPcs.setText("")
        etWeig.setText("")
        etVol.setText("")

        tvBaoguan.text = ""

        raPk2.isChecked = true

        apptPickupTime = 0L
        endPickupTime = 0L

        // Both the pending and the uploaded lists are cleared so the next save starts a fresh
        // upload chain with no leftover file ids.
        selectedMedia?.clear()
        uploadedFiles.clear()
        adapterPicture.notifyDataSetChanged()

        tvYuTime.text = ""

        etRemark.setText("")

        // A fresh request object drops the pkbillFileIds and ids left over from the previous bill.
        pickBillPram = BnPickBillPram()

        // Resets the totals line to zero pieces, weight and volume, matching the emptied inputs.
        tvDetailTotal.text = getString(R.string.pick_mes_detail_total).format("0", "0", "0")
    }

    /**
     * Checked with XXPermissions before the photo picker is opened.
     */
    val permissions: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Validates the form, copies it into pickBillPram and sends it: a create when type is null,
     * otherwise an update of beanDetail.id. Checks run in this order: member, company, contact,
     * phone, typed address, pickup time, piece count, customs type, then number parsing. The first
     * failure shows a toast and returns. It is called directly by the save buttons or as the last
     * step of the photo upload chain.
     */
    private fun submitPickBill() {
        // Hidden first because the upload path shows a loading dialog before calling here, and a
        // failed check must not leave it on screen.
        hideLoading()
        if (vip.id == 0) {
            ViewUtils.showToast(getString(R.string.not_find_vip))
            return
        }

        val companyStr = tvCom?.text.toString().trim()
        if (companyStr == "") {
            ViewUtils.showToast(getString(R.string.gys_not_empry))
            return
        }

        val nameStr = etConnect?.text.toString().trim()

        if (nameStr == "") {
            ViewUtils.showToast(getString(R.string.ly_not_empty))
            return
        }

        val telStr = etTel?.text.toString().trim()
        if (telStr == "") {
            ViewUtils.showToast(getString(R.string.tel_not_empty))
            return
        }

        val addrStr = etAddr?.text.toString().trim()
        if (addrStr == "") {
            ViewUtils.showToast(getString(R.string.gysxxdz_not_empty))
            return
        }

        if (apptPickupTime == 0L) {
            ViewUtils.showToast(getString(R.string.text_shijian_null))
            return
        }

        val pcsStr = etPcs?.text.toString().trim()
        if (pcsStr == "") {
            ViewUtils.showToast(getString(R.string.error_pcs_choose))
            return
        }

        if (pcsStr.toInt() == 0) {
            ViewUtils.showToast(getString(R.string.error_pcs_choose))
            return
        }


        if (customsType == "") {
            ViewUtils.showToast(getString(R.string.text_choseBaoguan))
            return
        }

        // The piece count must parse as an Int no greater than 9999. For example, "10000" stops
        // here and moves focus to etPcs.
        var pcs = 0
        var weigDecimal: BigDecimal = BigDecimal("0")
        var volDecimal: BigDecimal = BigDecimal("0")

        pcs = try {
            pcsStr.toInt()
        } catch (e: Exception) {
            ViewUtils.showToast(R.string.error_pcs_choose)
            return
        }

        if (pcs > 9999) {
            ViewUtils.showToast(R.string.error_pcs_choose)
            ViewUtils.requestEditFocus(etPcs)
            return
        }

        // Weight and volume are optional. Blank text becomes 0, while text that BigDecimal cannot
        // parse, such as "1..2", shows a toast and stops.
        weigDecimal = try {
            val weigStr = etWeig?.text.toString()
            if (weigStr.trim() == "") {
                BigDecimal(0)
            } else {
                BigDecimal(weigStr.trim())
            }
        } catch (e: Exception) {
            ViewUtils.showToast(R.string.text_enterWeig)
            return
        }

        volDecimal = try {
            val volStr = etVol?.text.toString()
            if (volStr.trim() == "") {
                BigDecimal(0)
            } else {
                BigDecimal(volStr.trim())
            }

        } catch (e: Exception) {
            ViewUtils.showToast(R.string.text_enterVol)
            return
        }



        // Shown only once every check has passed.
        showLoading(getString(R.string.text_message_submitting))

        // Zero ids are sent as null rather than 0. The same applies to salesUserId,
        // exclusiveCustomerServiceUserId and productId below.
        if (vip.id == 0) {
            pickBillPram.membershipId = null
        } else {
            pickBillPram.membershipId = vip.id
        }
        if (vip.salesUserId == 0) {
            pickBillPram.salesUserId = null
        } else {
            pickBillPram.salesUserId = vip.salesUserId
        }
        if (vip.exclusiveCustomerServiceUserId == 0) {
            pickBillPram.exclusiveCustomerServiceUserId = null
        } else {
            pickBillPram.exclusiveCustomerServiceUserId = vip.exclusiveCustomerServiceUserId
        }
        pickBillPram.membershipName = vip.membershipName
        pickBillPram.membershipAccount = vip.membershipAccount
        pickBillPram.pkCompany = companyStr
        pickBillPram.pkName = nameStr
        pickBillPram.pkTel = telStr
        // The address picked in the dialog (tvAddr) wins for pkAddr, and only when it is blank
        // does the typed etAddr text fill it; pkAddr2 always carries the typed text. For example,
        // a picked "A Road" with typed "Gate 3" gives pkAddr "A Road" and pkAddr2 "Gate 3".
        val addrTopStr = tvAddr?.text.toString().trim()
        if (addrTopStr == "") {
            pickBillPram.pkAddr = addrStr
        } else {
            pickBillPram.pkAddr = addrTopStr
        }

        pickBillPram.pkAddr2 = addrStr
        // pkLocation comes only from an address set by the dialog or by fillDetail, never from
        // typed text.
        pickBillPram.pkLocation = addr.pkLocation
        pickBillPram.apptPcs = pcs
        pickBillPram.apptActual = weigDecimal
        pickBillPram.apptVolcbm = volDecimal
        if (product.id == 0) {
            pickBillPram.productId = null
        } else {
            pickBillPram.productId = product.id
        }
        pickBillPram.customsType = customsType


        pickBillPram.apptType = apptType
        pickBillPram.apptPickupDatetime = apptPickupTime
        // endPickupTime can be null here when an edited bill had no end time.
        pickBillPram.endPickupDatetime = endPickupTime

        pickBillPram.apptRemark = etRemark?.text.toString().trim()

        // In create mode, any file ids were already set by uploadToSignedUrl when photos were
        // picked; the result arrives on pickBillId.
        if (type == null) {
            viewModel.updatePickBill(pickBillPram)
        } else {
            // In edit mode, attachments come from fileIds, which the detail load, the add-image
            // dialog and the image viewer keep current. When fileIds is empty, pkbillFileIds keeps
            // whatever it already held. The result arrives on pickUpdateResult.
            if (fileIds.isNotEmpty()) {
                val fileIdstr = TextUtils.join(",", fileIds)
                pickBillPram.pkbillFileIds = fileIdstr
            }
            viewModel.updatePickBillById(pickBillPram, beanDetail.id)
        }
    }


    /**
     * Called by the radio listeners with 1 for raPk1 ("APPT") or 2 for raPk2 ("IMME"), and
     * highlights the chosen button. For APPT the time text is cleared so the user can pick one;
     * for IMME the next free half-hour slot is filled in.
     */
    fun changeApptType(index: Int) {
        if (index == 1) {
            raPk1.setTextColor(
                resources.getColor(
                    com.tencent.qcloud.tuicore.R.color.white
                )
            )
            raPk2.setTextColor(
                resources.getColor(
                    R.color.theme_black
                )
            )
            apptType = "APPT"
        }
        if (index == 2) {
            raPk1.setTextColor(
                resources.getColor(
                    R.color.theme_black
                )
            )
            raPk2.setTextColor(
                resources.getColor(
                    com.tencent.qcloud.tuicore.R.color.white
                )
            )
            apptType = "IMME"
        }

        // For APPT only the text is cleared; apptPickupTime keeps its previous value.
        if (apptType == "APPT") {
            tvYuTime.text = ""
        } else {
            // 从09:00开始的24个半小时时段
            val timeList = ArrayList<BnChooseTime>()
            // Slot i runs from 9 h + 30·i min to 9 h + 30·(i+1) min after local midnight, so i = 0
            // is 09:00–09:30 and i = 23 is 20:30–21:00.
            for (i in 0..23) {
                var chooseTime = BnChooseTime()
                chooseTime.startTime = 32400000L + i * 30 * 60 * 1000
                chooseTime.endTime = 32400000L + (i + 1) * 30 * 60 * 1000
                chooseTime.choose = false
                timeList.add(chooseTime)
            }

            // Today's local midnight is found by formatting now as a date and parsing it back. The
            // first slot starting strictly after now is taken with no day offset; at 14:10, for
            // example, that is 14:30–15:00. From 20:30 on, no slot qualifies, so slot 0 plus one
            // day gives tomorrow 09:00–09:30.
            val nowLong: Long = Date().time
            var chooseTime: BnChooseTime = timeList[0]
            var dayOffset = 24 * 60 * 60 * 1000L
            for (value in timeList) {
                if (SimpleDateFormat("yyyy-MM-dd").parse(
                        SimpleDateFormat(
                            "yyyy-MM-dd"
                        ).format(
                            Date()
                        )
                    ).time + value.startTime > nowLong
                ) {
                    chooseTime = value
                    dayOffset = 0L
                    break
                }
            }
            apptPickupTime = SimpleDateFormat("yyyy-MM-dd").parse(
                SimpleDateFormat(
                    "yyyy-MM-dd"
                ).format(
                    Date()
                )
            ).time + chooseTime.startTime + dayOffset

            endPickupTime = SimpleDateFormat("yyyy-MM-dd").parse(
                SimpleDateFormat("yyyy-MM-dd").format(Date())
            )
                .time + chooseTime.endTime + dayOffset

            // Start and end are joined with "-", whereas the dialog and fillDetail paths join them
            // with "~".
            tvYuTime.text =
                SimpleDateFormat("yyyy-MM-dd HH:mm").format(apptPickupTime) + "-" + SimpleDateFormat(
                    "yyyy-MM-dd HH:mm"
                ).format(
                    endPickupTime
                )
        }

    }

    /**
     * End of the pickup window in epoch milliseconds; it is null when an edited bill carries 0 as
     * its end time.
     */
    var endPickupTime: Long? = 0

    /**
     * Copies beanDetail into the form and registers the detail-mode observers. It must run after
     * initTitle, because it matches against customsTypes and productList and updates
     * adapterImgTwo.
     */
    fun fillDetail() {
        // Save-and-dispatch (tvSave) is offered only while the bill is in state "TODISPATCH".
        if (beanDetail.pkbillState == "TODISPATCH") {
            tvSave.visibility = View.VISIBLE
        } else {
            tvSave.visibility = View.GONE
        }
        vip.id = beanDetail.membershipId
        vip.salesUserId = beanDetail.salesUserId
        vip.exclusiveCustomerServiceUserId = beanDetail.exclusiveCustomerServiceUserId
        vip.membershipName = beanDetail.membershipName
        vip.membershipAccount = beanDetail.membershipAccount
        tvCom.setText(beanDetail.pkCompany)
        tvVip.text = beanDetail.membershipName

        etConnect.setText(beanDetail.pkName)
        etTel.setText(beanDetail.pkTel)
        etAddr.setText(beanDetail.pkAddr2)

        apptPickupTime = beanDetail.apptPickupDatetime
        val pickupDate = SimpleDateFormat("yyyy-MM-dd HH:mm").format(apptPickupTime)
        if (beanDetail.endPickupDatetime == 0L) {
            endPickupTime = null
            tvYuTime.text = pickupDate.toString()
        } else {
            endPickupTime = beanDetail.endPickupDatetime
            val endPickupDate = SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                beanDetail.endPickupDatetime)
            tvYuTime.text = pickupDate + "~" + endPickupDate
        }
        tvAddr.text = beanDetail.pkAddr

        product.id = beanDetail.productId


        addr.pkCompany = beanDetail.pkCompany
        addr.pkLocation = beanDetail.pkLocation


        // Whole stored numbers are shown without a trailing ".0". For example, "12.0" becomes
        // "12", "12.5" stays "12.5", and "" stays empty.
        val actual = if (beanDetail.apptActual == "") {
            ""
        } else {
            if (beanDetail.apptActual.toDouble() % 1 == 0.0) {
                beanDetail.apptActual.toDouble().toInt().toString()
            } else {
                beanDetail.apptActual.toDouble().toString()
            }
        }

        val volcbm = if (beanDetail.apptVolcbm == "") {
            ""
        } else {
            if (beanDetail.apptVolcbm.toDouble() % 1 == 0.0) {
                beanDetail.apptVolcbm.toDouble().toInt().toString()
            } else {
                beanDetail.apptVolcbm.toDouble().toString()
            }
        }

        etPcs?.setText(beanDetail.apptPcs.toString())
        etWeig?.setText(actual)
        etVol?.setText(volcbm)
        etRemark?.setText(beanDetail.apptRemark)

        // An empty stored code falls back to "OTHER". A code that is not found in customsTypes
        // leaves customsType and tvBaoguan as initTitle set them.
        if (beanDetail.customsType == "") {
            customsType = "OTHER"
            tvBaoguan.text = "其他"
        } else {
            for (i in 0 until customsTypes.size) {
                if (beanDetail.customsType == customsTypes[i].fieldNo) {
                    customsType = customsTypes[i].fieldNo
                    tvBaoguan.text = customsTypes[i].fieldName
                }
            }
        }

        // If no cached product has the stored id, product keeps that id from above but tvProduct
        // stays blank.
        for (i in 0 until productList.size) {
            if (productList[i].id == beanDetail.productId) {
                tvProduct.text = productList[i].productCode
                product = productList[i]
            }
        }

        pickBillPram.productId = product.id
        pickBillPram.id = beanDetail.id


        // bindViewModel has already checked raPk2 before this runs, so for "IMME" no change fires
        // and the loaded time survives. Checking raPk1 for any other type can fire
        // changeApptType(1).
        apptType = beanDetail.apptType
        if (apptType == "IMME") {
            raPk1.isChecked = false
            raPk2.isChecked = true
        } else {
            raPk1.isChecked = true
            raPk2.isChecked = false
        }

        // Each download result replaces the attachment list shown by adapterImgTwo.
        viewModel.downloadedImgs.observe(this, object : Observer<List<BnUpImgFilePram>> {
            override fun onChanged(tempList: List<BnUpImgFilePram>) {
                detailImages?.clear()
                detailImages?.addAll(tempList)
                adapterImgTwo.notifyDataSetChanged()
            }
        })

        // Parses the comma-separated pkbillFileIds into fileIds, so "11,12" gives [11, 12] and
        // "11" gives [11], then requests the images using a copy of the list. The add-image button
        // stays available while fewer than 5 attachments exist and asks only for the room left; 3
        // stored gives imageSize 2. Its result returns as request 1003.
        viewModel.pickOrderDetail.observe(this, object : Observer<BnPickOrderDetailResp> {
            override fun onChanged(resp: BnPickOrderDetailResp) {
                hideLoading()
                fileIds.clear()
                if (resp.pkbillFileIds != "") {
                    if (resp.pkbillFileIds.contains(",")) {
                        val ids = resp.pkbillFileIds.split(",")
                        for (item in ids) {
                            fileIds.add(item.toLong())
                        }
                    } else {
                        fileIds.add(resp.pkbillFileIds.toLong())
                    }

                    val files = ArrayList<BnUpImgFilePram>()
                    val fileIdList = ArrayList<Long>()
                    fileIdList.addAll(fileIds)
                    viewModel.downloadImages(fileIdList, files)
                }


                if (fileIds.size < 5) {
                    bTAddImg?.visibility = View.VISIBLE
                    ViewUtils.setOnClick(bTAddImg, object : Callback {
                        override fun call() {
                            ARouter.getInstance().build("/zmrj/DialogPickMesImgAddCreate")
                                .withInt("imageSize", 5 - fileIds.size)
                                .navigation(this@PickbillCreateActivity, 1003)
                        }
                    })
                } else {
                    bTAddImg?.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Rewrites the totals line with the raw pieces, weight and volume texts whenever any of the
     * three fields changes; the watcher is attached in bindViewModel.
     */
    private val totalWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(p0: Editable) {
            tvDetailTotal.text =
                getString(R.string.pick_mes_detail_total).format(
                    etPcs?.getText().toString().trim(),
                    etWeig?.getText().toString().trim(),
                    etVol?.getText().toString().trim()
                )
        }
    }

    /**
     * Injects the route extras, creates the view model, loads the cached lookup tables, and sets
     * up the mode-specific title and image sections. Injection runs first so that type, idOld and
     * beanDetail hold route values before the when below reads them.
     */
    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(PickBillViewModel::class.java)


        // Both tables are JSON arrays cached under "simpletab" and "producttab".
        val simpleTables = JSON.parseArray(
            CacheManager.getInstance().getString("simpletab"),
            BnSimpleTable::class.java
        )
        val products = JSON.parseArray(
            CacheManager.getInstance().getString("producttab"),
            BnProduct::class.java
        )
        productList.let {
            it.clear()
            it.addAll(products)
        }
        // Only the table named bas_customs_type feeds customsTypes, and an "OTHER" entry there
        // becomes the default selection.
        for (simpleTable in simpleTables) {
            if (simpleTable.tableName == "bas_customs_type") {
                customsTypes.clear()
                customsTypes.addAll(simpleTable.dtls)
                for (bean in customsTypes) {
                    if (bean.fieldNo == "OTHER") {
                        customsType = "OTHER"
                        tvBaoguan.text = bean.fieldName
                    }
                }
            }
        }


        when (type) {
            null -> {
                tvTitle?.text = getString(R.string.text_creat_pickbill)
                lyImg1.visibility = View.VISIBLE
                lyImg21.visibility = View.GONE
                lyImg22.visibility = View.GONE

            }

            "detail" -> {
                tvTitle?.text = getString(R.string.text_pickbill_detail)
                lyImg1.visibility = View.GONE
                lyImg21.visibility = View.VISIBLE
                lyImg22.visibility = View.VISIBLE
                // The response is consumed by the pickOrderDetail observer registered in
                // fillDetail.
                viewModel.loadPickOrderDetail(idOld)

                // Tapping an attachment opens the viewer with the full list and the tapped index;
                // the edited list returns as request 2001.
                adapterImgTwo = AdapterCreateImg(
                    detailImages,
                    object : ItemActionListener {
                        override fun onItemAction(type: String, index: Int) {
                            ARouter.getInstance().build("/zmrj/ShowCreateImgActivity")
                                .withSerializable("list", detailImages)
                                .withInt("index", index).withInt("type", 0)
                                .navigation(
                                    this@PickbillCreateActivity,
                                    2001
                                )
                        }
                    })
                rvImgTwo.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                rvImgTwo.adapter = adapterImgTwo
            }
        }

    }


    /**
     * Wires listeners and observers, sets defaults, then fills the form in detail mode. The raPk1
     * and raPk2 listeners are set before raPk2 is checked near the end, so that check can run
     * changeApptType(2) and prefill the next slot.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()
        adapterPicture = PictureAdapter(this, object : PictureAdapter.OnAddClickListener {
            override fun onAddClick() {
                // Without the camera and storage permissions, a notice dialog appears first. Its
                // listener opens the picker with the current selection and the maxImages cap.
                if (!XXPermissions.isGranted(this@PickbillCreateActivity, permissions)) {
                    showDismissDialog("提示", "需要获取相机权限，读取本地存储权限，用于上传照片，拍摄照片",
                        "拒绝", "允许",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                PhotoPicker.openPicker(this@PickbillCreateActivity, selectedMedia, maxImages)
                            }
                        })
                } else {
                    PhotoPicker.openPicker(this@PickbillCreateActivity, selectedMedia, maxImages)
                }
            }
        })
        // Pending photos are laid out in a three-column vertical grid.
        val callLayoutManager = LibImageGridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        gvProblem?.layoutManager = callLayoutManager
        gvProblem?.adapter = adapterPicture



        raPk1.setTextColor(
            resources.getColor(
                com.tencent.qcloud.tuicore.R.color.white
            )
        )

        raPk1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                changeApptType(1)
            }
        }
        raPk2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                changeApptType(2)
            }
        }

        // Choosing a saved address requires a member; the chosen address returns as request 1000.
        ViewUtils.setOnClick(btChoose, object : Callback {
            override fun call() {
                if (vip.id == 0) {
                    ViewUtils.showToast(getString(R.string.not_find_vip))
                    return
                }
                ARouter.getInstance().build("/zmrj/DialogPickAddr")
                    .withInt("id", vip.id)
                    .navigation(this@PickbillCreateActivity, 1000)
            }
        })
        // The chosen member returns as request 1001.
        ViewUtils.setOnClick(tvVip, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/DialogVip").navigation(this@PickbillCreateActivity, 1001)
            }
        })
        // Saves the typed contact and address to the selected member through updateMembership,
        // after the same first checks that submitPickBill runs. The outcome is only a toast from
        // membershipResult or a dialog from errorMsg. The local addr shadows the field, so the
        // form's selected address is unchanged.
        ViewUtils.setOnClick(btSaveAddr, object : Callback {
            override fun call() {
                if (vip.id == 0) {
                    ViewUtils.showToast(getString(R.string.not_find_vip))
                    return
                }
                val companyStr = tvCom?.text.toString().trim()
                if (companyStr == "") {
                    ViewUtils.showToast(getString(R.string.gys_not_empry))
                    return
                }

                val nameStr = etConnect?.text.toString().trim()

                if (nameStr == "") {
                    ViewUtils.showToast(getString(R.string.ly_not_empty))
                    return
                }

                val telStr = etTel?.text.toString().trim()
                if (telStr == "") {
                    ViewUtils.showToast(getString(R.string.tel_not_empty))
                    return
                }

                val addrStr = etAddr?.text.toString().trim()
                if (addrStr == "") {
                    ViewUtils.showToast(getString(R.string.gysxxdz_not_empty))
                    return
                }

                val addr = BnAddr()
                addr.membershipId = vip.id
                addr.pkCompany = tvCom.text.toString().trim()
                addr.pkName = etConnect.text.toString().trim()
                addr.pkTel = etTel.text.toString().trim()
                val addrStr1 = tvAddr.text.toString().trim()
                if (addrStr1 == "") {
                    addr.pkAddr = etAddr.text.toString().trim()
                } else {
                    addr.pkAddr = tvAddr.text.toString().trim()
                }
                addr.pkAddr2 = etAddr.text.toString().trim()
                showLoading(getString(R.string.text_message_submitting))
                viewModel.updateMembership(addr)
            }
        })
        // The chosen product returns as request 1002.
        ViewUtils.setOnClick(tvProduct, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/DialogProduct")
                    .navigation(this@PickbillCreateActivity, 1002)
            }
        })

        // The chosen slot is stored exactly as given, whatever apptType is.
        ViewUtils.setOnClick(tvYuTime, object : Callback {
            override fun call() {
                val signInTimeDialog = SignInTimeDialog(this@PickbillCreateActivity, object :
                    TimeSlotCallback {
                    override fun onSlotChosen(startTime: Long, endTime: Long) {
                        apptPickupTime = startTime
                        endPickupTime = endTime

                        val pickupDate = SimpleDateFormat("yyyy-MM-dd HH:mm").format(apptPickupTime)
                        val endPickupDate = SimpleDateFormat("yyyy-MM-dd HH:mm").format(endPickupTime)
                        tvYuTime.text = pickupDate + "~" + endPickupDate
                    }
                })
                signInTimeDialog.show()
            }
        })

        // Stores the option's fieldNo as the code to send and shows its fieldName.
        ViewUtils.setOnClick(tvBaoguan, object : Callback {
            override fun call() {
                val simpleTableDialog = SimpleTableDialog(this@PickbillCreateActivity,
                    customsTypes, object : SimpleTableCallback {
                        override fun onSelected(
                            dialogPlate: SimpleTableDialog,
                            bn: BnSimpleTableBean
                        ) {
                            tvBaoguan.text = bn.fieldName
                            customsType = bn.fieldNo
                        }
                    })
                simpleTableDialog.show()
            }
        })

        // When etPcs loses focus, the count is clamped to 1..9999. "0" becomes "1", "12000"
        // becomes "9999", and text that is not an Int is replaced by "1" with a toast.
        etPcs?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    try {
                        val value = etPcs?.getText().toString().trim().toInt()
                        if (value < 1) {
                            etPcs?.setText("1")
                        }
                        if (value > 9999) {
                            etPcs?.setText("9999")
                        }
                    } catch (e: Exception) {
                        etPcs?.setText("1")
                        ViewUtils.showToast(getString(R.string.error_pcs_choose))
                        return
                    }
                }
            }
        }


        // Save and dispatch. In create mode, pending photos are uploaded first and the upload
        // chain then submits. In edit mode, the form is submitted at once and any pending local
        // photos are not sent.
        ViewUtils.setOnClick(tvSave, object : Callback {
            override fun call() {
                saveAndPick = true
                if (type == null) {
                    if (selectedMedia.size != 0) {
                        showLoading(getString(R.string.text_message_submitting))
                        uploadCurrentImage()
                    } else {
                        submitPickBill()
                    }
                } else {
                    submitPickBill()
                }
            }
        })
        // Save only; in either mode, pending photos are uploaded first.
        ViewUtils.setOnClick(tvSave2, object : Callback {
            override fun call() {
                saveAndPick = false
                if (selectedMedia.size != 0) {
                    showLoading(getString(R.string.text_message_submitting))
                    uploadCurrentImage()
                } else {
                    submitPickBill()
                }
            }
        })


        // The create result carries the new bill id. With saveAndPick it becomes pickId and the
        // dispatch-user picker opens as request 1004. Otherwise the screen finishes with RESULT_OK
        // when type is set, or resets for another bill.
        viewModel.pickBillId.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int) {
                ViewUtils.showToast(R.string.text_message_login_success)
                if (saveAndPick) {
                    pickId = t
                    ARouter.getInstance().build("/zmrj/DialogDPUser")
                        .withSerializable("id", pickId)
                        .navigation(this@PickbillCreateActivity, 1004)
                } else {
                    if (type != null) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        resetForm()
                    }
                }

            }
        })
        // The edit result follows the same branching as pickBillId, but the bill to assign is the
        // route id because this response is a string.
        viewModel.pickUpdateResult.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                ViewUtils.showToast(R.string.text_message_modify_success)
                if (saveAndPick) {
                    pickId = id
                    ARouter.getInstance().build("/zmrj/DialogDPUser")
                        .withSerializable("id", pickId)
                        .navigation(this@PickbillCreateActivity, 1004)
                } else {
                    if (type != null) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        resetForm()
                    }
                }
            }
        })
        // Any view-model error hides the loading dialog and shows the message.
        viewModel.errorMsg.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                hideLoading()
                showDialog(t)
            }
        })

        // A successful assignment ends the flow the same way a plain save does.
        viewModel.assignResult.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                ViewUtils.showToast(
                    getString(R.string.assign_success)
                )
                if (type != null) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    resetForm()
                }
            }
        })
        viewModel.membershipResult.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                ViewUtils.showToast(
                    getString(R.string.text_message_updateSuccess)
                )
            }
        })
        // Second step of each upload. The response supplies a signed URL, its form fields, and the
        // stored file's id and download URL, which are recorded on currentUpload. The file sent is
        // selectedMedia[0], using its compressed copy when one exists, as a multipart part named
        // "file".
        viewModel.imgUrlCloud.observe(this, object : Observer<BnImgUrlCloudTotal> {
            override fun onChanged(total: BnImgUrlCloudTotal) {
                currentUpload.fileUrl = total.downloadUrl
                currentUpload.orderFileType = "INVOICE"
                currentUpload.fileId = total.fileId
                val file = File(if (!TextUtils.isEmpty(selectedMedia[0].compressPath)) selectedMedia[0].compressPath else selectedMedia[0].path)
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                uploadToSignedUrl(total.signedUrl, total.requestParams, part)
            }
        })

        etPcs?.addTextChangedListener(totalWatcher)
        etWeig?.addTextChangedListener(totalWatcher)
        etVol?.addTextChangedListener(totalWatcher)

        tvDetailTotal.text =
            getString(R.string.pick_mes_detail_total).format("0", "0", "0")


        // The default booking type is immediate; if this changes the button's state, its listener
        // fills in the next slot.
        raPk2.isChecked = true

        when (type) {
            "detail" -> {
                fillDetail()
            }
        }
        // The plus and minus buttons step the piece count through adjustPcs.
        imAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adjustPcs("add")
            }
        })
        imJian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adjustPcs("jian")
            }
        })
    }

    /**
     * Dispatches results by request code, and each branch acts only on RESULT_OK.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked address fills the contact fields and becomes addr, whose pkLocation is later
        // sent with the bill.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            var addrBack: BnAddr =
                data?.extras?.getSerializable("data") as BnAddr
            tvCom?.setText(addrBack.pkCompany)
            tvAddr?.text = addrBack.pkAddr
            etConnect?.setText(addrBack.pkName)
            etTel?.setText(addrBack.pkTel)
            etConnect?.setText(addrBack.pkName)
            etAddr?.setText(addrBack.pkAddr2)
            addr = addrBack
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            var vipBack: BnVip = data?.extras?.getSerializable("data") as BnVip
            tvVip.text = vipBack.membershipName
            vip = vipBack
        }
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            var productBack: BnProduct =
                data?.extras?.getSerializable("data") as BnProduct
            tvProduct.text = productBack.productCode
            product = productBack
        }
        // Ids of newly added attachments are appended to fileIds, and the whole list is downloaded
        // again, which refreshes adapterImgTwo through downloadedImgs.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            val tempList: ArrayList<String>? = data?.extras?.getStringArrayList("imgIds")
            tempList?.let {
                for (s in it) {
                    fileIds.add(s.toLong())
                }
                val files = ArrayList<BnUpImgFilePram>()
                val fileIdList = ArrayList<Long>()
                fileIdList.addAll(fileIds)
                viewModel.downloadImages(fileIdList, files)
            }
        }

        // The viewer returns the list after edits, and it replaces both detailImages and fileIds
        // so the two stay in step.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            detailImages.clear()
            fileIds.clear()
            val imgIds: ArrayList<BnUpImgFilePram>? =
                data?.getSerializableExtra("ids") as ArrayList<BnUpImgFilePram>?
            if (imgIds != null) {
                for (item in imgIds) {
                    detailImages.add(item)
                    fileIds.add(item.fileId.toLong())
                }
                adapterImgTwo.notifyDataSetChanged()
            }
        }

        // Assigns the bill saved last (pickId) to the chosen user; the outcome arrives on
        // assignResult.
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            val user: BnDPUser = data?.extras?.getSerializable("data") as BnDPUser
            viewModel.assignPickBill(pickId, user)
        }

        //上传照片的照片选择器
        if ((requestCode == 909 || requestCode == 188) && resultCode == RESULT_OK) {
            // A result with more than maxImages entries is rejected as a whole, keeping the
            // previous selection.
            if (PictureSelector.obtainMultipleResult(data).size > maxImages) {
                ViewUtils.showToast(getString(R.string.error_image_sizeMore))
                return
            }
            selectedMedia!!.clear()
            selectedMedia!!.addAll(PictureSelector.obtainMultipleResult(data))
            adapterPicture.setData(selectedMedia)
            adapterPicture.notifyDataSetChanged()
        }
    }

    /**
     * Steps etPcs up by one for "add" and down for any other value, never below 1, and switches
     * the minus button's icon and clickability. Empty text is left alone, and "0" is first raised
     * to "1". For example, "2" with "jian" becomes "1" and disables minus, while "1" with "add"
     * becomes "2" and enables it. There is no upper bound here; the focus listener and
     * submitPickBill cap the count at 9999.
     */
    @SuppressLint("SetTextI18n")
    fun adjustPcs(type: String) {
        val textTemp = etPcs?.getText().toString().trim()
        if (textTemp != "") {
            if (etPcs?.getText().toString().trim().toInt() == 0) {
                etPcs?.setText("1")
            }
            if (etPcs?.getText().toString().trim().toInt() == 1 && type != "add") {
                imJian.isClickable = false
                return
            }
            if (type == "add") {
                etPcs?.setText((etPcs?.getText().toString().trim().toInt() + 1).toString())
            } else {
                etPcs?.setText((etPcs?.getText().toString().trim().toInt() - 1).toString())
            }

            if (etPcs?.getText().toString().trim().toInt() == 1) {
                imJian.isClickable = false
                imJian.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.icon_lijian
                    )
                )
            } else {
                imJian.isClickable = true
                imJian.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.icon_jian
                    )
                )
            }
        }
    }

    /**
     * Metadata of the image currently being uploaded. A fresh object replaces it before each
     * following file, so the entries in uploadedFiles stay distinct.
     */
    var currentUpload = BnUpImgFilePram()
    /**
     * Attachment ids used in detail mode, joined with commas into pkbillFileIds on an edit submit.
     */
    val fileIds = ArrayList<Long>()
    private val detailImages = ArrayList<BnUpImgFilePram>()

    /**
     * Files uploaded during the save chain, in order; after the last upload, their fileIds become
     * pkbillFileIds.
     */
    val uploadedFiles = ArrayList<BnUpImgFilePram>()

    /**
     * First step of uploading selectedMedia[0], which must exist. It records the name, extension
     * and size on currentUpload and asks the view model for upload details, which arrive on
     * imgUrlCloud. Without a fileName, the name is the last segment of compressPath, so
     * "/a/b/c.jpg" gives "c.jpg"; it is "" when there is no slash.
     */
    fun uploadCurrentImage() {
        val uploadImgRequest = BnUpImgPram()
        var fileStr = ""
        fileStr = if (selectedMedia[0].fileName != null) {
            selectedMedia[0].fileName
        } else {
            val compressPath = selectedMedia[0].compressPath ?: ""
            if (compressPath.contains("/")) {
                val split = compressPath.split("/")
                split[split.size - 1]
            } else {
                ""
            }
        }
        uploadImgRequest.originName = fileStr
        uploadImgRequest.owner = ApiClient.getCompanyId().toString()
        uploadImgRequest.source = "file-ord-order"
        currentUpload.fileName = fileStr
        currentUpload.fileExt = "jpg"
        currentUpload.fileSize = selectedMedia[0].size
        viewModel.uploadImage(uploadImgRequest)
    }

    /**
     * Sends the multipart file to the signed URL on an IO thread and handles the reply on the main
     * thread. Only HTTP 204 counts as success: the file moves from selectedMedia to uploadedFiles
     * and the next one starts, until the last one triggers submitPickBill with all collected ids.
     * Any other code, or an error, hides loading and shows a dialog, leaving the unsent files in
     * selectedMedia.
     */
    fun uploadToSignedUrl(
        uploadUrl: String,
        requestParams: HashMap<String, String>,
        imageFile: MultipartBody.Part
    ) {
        val flowable = ApiClient.getInstance()
            .uploadMultipart(uploadUrl, requestParams, imageFile)
        flowable?.let {
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<Response<String>> {
                    override fun onSubscribe(subscribe: Disposable) {
                    }

                    override fun onError(t: Throwable) {
                        hideLoading()
                        showDialog(t.message ?: t.toString())
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: Response<String>) {
                        val responseCode = t?.code()
                        if (responseCode == 204) {
                            uploadedFiles.add(currentUpload)
                            // 移除已上传的文件
                            selectedMedia!!.removeAt(0)
                            if (selectedMedia!!.size != 0) {
                                currentUpload = BnUpImgFilePram()
                                uploadCurrentImage()
                            } else {
                                // This local list of string ids shadows the field fileIds. For
                                // example, uploads with ids "7" and "9" give pkbillFileIds "7,9".
                                val fileIds: MutableList<String> = ArrayList()
                                for (item in uploadedFiles) {
                                    fileIds.add(item.fileId)
                                }
                                if (fileIds.isNotEmpty()) {
                                    pickBillPram.pkbillFileIds = TextUtils.join(
                                        ",",
                                        fileIds
                                    )
                                    submitPickBill()
                                }
                            }
                        } else {
                            hideLoading()
                            showDialog(t.message())
                        }
                    }
                })
        }
    }
}
