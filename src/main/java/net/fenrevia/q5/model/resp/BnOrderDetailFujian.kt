/*
 * Describes one order attachment by name, remote and local location, extension and file type, with
 * its download flag held as a String.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnOrderDetailFujian: Serializable {
	// 文件名称
	var fileName: String = ""

	// 文件地址
	var fileUrl: String = ""

	// 文件本地地址
	var localUri: String = ""

	// 文件后缀名
	var fileExt: String = ""

	// 是否下载完成
	var isLoad: String = ""

	// 进出仓分类
	var orderFileType: String = ""

	// 进出仓分类
	var orderFileTypeName: String = ""

	init {
		// Runs after the property initializers, so every new instance has isLoad "0" instead of
		// the empty string.
		isLoad = "0"
	}

}
