/*
 * Binds tracking entries into a timeline list. Each row shows the event description and its
 * operation time as "yyyy-MM-dd HH:mm", or a blank when the time is zero.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.SimpleDateFormat

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnPickMesTrack

class AdapterPickTrack(lsBn: List<BnPickMesTrack>) : BaseQuickAdapter<BnPickMesTrack, BaseViewHolder>(
    R.layout.info_pick_track, lsBn) {

    private val lsBnMesTracks = lsBn

    override fun convert(helper: BaseViewHolder, item: BnPickMesTrack) {
        val behavior = if(item.operateDatetime!=0L){
            SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.operateDatetime)
        }else{ "" }
        helper.setText(R.id.Track_Content, item.describe)
            ?.setText(R.id.Track_Time, behavior)

        //设置第一个view隐藏
        if(helper.adapterPosition==0){
            helper.setVisible(R.id.image_und,false)
        }else if(helper.adapterPosition+1 == lsBnMesTracks.size){
            helper.setVisible(R.id.image_top,false)
        }

    }
}
