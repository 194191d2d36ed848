/*
 * Wraps chart line points in a list that starts empty.
 */
package net.fenrevia.q5.model

/**
 * 折线图上表
 */
@androidx.annotation.Keep
class BnChartLineTotal {
    var list:ArrayList<BnChartLine> = arrayListOf()
}
