/*
 * Serializable bean describing whether an address is remote.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

@Keep
class BnServicePY : Serializable {
    /**
     * fastjson maps the JSON key isRemote onto this property.
     */
    @JSONField(name = "isRemote")
    var remote: String = ""//是否偏远 true|false
    var remoteType: String = ""//远程收件地址分类
    var zipCodeLevel: String = ""  // 远程区域自定义字段值

}
