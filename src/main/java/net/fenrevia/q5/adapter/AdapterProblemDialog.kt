/*
 * Binds one reply in a problem's reply thread: the replier, reply time, status, content and the
 * files attached to that reply. Attachments are split by extension. Images go to a horizontal
 * nested list whose taps open an image viewer. Other files go to a vertical nested list whose taps
 * send the file's URL and name to callString. Each bind builds fresh nested adapters for its row,
 * and both sections are hidden when the reply has no files.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailFujian
import net.fenrevia.q5.model.resp.BnProblemRespRemarkBean

class AdapterProblemDialog(lsBn: List<BnProblemRespRemarkBean>, val callString: StringPairActionListener) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnProblemRespRemarkBean, BaseViewHolder>(R.layout.item_problem_dialog,lsBn) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnProblemRespRemarkBean) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val time = format.format(item.replyDatetime)

        helper.setText(R.id.tv_item_dialog_name, item.replyUserName)
            ?.setText(R.id.tv_item_dialog_time,time)
            ?.setText(R.id.tv_item_dialog_status, item.problemState)
            ?.setText(R.id.tv_item_dialog_des, item.replyConent)

        val itemLyFJ = helper.getView(R.id.item_dialog_ly_fujian) as LinearLayout
        val rvFuJian = helper.getView(R.id.rv_dialog_fujian) as RecyclerView

        val itemLyImg = helper.getView(R.id.item_ly_img) as LinearLayout
        val rvImg = helper.getView(R.id.rv_img) as RecyclerView

        val itemStatus = helper.getView(R.id.tv_item_dialog_status) as TextView

        when(item.problemState){
            //"待处理"
            "TOPROCESS" ->{
                // Pending and in progress share the red colour; only processed is green.
                itemStatus.setTextColor(mContext.resources.getColor(R.color.c_status_red))
                itemStatus.text = "待处理"
            }
            //"处理中"
            "PROCESSING" ->{
                itemStatus.setTextColor(mContext.resources.getColor(R.color.c_status_red))
                itemStatus.text = "处理中"
            }
            //"已处理"
            "PROCESSED" ->{
                itemStatus.setTextColor(mContext.resources.getColor(R.color.c_status_green))
                itemStatus.text = "已处理"
            }
        }

        if(item.fileList.isNotEmpty()){

            val fujianList = ArrayList<BnOrderDetailFujian>()
            val imgList = ArrayList<BnOrderDetailFujian>()

            item.fileList.forEach {
                // The extension check is exact and case-sensitive. "png", "jpeg" and "jpg" count
                // as images, while "PNG" or "gif" go to the attachment list.
                if(it.fileExt == "png" || it.fileExt == "jpeg"|| it.fileExt == "jpg"){
                    imgList.add(it)
                }
                else fujianList.add(it)
            }

            if(imgList.isNotEmpty()){
                itemLyImg.visibility = View.VISIBLE
                // The opener gets the same imgList the adapter shows, so the tapped position
                // indexes the list passed on to the viewer.
                val adapterProImg = AdapterProblemImg(imgList, ProblemImageOpener(imgList))
                rvImg.adapter = adapterProImg
                rvImg.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
            }
            else{
                itemLyImg.visibility = View.GONE
            }

            if(fujianList.isNotEmpty()){
                itemLyFJ.visibility = View.VISIBLE
                val adapterProFuJian = AdapterProblemFujian(fujianList,object:ItemActionListener{
                    override fun onItemAction(type: String, i: Int) {
                        // The position indexes fujianList, the filtered non-image list, not
                        // item.fileList.
                        callString.onStringPairAction(fujianList[i].fileUrl,fujianList[i].fileName)
                    }
                })
                rvFuJian.adapter = adapterProFuJian
                rvFuJian.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)
            }
            else{
                itemLyFJ.visibility = View.GONE
            }
        }
        else{
            // With no files, both sections are hidden explicitly, because a recycled row may still
            // show the previous reply's attachments.
            itemLyImg.visibility = View.GONE
            itemLyFJ.visibility = View.GONE
        }
    }
}
