package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/*
membershipId长整型	客户ID
membershipAccount字符串	客户账号
membershipName字符串	客户名称
salesUserId长整型	归属销售ID
exclusiveCustomerServiceUserId长整型	归属客服ID
msgroupId整型	所属班组ID
msgroupName字符串	所属班组名称
saleStatId长整型	销售阶段ID
membershipTypeId长整型	客户类型ID
balance小数	当前余额（本地币种）
usableBalance小数	可用余额（本地币种）
estimatedBalance小数	预估欠费（本地币种）
aredArrears小数	应收欠费（本地币种）
toarArrears小数	在途欠费（本地币种）
daTotalDebt小数	欠款总额（本地币种）
membershipState字符串	账户状态			ENABLE启用 DISABLE禁用
membershipStateName字符串	账户状态名称
membershipTel	字符串	客户电话
lastDeliDatetime	长整型	最近出货时间		日期类型必须为：long类型
registerDateTime	长整型	注册时间		日期类型必须为：long类型
isDebt	字符串	是否欠费		否-不限制（白名单），是欠费，. 欠费-欠费或临期欠费（黑名单）
isIntercept	字符串	拦截		否-默认放行（白名单）是-拦截（黑名单）
isConfig	字符串	配置		否-默认不配（白名单）是-配置（黑名单）
 */

@Keep
class BnVipManager : Serializable {
    /**
     * Numeric fields default to 0, so a missing key reads the same as a real zero ID or a real
     * zero balance.
     */
    var membershipId: Long = 0 //   	客户ID
    var membershipAccount: String = "" //   	客户账号
    var membershipName: String = "" //   	客户名称
    var membershipTel: String = "" //   	客户电话
    var salesUserId: Long = 0 //   	归属销售ID
    var exclusiveCustomerServiceUserId: Long = 0 //   	归属客服ID
    var msgroupId: Int = 0 //   	所属班组ID
    var msgroupName: String = "" //   	所属班组名称
    var membershipTypeId: Long = 0 //   	客户类型ID
    var saleStatId: Long = 0  //   	销售阶段ID
    var usableBalance: Double = 0.0//   	可用余额（本地币种）
    var estimatedBalance  : Double = 0.0//   	预估欠费（本地币种）
    var daTotalDebt  : Double= 0.0//  欠款总额（本地币种）
    var aredArrears : Double = 0.0 //   	应收欠费（本地币种）
    var toarArrears  : Double= 0.0   //  在途欠费（本地币种）
    var membershipState: String = ""   //  账户状态			ENABLE启用 DISABLE禁用
    var membershipStateName: String = ""   // 	账户状态名称
    /**
     * Per the header, the two times must arrive as long values, not as formatted dates.
     */
    var lastDeliDatetime: Long = 0   //  最近出货时间
    var registerDateTime: Long = 0   //  注册时间
    var balance: Double = 0.0//   	当前余额（本地币种）

    /**
     * The JSON keys are isDebt, isIntercept and isConfig. The name attribute binds them to these
     * shorter property names, so keep it if the property is renamed.
     */
    @JSONField(name = "isDebt")
    var debt: String = "" // 是否欠费		否-不限制（白名单），是欠费，. 欠费-欠费或临期欠费（黑名单）
    @JSONField(name = "isIntercept")
    var intercept: String = "" // 拦截		否-默认放行（白名单）是-拦截（黑名单）
    @JSONField(name = "isConfig")
    var config: String = "" //   	配置		否-默认不配（白名单）是-配置（黑名单）

    var tag: String = "" // 客户标签

}
