/*
 * Turns a local path into a content URI, through the app's FileProvider, that another app can be
 * granted.
 */
package com.talvetro.fb_content_share.utils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileUtil {
    /** The FileProvider authority that the manifest's provider declares. */
    fun getAuthorityString(context: Context): String = context.packageName + ".fileprovider"

    /** The content URI of the file, or null where it does not exist or the provider can't share it. */
    fun getFileUri(context: Context, path: String): Uri? {
        val file = File(path)
        if (!file.exists()) return null
        return try {
            FileProvider.getUriForFile(context, getAuthorityString(context), file)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
