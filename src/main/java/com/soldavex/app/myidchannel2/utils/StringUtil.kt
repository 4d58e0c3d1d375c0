package com.soldavex.app.myidchannel2.utils

import com.alibaba.fastjson.JSON
import java.sql.Date
import java.util.regex.Pattern

object StringUtil {

	/**
	 * 判断string是否为null或是空
	 * @param str 字符串
	 * @return 判断结果
	 */
	fun isNullOrEmpty(str: String?): Boolean {
		// Trimming drops every char at or below space, so a string of only tabs or newlines counts
		// as empty.
		return str == null || str.trim { it <= ' ' }.isEmpty()
	}

	/**
	 * 使用fastjson进行json decode
	 * @param obj 对象
	 * @param json json
	 * @param T 泛型
	 * @return decode后的对象
	 */
	fun <T : Any> simpleJSONDecode(obj: T, json: String): T? {
		var ret: Any? = null
		try {
			// Only the runtime class of obj is used. If parsing fails, the result is null.
			ret = JSON.parseObject(json, obj.javaClass)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return ret as T?
	}

	/**
	 * 使用fastjson进行json encode
	 * @param obj 对象
	 * @param T 泛型
	 * @return 字符串
	 */
	fun <T> simpleJSONEncode(obj: T): String {
		return JSON.toJSONString(obj)
	}

	/**
	 * 判断属性类型是否是可以简单处理的属性
	 * @param propType 属性类型
	 * @return 判断结果
	 */
	fun isSimpleProperty(propType: Class<*>): Boolean {
		// This is java.sql.Date. Boxed types such as Integer are not primitive and give false.
		return propType.isPrimitive || propType.isEnum || propType == String::class.java || propType == Date::class.java
	}

	/**
	 * string转换成指定对象
	 * @param type 类型
	 * @param str 字符串
	 * @return 转换后的对象
	 */
	fun stringToObject(type: Class<*>, str: String): Any? {
		// Unparsable text, or a type not listed (String included), gives null. parseBoolean gives
		// false for anything but "true".
		var o: Any? = null
		try {
			when (type) {
				Int::class.javaPrimitiveType -> o = java.lang.Integer.parseInt(str)
				Long::class.javaPrimitiveType -> o = java.lang.Long.parseLong(str)
				Double::class.javaPrimitiveType -> o = java.lang.Double.parseDouble(str)
				Float::class.javaPrimitiveType -> o = java.lang.Float.parseFloat(str)
				Byte::class.javaPrimitiveType -> o = java.lang.Byte.parseByte(str)
				Short::class.javaPrimitiveType -> o = java.lang.Short.parseShort(str)
				Boolean::class.javaPrimitiveType -> o = java.lang.Boolean.parseBoolean(str)
				Date::class.java -> o = DateUtil.ConvertToDate("yyyy-MM-dd HH:mm:ss", str)
			}
		} catch (ex: Exception) {

		}

		return o
	}

	/**
	 * Base64编码
	 * @param str 字符串
	 * @return base64编码后的字符串
	 */
	fun Base64Encode(str: String): String {
		// DEFAULT adds a line break every 76 output chars and a trailing newline.
		return android.util.Base64.encodeToString(str.toByteArray(charset("UTF-8")), android.util.Base64.DEFAULT)
	}

	/**
	 * Base64解码
	 * @param str 已经经过base64编码的字符串
	 * @return 解码的结果
	 */
	fun Base64Decode(str: String): String {
		val bs = android.util.Base64.decode(str, android.util.Base64.DEFAULT)
		return String(bs, Charsets.UTF_8)
	}

	/**
	 * 正则匹配字符串符号条件的单个结果
	 * @param regex 正则表达式
	 * @param str 字符串
	 * @return 匹配到的字符串
	 */
	fun match(regex: String, str: String): String {
		val p = Pattern.compile(regex)//正则表达式
		val matcher = p.matcher(str)//操作的字符串
		return if (matcher.find()) {
			matcher.group()
		} else ""

	}

	/**
	 * 正则匹配字符串符号条件的所有结果
	 * @param regex 正则表达式
	 * @param str 字符串
	 * @return 匹配到的list
	 */
	fun matches(regex: String, str: String): List<String> {
		val ret = ArrayList<String>()

		val p = Pattern.compile(regex)//正则表达式
		val matcher = p.matcher(str)//操作的字符串

		while (matcher.find()) {
			ret.add(matcher.group())
		}

		return ret
	}


	/**
	 * 获取URL的指定参数
	 * @param url 地址
	 * @param name 参数名称
	 * @return 参数值
	 */
	fun getUrlParam(url: String, name: String): String {
		if (url.length > name.length) {//属性查找
			try {
				// the name as a whole parameter: at the start or after '?' or '&', followed by '='
				val index = Regex("(?<![^?&])" + Regex.escape(name) + "=").find(url)?.range?.first ?: -1
				if (index < 0) {
					return ""
				}

				// Skips name plus one separator char. For "?id=42&k=1" and "id", index 1 gives i =
				// 4, collecting "42".
				val i = index + name.length + 1
				val sb = StringBuilder()
				for (j in i until url.length) {
					// 参数值在'&'或'/'处结束
					if (url[j] == '&' || url[j] == '/') {
						break
					}
					sb.append(url[j])
				}

				return sb.toString().trim { it <= ' ' }
			} catch (e: Exception) {
				e.printStackTrace()
			}

		}

		return ""
	}
}
