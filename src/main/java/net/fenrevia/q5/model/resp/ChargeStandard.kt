package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The money values are text; in the sample above, charge is 794.1 with chargeCur RMB.
 */
@Keep
class ChargeStandard : Serializable {
    /**
     * charge : 794.1
     * chargeCur : RMB
     * ardedCode : null
     * ardedName : 费用说明
     * fuelCharge : 199.00
     * chargeStandard : null
     * divSize : null
     * formula : 首重150(lb)(首重费用+支线附加费 )793.7(RMB)+重量续重20(lb)*0.20(RMB/lb)
     * +支线附加费0.40(次/lb)*20(lb)*3=120.0(RMB)+美线燃油附加费126.0(RMB)
     * formulaYf : 应付公式:《(美线上网包裹首重47.2(RMB)+附加费120.000# * 0.35 + *139#【抵扣5(RMB),续重抵扣后 18.0(lb)*0.35(RMB/lb)=6.3(RMB)】)
     * +《200(lb)以下派送费用 3.000(RMB)+电池费 0(RMB)+意外险 38.500(RMB)》
     */
    var charge = ""
    var chargeCur = ""
    var ardedCode: String = ""
    var ardedName: String = ""  // 费用说明  费用明细
    var fuelCharge = ""
    var chargeStandard  = ""
    /**
     * The sample shows divSize as null, which leaves the default 0 here.
     */
    var divSize: Int = 0//   	尺寸因子
    /**
     * These formulas are display text like the sample above; nothing here parses them.
     */
    var formula = ""
    var formulaYf = "" // 应付公式说明
}
