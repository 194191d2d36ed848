/*
 * Gathers the inputs of a freight quote query as mutable fields with defaults: destination, pickup
 * method, packing, warehouses, member, product, goods types, pieces, volume and weight. The class
 * is Serializable, so a filled instance can be written out as a Java object stream.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

import java.io.Serializable
import java.util.ArrayList

import net.fenrevia.q5.model.resp.BnSimpleTableBean

@Keep
class BnProQueryPram : Serializable {
    /**
     * A caller that sets neither quote type nor scene sends QUOTE and GENERAL.
     */
    var quoteCalcType: String = "QUOTE"  // 运费计算类型
    var systemCode: String = "MMS.APP.T"
    var quoteScene: String = "GENERAL" // 计算场景


    var destId: Long? = null      // 城市目的地id
    var destCode: String = ""      // 城市目的地代码
    var destName: String = ""
    var withStatId: Int? = null        // transWith 提货方式
    var packing: String = ""           // transPack 包装类型
    /**
     * agentIds can hold any number of ids, while agentName and agentCode each hold one string.
     */
    var agentIds: ArrayList<Int> = ArrayList()            // 仓库id
    var agentName: String = ""           // 仓库
    var agentCode: String = ""           // 仓库代码
    var membershipId: Int? = null        // 会员id
    var membershipName: String = ""
    var productLargeId: Int? = null      // 大产品id
    var productLargeName: String = ""
    var salesUserId: Int? = null         // 会员的业务员id
    var userName: String = ""
    var sortType: String = ""      //  分类集运
    var sortTypeName: String = ""      //  分类集运
    var msGroupId: Int? = null          // 大客户id
    var msgroupName: String = ""
    var pcsList: ArrayList<BnPcs> = ArrayList()
    var goodsTypes: List<String>? = ArrayList()   //货种
    var goodsTypeList: ArrayList<BnSimpleTableBean> = ArrayList()
    var showStr = ""
    /**
     * Volume and weight stay null until they are set, unlike pcs, which starts at 1.
     */
    var volcbm: Double? = null      // 体积
    var actual: Double? = null        // 实重
    var reCity: String = ""           //  收货地城市
    var reZip: String = ""           // 收货地邮编
    var transCangNo: String = ""
    var transCangName: String = ""
    var pcs: Int = 1

}
