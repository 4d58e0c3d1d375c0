/*
 * Turns a File into a file: scheme Uri through Uri.fromFile.
 */
package com.soldavex.app.myidchannel2.utils

import android.net.Uri
import java.io.File

object FileUtil {

	/**
	 * 文件转换为 file: Uri
	 */
	fun fileToURI(file: File): Uri {
		return Uri.fromFile(file)
	}
}
