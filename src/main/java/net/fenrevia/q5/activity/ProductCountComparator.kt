/*
 * Ranks BnProductDaleiResp by count with arguments swapped, highest first; ties return zero, so
 * stable sorts keep input order.
 */
package net.fenrevia.q5.activity

import java.util.Comparator
import net.fenrevia.q5.model.resp.BnProductDaleiResp

//按数量从多到少排序
internal object ProductCountComparator : Comparator<BnProductDaleiResp> {
    override fun compare(o1: BnProductDaleiResp, o2: BnProductDaleiResp): Int {
        return o2.count.compareTo(o1.count)
    }
}
