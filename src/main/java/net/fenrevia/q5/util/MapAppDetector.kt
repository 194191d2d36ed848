/*
 * Scans the installed package list for map apps by package-name substring. findInstalledMapApps
 * turns each match into a BnMaps with a string-resource label and the matched package name. Each
 * of the three has functions reports whether one substring occurs in any package name. Every
 * function queries the PackageManager again on each call with flags 0, and on recent Android
 * versions only packages visible to this app are returned.
 */
package net.fenrevia.q5.util

import android.content.Context
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnMaps

class MapAppDetector {
    companion object {

        /**
         * Each package is tested against all four substrings independently. Results follow
         * installed-package order, and a name matching several substrings adds one entry per
         * match. Because contains also matches longer names, a package that merely starts with one
         * of these strings is included.
         */
        fun findInstalledMapApps(context: Context): List<BnMaps> {
            val packageManager = context.packageManager
            val installedPackages =
                packageManager.getInstalledPackages(0)
            val mapApps = mutableListOf<BnMaps>()

            for (packageInfo in installedPackages) {
                val packageName = packageInfo.packageName
                if (packageName.contains("com.autonavi.minimap")) {
                    val aitem = BnMaps()
                    aitem.name = context.getString(R.string.map_amap)
                    aitem.packages = packageInfo.packageName
                    mapApps.add(aitem)
                }
                if (packageName.contains("com.tencent.map")) {
                    val aitem = BnMaps()
                    aitem.name = context.getString(R.string.map_amap)
                    aitem.packages = packageInfo.packageName
                    mapApps.add(aitem)
                }
                if (packageName.contains("com.baidu.BaiduMap")) {
                    val aitem = BnMaps()
                    aitem.name = context.getString(R.string.map_baidu)
                    aitem.packages = packageInfo.packageName
                    mapApps.add(aitem)
                }
                if (packageName.contains("com.google.android.apps.maps")) {
                    val aitem = BnMaps()
                    aitem.name = context.getString(R.string.map_google)
                    aitem.packages = packageInfo.packageName
                    mapApps.add(aitem)
                }
            }

            return mapApps
        }

        /**
         * Checks every package without stopping early and returns true if any name contains
         * com.baidu.BaiduMap; an empty package list gives false.
         */
        fun hasBaiduMap(context: Context): Boolean {
            val packageManager = context.packageManager
            val installedPackages =
                packageManager.getInstalledPackages(0)
            val mapApps = mutableListOf<BnMaps>()
            var hasBaiduMap = false

            for (packageInfo in installedPackages) {
                val packageName = packageInfo.packageName
                if (packageName.contains("com.baidu.BaiduMap")) {
                    hasBaiduMap = true
                }
            }

            return hasBaiduMap
        }

        /**
         * Same scan as hasBaiduMap, keyed on the com.autonavi.minimap substring.
         */
        fun hasAmap(context: Context): Boolean {
            val packageManager = context.packageManager
            val installedPackages =
                packageManager.getInstalledPackages(0)
            val mapApps = mutableListOf<BnMaps>()
            var hasAmap = false

            for (packageInfo in installedPackages) {
                val packageName = packageInfo.packageName
                if (packageName.contains("com.autonavi.minimap")) {
                    hasAmap = true
                }
            }

            return hasAmap
        }

        /**
         * Same scan keyed on com.tencent.map, which also matches any package whose name merely
         * contains that text.
         */
        fun hasTencentMap(context: Context): Boolean {
            val packageManager = context.packageManager
            val installedPackages =
                packageManager.getInstalledPackages(0)
            val mapApps = mutableListOf<BnMaps>()
            var hasTencentMap = false

            for (packageInfo in installedPackages) {
                val packageName = packageInfo.packageName
                if (packageName.contains("com.tencent.map")) {
                    hasTencentMap = true
                }
            }

            return hasTencentMap
        }
    }
}
