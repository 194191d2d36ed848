package net.fenrevia.q5.util

import net.fenrevia.q5.model.resp.BnDestFBAFba

/** Orders FBA warehouses by warehouse code, so that the side bar's letters find their first warehouse. */
class FbaComparator : Comparator<BnDestFBAFba> {
    override fun compare(o1: BnDestFBAFba, o2: BnDestFBAFba): Int {
        return o1.whCode.compareTo(o2.whCode)
    }
}
