/*
 * Follows the same layout and flow as NoticeDetailActivity, but observes publicDetail. It marks
 * the notice read according to noticeType, sets the title from the matching bean field, then
 * renders the detail as a sender line and an HTML body. The bean and type come from ARouter
 * injection during initTitle.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zzhoujay.richtext.RichText
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_notice_detail.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnMsgBean
import net.fenrevia.q5.model.resp.BnMsgDetail
import net.fenrevia.q5.viewmodel.MsgViewModel

@Route(path = "/zmrj/NoticeDetailPubActivity")
class NoticeDetailPubActivity : ViewModelActivity<MsgViewModel>(){


    @Autowired(name = "bean")
    @JvmField
    var noticeBean = BnMsgBean()

    @Autowired(name = "type")
    @JvmField
    var noticeType =""


    override fun getLayoutId(): Int {
        return R.layout.activity_notice_detail
    }


    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        tvTitle?.text = getString(R.string.tv_notice_detail)

        viewModel = ViewModelProviders.of(this).get(MsgViewModel::class.java)
    }


    @SuppressLint("SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()
        // Exactly "notice" marks the notice through markSendSuccessRead and uses noticeTitle.
        // Every other value, the empty default included, marks it public-read and uses
        // noticePublicTitle.
        if(noticeType=="notice"){
            viewModel.markSendSuccessRead(noticeBean.id)
            tvTitle.text = noticeBean.noticeTitle
        }else{
            viewModel.markPublicRead(noticeBean.id)
            tvTitle.text = noticeBean.noticePublicTitle
        }
        // Each publicDetail update fills an empty creator name from the send record's sender name,
        // changing the received detail before it is shown.
        viewModel.publicDetail.observe(this, Observer<BnMsgDetail> { detail ->

                    if(detail.noticeContent.createUserName=="") detail.noticeContent.createUserName=detail.baseNoticeSend.sendUserName

                    // The Long time is formatted by DateFormat.format as epoch milliseconds, and 0
                    // yields an empty time. Five spaces separate the name from the time.
                    val time = if(detail.noticeContent.createDatetime!=0L) SimpleDateFormat("yyyy-MM-dd HH:mm").format(detail.noticeContent.createDatetime) else ""
                    tvAuthor.text = "${getString(R.string.tv_sender)}${detail.noticeContent.createUserName}     $time"

                    // LinkMovementMethod makes links clickable, and the RichText cache directory
                    // is initialised before the HTML is loaded into tvWeb.
                    tvWeb.movementMethod = LinkMovementMethod.getInstance()
                    RichText.initCacheDir(this@NoticeDetailPubActivity)
                    RichText.fromHtml(detail.noticeContent.noticeContent).into(tvWeb)
        })
    }
}
