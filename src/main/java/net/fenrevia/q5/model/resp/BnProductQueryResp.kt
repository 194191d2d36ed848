package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

@Keep
class BnProductQueryResp : Serializable {

    var deliveryAgentId: Int = 0 //渠道商id
    var divSize: Int = 0 //除系数
    /**
     * Fee amounts default to 0.0 when absent, so 0.0 cannot tell a missing value from a zero fee.
     */
    var otherFeeUnitSum: Double = 0.0 //计费其他费用合计
    var otherfeeStandard: Double = 0.0 //单个其他费用计算费用
    var productCategoryId: Int = 0 //费用类别id
    var productId: Int = 0 //子渠道产品id
    var productLargeId: Int = 0 //产品大类id
    var totalChargeStandard: Double = 0.0 //总计费标准

    var agent: String = "" //报价联系人
    var exception: String = ""//子渠道产品异常
    var chargeUnit: String = ""//单位
    /**
     * chargeYf holds a sum but is a String, so parse it before any arithmetic.
     */
    var chargeYf: String = ""//选中费用数量和（此字段对应界面：上门费）
    var chargeYfCur: String = ""//选中费用币种（运费币种）（此字段对应界面：上门费）
    var chargeYfStandard: String = ""//下拉选中费用标准（此字段对应界面：上门费）
    var formulaYf: String = ""//运费计算公式
    var weig: String = ""//材积重（体积重）

    var channelName: String = ""//子渠道名称，查询时需要
    var channelCode: String = ""//子渠道
    var productCategoryImageUrl: String = ""//产品子类图片，查询时需要
    /**
     * Both lists start empty, never null, so callers can iterate without checks.
     */
    var otherfeeList: ArrayList<ChargeStandard> = ArrayList()//其他费用list
    var manageFeeList: ArrayList<ChargeStandard> = ArrayList()//管理费用list
    var productCategoryName: String = ""//产品子类名称，查询时需要
    var productCode: String = ""//产品代码
    var productLargeName: String = ""//产品大类名称，查询时需要
    var authorName: String = ""//产品名称（当资讯显示），查询时需要
    var productName: String = ""//产品名称（当资讯显示），查询时需要
    var quoteId: Int = 0 //报价id
    var quoteMode: String = ""//报价模式
    var quoteModeName: String = ""//运价模式名称（标准，细化）
    var transCangName: String = ""//转运仓名称，查询时需要
    var transCangNo: String = ""//产品的转运仓编号
    var destName: String = ""//目的名称，查询时需要
    var destNo: String = ""//目的编号
    var deliveryAgentName: String = ""//渠道商名称，查询时需要
    var deliveryAgentCode: String = ""//渠道商编码
    var channelQuoteCode: String = ""//子渠道报价联系人编号
    var channelQuoteName: String = ""//子渠道报价联系人名称
    var remark: String = ""//备注
    /**
     * The wire key is "isselfSupport". Renaming this property is harmless, but dropping the
     * annotation unbinds it.
     */
    @JSONField(name = "isselfSupport")
    var selfSupport:String = ""//是否是自营


}
