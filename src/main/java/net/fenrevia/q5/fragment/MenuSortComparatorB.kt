/*
 * Same ordering as MenuSortComparatorA, ascending intSort; used for the in-menu group.
 */
package net.fenrevia.q5.fragment

import net.fenrevia.q5.model.resp.BnInfoMenu

class MenuSortComparatorB<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as BnInfoMenu).intSort, (o1 as BnInfoMenu).intSort)
    }
}
