/*
 * Adds String shorthands that hand the receiver and a regex pattern to StringUtil's match and
 * matches.
 */
package com.soldavex.app.myidchannel2.utils.ext

import com.soldavex.app.myidchannel2.utils.StringUtil

/**
 * String扩展
 */

fun String.match(regex: String): String {
    return StringUtil.match(regex, this)
}

fun String.matches(regex: String): List<String> {
    return StringUtil.matches(regex, this)
}
