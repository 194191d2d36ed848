package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

/*
* 存放客制化内容
* */
@Keep
class ORDOrder {
    var checkEntityId: Int = 0//	自增id，实体id
    var checkTemplateObjectId: Int = 0//	所属的客制化模板id
    var fieldName: String = ""//	字段编码
    var fieldComment: String = ""//	字段名称
    var isvisual: String = ""//	是否可见
    var isrequired: String = ""//	是否必填
    var defaultValue: String = ""//	默认值
    var optionValues: String = ""//	选项值
    var tableName: String = ""//	业务表编码
    var iseditable: String = ""//	是否可编辑
}
