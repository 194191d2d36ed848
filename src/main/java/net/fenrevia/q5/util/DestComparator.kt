package net.fenrevia.q5.util

import net.fenrevia.q5.model.resp.BnDest

/** Orders destinations by code, so that the side bar's letters find their first destination. */
class DestComparator : Comparator<BnDest> {
    override fun compare(o1: BnDest, o2: BnDest): Int {
        return o1.destCode.compareTo(o2.destCode)
    }
}
