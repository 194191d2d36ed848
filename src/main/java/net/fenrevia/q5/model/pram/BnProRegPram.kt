package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

import java.util.ArrayList

@Keep
class BnProRegPram{
    var orderId:Int = 0  //订单id
    var refno:String = ""  //订单refno
    var referenceno:String = ""
    var jobno:String = ""  //订单jobno
    var problemType:String = ""  //反馈类型
    var problemStage:String = ""  //问题环节
    var problemRemark:String = ""  //问题描述
    var fileIds:String = ""  //问题附件
    var ispublicMembership:String = ""  //是否客户可见
    var noticeUserIds:String = ""  //通知人员
    var problemState:String = ""  //反馈状态
    /**
     * Nullable, but starts as 0, not null.
     */
    var limitReplyDatetime:Long? = 0//限制回复日期
    var handlePost:String = ""//处理岗位
    var handleUserId:Int = 0//处理人
    /**
     * In minutes, so 120 means two hours.
     */
    var replyLimit:Int = 0//处理时限(单位：分钟)
    var noticePosts:String = ""//通知岗位
    var noticeMembershipId:Int = 0//通知会员
    var salesUserId:Int = 0
    var exclusiveCustomerServiceUserId:Int = 0
    var problemStatusId:Int = 0//处理状态

    var entryNo:String =""  //进仓号
    var noticeUserIdsList:ArrayList<Int> = ArrayList()//通知人员
    var fileList: ArrayList<BnUpImgFilePram> = ArrayList()//问题附件
    /**
     * A list, while fileIds is a single string; the two names differ by one letter.
     */
    var filesIds: ArrayList<String> = ArrayList()//问题附件
    var isTrue : Boolean = true
}
