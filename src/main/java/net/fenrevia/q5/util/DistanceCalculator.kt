/*
 * Fills the distence field of pick orders and dispatch users with distances from
 * TencentLocationUtils, and orders users by online state and distance. Two functions measure from
 * the position cached under the keys alat and alongt, and the third measures from each order's
 * pkUserLocation to its pkLocation. Positions are strings of the form "lat,lng". Every function
 * copies the input into a new ArrayList, but the elements are the same objects, so the caller's
 * items are updated too.
 */
package net.fenrevia.q5.util

import com.tencent.map.geolocation.TencentLocationUtils
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnPickOrderRespBean

class DistanceCalculator {
    companion object {


        fun calculatePickDistances(listdata: ArrayList<BnPickOrderRespBean>): ArrayList<BnPickOrderRespBean> {
            val list = ArrayList<BnPickOrderRespBean>()
            list.addAll(listdata)
            val lat = CacheManager.getInstance().getString("alat")
            val lng = CacheManager.getInstance().getString("alongt")
            // An empty cached latitude skips the loop, so every item keeps its previous distence.
            if (lat != "") {
                for (item in list) {
                    if (item.pkLocation.trim() != "" && item.pkLocation.contains(",")) {
                        // For example, pkLocation "30.5,114.3" gives lat0 30.5 and lng0 114.3;
                        // anything after a second comma is ignored.
                        val lat0 = item.pkLocation.split(",")[0].toDouble()
                        val lng0 = item.pkLocation.split(",")[1].toDouble()
                        val lat1 = lat.toDouble()
                        val distance =
                            TencentLocationUtils.distanceBetween(lat0, lng0, lat1, lng.toDouble())
                        item.distence = distance
                    }
                }
            }
            return list
        }

        /**
         * Computes each user's distance to the cached position, then sorts online users first and,
         * within each group, nearer users first.
         */
        fun sortUsersByOnlineAndDistance(listdata: ArrayList<BnDPUser>): ArrayList<BnDPUser> {
            val list = ArrayList<BnDPUser>()
            list.addAll(listdata)
            val lat = CacheManager.getInstance().getString("alat")
            val lng = CacheManager.getInstance().getString("alongt")
            if (lat != "") {
                for (item in list) {
                    if (item.dispatchLocalCenter.trim() != "") {
                        val lat0 = item.dispatchLocalCenter.split(",")[0].toDouble()
                        val lng0 = item.dispatchLocalCenter.split(",")[1].toDouble()
                        val lat1 = lat.toDouble()
                        val distance = TencentLocationUtils.distanceBetween(
                            lat0,
                            lng0,
                            lat1,
                            lng.toDouble()
                        )
                        item.distence = distance
                    }
                }
            }
            // 合并两个条件进行排序
            val comparator = DistanceTieBreakComparator(OnlineFirstComparator())
            // sortedWith is stable, so users equal on both keys keep their input order; the result
            // is copied into a fresh ArrayList because the function returns that type.
            val sortedUsers = list.sortedWith(comparator);
            val alist2 = ArrayList<BnDPUser>();
            alist2.addAll(sortedUsers)
            return alist2
        }

        /**
         * Compares the negated online flags, so true sorts before false: online A against offline
         * B gives compareValues(false, true) < 0, and A comes first.
         */
        private class OnlineFirstComparator : Comparator<BnDPUser> {
            override fun compare(o1: BnDPUser?, o2: BnDPUser?): Int {
                return compareValues(!o1!!.online, !o2!!.online)
            }
        }

        /**
         * Delegates to the wrapped comparator and falls back to ascending distence only when it
         * returns 0; users with a blank dispatchLocalCenter keep whatever distence they held
         * before.
         */
        private class DistanceTieBreakComparator(
            private val comparator: Comparator<BnDPUser>,
        ) : Comparator<BnDPUser> {
            override fun compare(o1: BnDPUser?, o2: BnDPUser?): Int {
                val result = comparator.compare(o1, o2)
                if (result == 0) {
                    return compareValues(o1!!.distence, o2!!.distence)
                }
                return result
            }
        }


        /**
         * Needs no cached position. It measures from the order's pkLocation to its pkUserLocation
         * and sets distence to 0.0 when either string is blank or lacks a comma, so every item is
         * overwritten.
         */
        fun calculateUserDistances(listdata: ArrayList<BnPickOrderRespBean>): ArrayList<BnPickOrderRespBean> {
            val list = ArrayList<BnPickOrderRespBean>()
            list.addAll(listdata)
            for (item in list) {
                if (item.pkLocation.trim() != "" && item.pkLocation.contains(",")) {
                    if (item.pkUserLocation.trim() != "" && item.pkUserLocation.contains(",")) {
                        val lat0 = item.pkUserLocation.split(",")[0].toDouble()
                        val lng0 = item.pkUserLocation.split(",")[1].toDouble()
                        val lat1 = item.pkLocation.split(",")[0].toDouble()
                        val lng1 = item.pkLocation.split(",")[1].toDouble()
                        val distance = TencentLocationUtils.distanceBetween(lat1, lng1, lat0, lng0)
                        item.distence = distance
                    } else {
                        item.distence = 0.0
                    }
                } else {
                    item.distence = 0.0
                }
            }
            return list
        }
    }
}
