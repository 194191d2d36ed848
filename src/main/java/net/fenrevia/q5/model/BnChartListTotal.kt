/*
 * Holds per-station chart rows in list1, which starts empty.
 */
package net.fenrevia.q5.model

/**
 * 折线图列表
 */
@androidx.annotation.Keep
class BnChartListTotal {
    var list1:ArrayList<BnChartList> = arrayListOf()
}
