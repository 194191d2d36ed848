/*
 * Orders BnProductDaleiResp values by count from largest to smallest, because B's count is
 * compared against A's.
 */
package net.fenrevia.q5.activity

import net.fenrevia.q5.model.resp.BnProductDaleiResp

internal object CountDescComparator : Comparator<BnProductDaleiResp> {
    override fun compare(A: BnProductDaleiResp, B: BnProductDaleiResp): Int {
        return B.count.compareTo(A.count)
    }
}
