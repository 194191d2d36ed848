/*
 * Orders items by their intSort value, casting each one to BnInfoMenu first.
 */
package net.fenrevia.q5.fragment

import net.fenrevia.q5.model.resp.BnInfoMenu

class MenuSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(((o1) as BnInfoMenu).intSort, ((o2 as BnInfoMenu)).intSort)
    }
}
