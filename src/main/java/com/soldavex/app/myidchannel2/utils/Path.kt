/*
 * Builds fixed directory paths under the external storage's Android/data folder, one per purpose,
 * each ending in a slash.
 */
package com.soldavex.app.myidchannel2.utils

import android.os.Environment
import com.soldavex.app.myidchannel2.application

object Path {
	val APP_STORAGE = String.format("%s/Android/data", Environment.getExternalStorageDirectory())
	/**
	 * These are evaluated on first use of Path; application!! then throws if application is still
	 * null.
	 */
	val LAZY_LOAD_PATH = String.format("%s/%s/LazyLoad/", APP_STORAGE, application!!.packageName)//懒加载
	val CHAT_PHOTO_PATH = String.format("%s/%s/Photo/", APP_STORAGE, application!!.packageName)//对话图片
	val CHAT_SOUND_PATH = String.format("%s/%s/Sound/", APP_STORAGE, application!!.packageName)//对话语音
	val CHAT_FILE_PATH = String.format("%s/%s/File/", APP_STORAGE, application!!.packageName)//对话文件
	val REACT_NATIVE_BUNDLE_PATH = String.format("%s/%s/RNBundle/", APP_STORAGE, application!!.packageName)//react-native资源包
}
