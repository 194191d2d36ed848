package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

/*
id 整型	插图ID
createDatetime 长整型	创建时间
dataTimestamp 长整型	数据时间戳
remark 字符串	备注
createUserName 字符串	创建人姓名
modifyUserName 字符串	更新人姓名
*************************** 基础信息*********************************
userId长整型	用户ID
membershipAccount字符串	会员账号
membershipAccountId整型	会员账号ID
membershipTypeId整型	会员类型ID
membershipTypeName字符串	会员类型名称
membershipLevelId	会员等级ID
membershipLevel	会员等级
membershipName字符串	会员名称
membershipState字符串	会员状态
membershipLastState	会员上一年已到期状态
membershipTel字符串	会员电话
agentAccountId整型	代理账户ID
membershipSource字符串	会员来源				目前保留字段，后续使用请在备注中说明
domain字符串	域名
state字符串	省
city字符串	市
county字符串	区县
permanentAddr字符串	公司地址
membershipMail字符串	公司邮箱
membershipAuthenticationId	整型	网信金融平台,短信验证短信ID
wechatNickname字符串	微信号
loginAccount字符串	平台用户登录账号
loginEmail字符串	平台用户邮箱
loginPhone字符串	平台用户电话
membershipAuthenticationType字符串	信息完善类型			1.个人   2.企业  3.个人和企业
arBillingCycleType字符串	结算周期类型
arInvoiceType字符串	结算方式
arTemplateId整型	应收模板ID
salesUserId整型	销售ID
salesUserName字符串	销售名称
exclusiveCustomerServiceUserId整型	客服ID
customServiceUserName字符串	客服名称
msgroupId整型	班组ID
saleStatId整型	销售阶段ID
companyId整型	公司ID
shopId整型	商城ID
membershipSystemCode字符串	会员创建系统
arBillingUserId整型	经办人ID
arInvoiceCompany	字符串	发票开票公司
iscertificationPersonal字符串	是否个人认证		yes-是，no-否
iscertificationEnterprise字符串	是否企业认证		yes-是，no-否
arInvoiceTaxno字符串	开票公司税号
arInvoiceTel字符串	开票公司联系电话
arInvoiceAddr字符串	开票公司地址
arInvoiceBankAccount字符串	开票公司银行账号
arInvoiceBank字符串	开票公司开户行
membershipAuthenticationState字符串	信息完善状态
membershipIntegral	会员积分
shareMemberShipName字符串	共享会员账号
 */
@Keep
class BnVipManagerDetail : Serializable {
    /**
     * id and most IDs are Int here, while BnVipManager holds salesUserId,
     * exclusiveCustomerServiceUserId, saleStatId and membershipTypeId as Long. Copying between the
     * two needs a conversion.
     */
    var id = 0
    var userId = 0L
    var createDatetime = 0L//   	创建时间
    var dataTimestamp = 0L//   	数据时间戳
    var membershipName = ""//   	会员名称
    var membershipState = ""//   	会员状态
    var membershipTypeName = ""  //  会员类型名称
    var membershipTel = ""  //   会员电话
    var membershipAuthenticationId = 0 //  网信金融平台,短信验证短信ID
    /**
     * Nested objects start as default instances rather than null, so a missing key still leaves a
     * usable object.
     */
    var membershipIntegral = MembershipIntegral()   //  会员积分
    /**
     * Per the header, this is text: 1 personal, 2 enterprise, 3 both. Compare it as a string, not
     * a number.
     */
    var membershipAuthenticationType = ""   //   信息完善类型 1.个人   2.企业  3.个人和企业
    var membershipAuthenticationState = ""   //   信息完善状态
    var shareMemberShipName = ""  //  共享会员账号
    /**
     * The header marks this as reserved; any future use should be described in the remark.
     */
    var membershipSource = "" //   	会员来源
    var exclusiveCustomerServiceUserId = 0   //  客服ID
    var customServiceUserName = ""  //  客服名称
    var salesUserName = ""  //  销售名称
    var salesUserId = 0 //   	销售ID
    var companyId = 0 //   	公司ID
    var shopId = 0//   	商城ID
    var msgroupId = 0 //   	班组ID
    var msgroupName = ""  //  班组名称
    var saleStatId = 0//   	销售阶段ID
    var saleStatName = ""  //  销售阶段名称
    var membershipAccountId = 0//   	会员账号ID
    var agentAccountId = 0//   	代理账号ID


    /**
     * Like membershipIntegral, this starts as a default instance, not null.
     */
    var membershipLastState = MembershipLastState()//   	会员上一年已到期状态
    var domain = ""//   	域名
    var state = ""//   	省
    var county = ""  //  区县
    var city = ""  //  市
    var permanentAddr = "" //   	公司地址
    var wechatNickname = "" //   	微信号
    var membershipTypeId = 0  //  会员类型ID
    var membershipAccount = "" //   	会员账号
    var membershipLevelId = 0  //  会员等级ID
    var membershipLevel = MembershipLevel()  //  会员等级
    var loginAccount = "" //   	平台用户登录账号
    var loginEmail = "" // 	平台用户邮箱
    var loginPhone = "" //   	平台用户电话

    var arBillingCycleType = "" //   	结算周期类型
    var arInvoiceType = "" // 	结算方式
    var arTemplateId = 0//   	应收模板ID
    /**
     * Per the header, both certification flags hold yes or no as text, not booleans.
     */
    var iscertificationPersonal = "" // 	是否个人认证
    var iscertificationEnterprise = ""//	是否企业认证
    var arInvoiceCompany = "" //   	发票开票公司
    var arInvoiceTaxno = "" // 	开票公司税号
    var arInvoiceTel = "" //  	开票公司联系电话
    var arInvoiceAddr = "" //  	开票公司地址

    var arInvoiceBankAccount = "" //  	开票公司银行账号
    var arInvoiceBank = "" //  	开票公司开户行
    var membershipMail = "" //	网信公司邮箱
    var createUserName = "" //   	创建人姓名
    var modifyUserName = "" //   	更新人姓名
    var remark = "" //   	备注
    var arBillingUserId = 0 //   	经办人ID
    var membershipSystemCode = "" //	会员创建系统
}
