/*
 * Copies chosen static fields of android.os.Build into private strings by reflection when an
 * instance is built. Field names are matched one by one; a field never found leaves its property
 * null, and a read that fails is printed and skipped.
 */
package com.soldavex.app.myidchannel2.utils

import android.os.Build

/**
 * 获取设备相关信息
 */
class PhoneInfo {
	private var display: String? = null //显示用的版本号
	private var device: String? = null //设备名称

	private var serial: String? = null //硬件序列号
	private var id: String? = null //修订版本列表
	private var host: String? = null //编译主机
	private var model: String? = null //型号
	private var radio: String? = null //无线电固件版本
	private var manufacturer: String? = null //硬件制造商
	private var product: String? = null //整个产品的名称符

	private var fingerprint: String? = null //描述build的标签
	private var hardware: String? = null //硬件名称

	private var cpuAbi: String? = null //此设备已知的应用程序二进制接口
	private var cpuAbi2: String? = null //第二个指令集

	init {
		// getDeclaredFields lists only Build's own fields, not those of nested classes such as
		// Build.VERSION.
		val fields = Build::class.java.getDeclaredFields()
		for (field in fields) {
			try {
				field.isAccessible = true
				val name = field.name
				// Matching is on the exact Java field name, so CPU_ABI and CPU_ABI2 each reach
				// only their own branch.
				when (name) {
					"DISPLAY" -> this.display = field.get(null).toString()
					"SERIAL" -> this.serial = field.get(null).toString()
					"ID" -> this.id = field.get(null).toString()
					"HOST" -> this.host = field.get(null).toString()
					"MODEL" -> this.model = field.get(null).toString()
					"RADIO" -> this.radio = field.get(null).toString()
					"MANUFACTURER" -> this.manufacturer = field.get(null).toString()
					"PRODUCT" -> this.product = field.get(null).toString()
					"FINGERPRINT" -> this.fingerprint = field.get(null).toString()
					"HARDWARE" -> this.hardware = field.get(null).toString()
					"CPU_ABI2" -> this.cpuAbi2 = field.get(null).toString()
					"CPU_ABI" -> this.cpuAbi = field.get(null).toString()
					"DEVICE" -> this.device = field.get(null).toString()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
}
