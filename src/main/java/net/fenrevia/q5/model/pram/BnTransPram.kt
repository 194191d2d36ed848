package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

@Keep
class BnTransPram {
    var taskNo:String = ""   // 任务单号
    var jobNo:String = ""    // 订单号
    var pkUserTel:String = ""   //指定项目用户的联系方式
    var pkUserName:String = ""  // 指定项目用户的姓名
    /**
     * A non-null Int, so an unset user stays 0 rather than null.
     */
    var pkUserId:Int = 0    // 指定项目用户的id
    var id:Int = 0  // 运单id
}
