package net.fenrevia.q5.activity

import net.fenrevia.q5.model.resp.BnProductDaleiResp

object CountDescComparator : Comparator<BnProductDaleiResp?> {
    override fun compare(o1: BnProductDaleiResp?, o2: BnProductDaleiResp?): Int {
        return o2?.count!!.compareTo(o1?.count!!)
    }
}
