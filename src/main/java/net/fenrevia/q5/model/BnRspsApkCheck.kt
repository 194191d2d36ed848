/*
 * Maps a version check response onto nullable fields through fastjson. Each JSONField name sets
 * the JSON key, so several properties read keys whose names differ from their own.
 */
package net.fenrevia.q5.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every field defaults to null, so a key missing from the response leaves its field null rather
 * than zero or empty, and callers must check before use.
 */
@androidx.annotation.Keep
class BnRspsApkCheck {
    /**
     * 版本id
     */
    @JSONField(name = "id")
    var id: Int? = null

    /**
     * 版本号
     */
    @JSONField(name = "version")
    var version: String? = null

    /**
     * 公司id
     */
    @JSONField(name = "companyId")
    var companyId: Int? = null

    /**
     * 模块
     */
    @JSONField(name = "appType")
    var appType: String? = null

    /**
     * 文件id
     */
    @JSONField(name = "fileId")
    var fileId: Int? = null

    /**
     * 升级时间
     */
    @JSONField(name = "upgradeDatetime")
    var lonDataTime: Long? = null

    /**
     * 升级描述
     */
    @JSONField(name = "upgradeContent")
    var remark: String? = null

    /**
     * 升级方式
     */
    @JSONField(name = "upgradeMethod")
    var strMethod: String? = null
    /**
     * 升级人
     */
    @JSONField(name = "upgradeUserName")
    var upgradeUserName: String? = null

    /**
     * 是否推送 0：否 1:是
     */
    @JSONField(name = "ispush")
    var intBooPush: Int? = null

    /**
     * 下载地址
     */
    @JSONField(name = "url")
    var apkDownloadUrl: String? = null
}
