/*
 * Reads a whole file into memory for callers that need its raw bytes; a missing or unreadable file
 * gives null instead of an exception.
 */
package com.sangcomz.fishbun.util

import java.io.File
import java.io.IOException

object MediaCompress {
    /** The whole file's bytes, or null where it can't be read. */
    fun fileToFileByteArray(path: String): ByteArray? = try {
        File(path).readBytes()
    } catch (e: IOException) {
        null
    }
}
