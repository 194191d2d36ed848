/*
 * Pairs a chart type name with whether it is selected.
 */
package net.fenrevia.q5.model

@androidx.annotation.Keep
data class BnChooseType(
    var isCheck:Boolean = false,//选中状态
    var type:String = ""//图表行驶名称

)
