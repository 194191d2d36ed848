package net.fenrevia.q5.util

import net.fenrevia.q5.model.resp.BnDestFBADest

/** Orders the FBA picker's destinations by code, so that the side bar's letters find their first destination. */
class DestComparator2 : Comparator<BnDestFBADest> {
    override fun compare(o1: BnDestFBADest, o2: BnDestFBADest): Int {
        return o1.destCode.compareTo(o2.destCode)
    }
}
