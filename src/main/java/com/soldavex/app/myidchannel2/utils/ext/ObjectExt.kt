package com.soldavex.app.myidchannel2.utils.ext

import android.net.Uri
import com.alibaba.fastjson.JSONObject
import com.soldavex.app.myidchannel2.utils.FileUtil
import java.io.File
import java.io.Serializable

/**
 * 任意类型扩展函数
 */

/**
 * 将对象进行 Json 序列化
 *
 * 任何继承自 [Serializable] 接口的类型均可使用此扩展方法
 *
 * @return 返回当前对象的 Json 对象数据
 */
fun Serializable.toJSONObject(): JSONObject {
    // A JSONObject is returned as it is. Any other value that is not a HashMap is passed to the
    // constructor as null.
    return this as? JSONObject ?: JSONObject(this as? HashMap<String, Any?>)
}

/**
 * 将 String 序列化为 JSONObject
 *
 * @return 返回当前对象的 Json 对象数据
 */
fun String.toJSONObject(): JSONObject {
    return JSONObject.parseObject(this)
}


fun File.toUri(): Uri {
    return FileUtil.fileToURI(this)
}
