/*
 * Binds BnMsgBean items to the same item_info layout as AdapterMsg, but reads noticePublicTitle,
 * createUserName and createDatetime instead of the send fields. The date is formatted as
 * yyyy-MM-dd HH:mm:ss, and the tv_status marker is shown only while isread is "N".
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.SimpleDateFormat

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnMsgBean

class AdapterMsgPublic (ls: MutableList<BnMsgBean>) :
        BaseQuickAdapter<BnMsgBean, BaseViewHolder>(R.layout.item_info,ls) {


    override fun convert(helper: BaseViewHolder, bean: BnMsgBean?) {
        val sDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time = sDateFormat.format(bean?.createDatetime)
        helper.setText(R.id.tv_notice_title, bean?.noticePublicTitle)?.setText(R.id.tv_notice_time, time)?.setText(R.id.tv_notice_user, bean?.createUserName)
        val tvStatus=helper.getView<TextView>(R.id.tv_status)
       // Any other isread value hides the marker with INVISIBLE rather than GONE, so the row keeps
       // the same width whether or not the marker shows.
       if(bean?.isread=="N"){
          tvStatus.visibility= View.VISIBLE
       }else{
           tvStatus.visibility=View.INVISIBLE
       }
    }


}
