/*
 * Gives text a fixed-length hex fingerprint: the sixteen digest bytes, each formatted as two
 * digits, make 32 characters.
 */
package com.talvetro.fanbook.common.utils

import java.security.MessageDigest

object Util {
    /** The lowercase hex MD5 of the text's UTF-8 bytes. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
