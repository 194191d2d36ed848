/*
 * Loads a BnBoardTotal response into the activity's board list and turns each board's id and code
 * fields into readable names, then refreshes the adapter. onNext replaces the contents of
 * activity.boardList. It then looks up each board's ids in the replaces entries whose sourceField
 * matches, and its customs and goods codes in the activity's own customsTypes and goodsTypes
 * lists. The activity must already hold these lists and its adapter when the response arrives.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnBoardTotal

class BoardListCallback(loadingView: LoadingView?,private val activity: PlateNoActivity,observable: io.reactivex.Observable<*>?) : LoadingObserver<BnBoardTotal>(loadingView) {
    override fun onNext(lsBnRsps: BnBoardTotal) {
        // The activity's list object is refilled in place, not reassigned.
        activity.boardList.clear()
        activity.boardList.addAll(lsBnRsps.list)

        // 通过 replaces 和字典表把各 id 字段转换为名称
        activity.boardList.forEach { board ->
            if (board.boardRuleId != 0L){
                // A zero id means nothing is set, so the lookup is skipped. A set id needs a
                // String entry in the matching dataMap, keyed by its decimal text.
                lsBnRsps.replaces.forEach {
                    if (it.sourceField == "boardRuleId")
                        board.boardRuleName = it.dataMap[board.boardRuleId.toString()]!! as String
                }
            }

            if (board.deliveryAgentId != 0L){
                lsBnRsps.replaces.forEach {
                    if (it.sourceField == "deliveryAgentId")
                        board.deliveryAgentName = it.dataMap[board.deliveryAgentId.toString()]!! as String
                }
            }

            // Empty lists are skipped, because splitting "" gives one empty element that toInt
            // cannot parse.
            if (board.channelIds != ""){
                lsBnRsps.replaces.forEach {
                    if (it.sourceField == "channelIds") {
                        // Each part must be a plain integer, since spaces around commas are not
                        // trimmed before parsing.
                        val ids = board.channelIds.split(",").map {
                           o -> o.toInt()
                        }
                        // A "/" goes between entries but not after the last one. For example, ids
                        // "3,7" mapping to A and B add "A/B" to whatever channelNames already
                        // holds.
                        ids.forEachIndexed { index, i ->
                            if (index == ids.size-1) {
                                board.channelNames += it.dataMap[i.toString()]!! as String
                            } else {
                                board.channelNames += (it.dataMap[i.toString()]!! as String) + "/"
                            }
                        }
                    }
                }
            }

            if (board.destIds != ""){
                lsBnRsps.replaces.forEach {
                    if (it.sourceField == "destIds") {
                        val ids = board.destIds.split(",").map {
                            o-> o.toInt()
                        }
                        ids.forEachIndexed { index, i ->
                            if (index == ids.size-1) {
                                board.destNames += it.dataMap[i.toString()]!! as String
                            } else {
                                board.destNames += (it.dataMap[i.toString()]!! as String) + "/"
                            }
                        }
                    }
                }
            }

            if (board.productIds != ""){
                lsBnRsps.replaces.forEach {
                    if (it.sourceField == "productIds") {
                        val ids = board.productIds.split(",").map {
                            o-> o.toInt()
                        }
                        ids.forEachIndexed { index, i ->
                            if (index == ids.size-1) {
                                board.productNames += it.dataMap[i.toString()]!! as String
                            } else {
                                board.productNames += (it.dataMap[i.toString()]!! as String) + "/"
                            }
                        }
                    }
                }
            }

            if (board.customsTypes != ""){
                // Codes are compared as text against fieldNo, so nothing is parsed here. A code
                // with no match in activity.customsTypes adds no name.
                val fieldNos = board.customsTypes.split(",")
                fieldNos.forEachIndexed { index, s ->
                    activity.customsTypes.forEach {
                        if (index== fieldNos.size-1){
                            if (it.fieldNo == s)
                                board.customsTypeNames += it.fieldName
                        } else{
                            if (it.fieldNo == s)
                                board.customsTypeNames += it.fieldName + "/"
                        }
                    }
                }
            }

            // Goods codes follow the same join rule as the customs codes above, matched against
            // activity.goodsTypes.
            if (board.goodsTypes != ""){
                val fieldNos = board.goodsTypes.split(",")
                fieldNos.forEachIndexed { index, s ->
                    activity.goodsTypes.forEach {
                        if (index== fieldNos.size-1){
                            if (it.fieldNo == s)
                                board.goodsTypeNames += it.fieldName
                        } else{
                            if (it.fieldNo == s)
                                board.goodsTypeNames += it.fieldName + "/"
                        }
                    }
                }
            }

        }

        // The adapter is told to redraw only after every board has its names, so no row is drawn
        // with partly filled fields.
        activity.adapter.notifyDataSetChanged()
    }

}
