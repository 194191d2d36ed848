/*
 * Describes one menu node that fastjson parses from JSON, with child nodes nested recursively in
 * children to form a tree.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnInfoMenu:Serializable{
    @JSONField(name = "id")
    var id: Int? =0//节点标识
    @JSONField(name = "isparentMenu")
    var parentMenu = ""//true 为父级
    @JSONField(name = "menuCode")
    var menuNo: String? = ""//节点标识
    @JSONField(name = "menuCaption")
    var menuTitle: String? = ""//标题
    @JSONField(name = "visitUrl")
    var strRoute: String? = ""//路由
    @JSONField(name = "iconUrl")
    var strIcoUrl:String? = ""//图标地址
    @JSONField(name = "sort")
    var intSort:Int? = 0//排序
    /**
     * This field has no JSONField, so it is bound by its own name, and an absent key leaves the
     * empty list.
     */
    var children = ArrayList<BnInfoMenu>()
}
