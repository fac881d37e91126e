// Stand-in for Xiaohongshu's share SDK (served by no registry reached here): whether the app can take a note.
package com.xingin.xhssharesdk

import android.content.Context
import android.content.pm.PackageManager
import com.xingin.xhssharesdk.model.other.VersionCheckResult

object XhsShareSdkTools {
    const val PACKAGE_NAME = "com.xingin.xhs"
    const val MIN_SHARE_NOTE_VERSION = 7000L

    fun isXhsInstalled(context: Context) = versionCode(context) != null

    /** 0: notes can be shared; 1: the app is not installed; 2: its version is under MIN_SHARE_NOTE_VERSION. */
    fun isSupportShareNote(context: Context): VersionCheckResult {
        val version = versionCode(context)
        return VersionCheckResult(if (version == null) 1 else if (version < MIN_SHARE_NOTE_VERSION) 2 else 0)
    }

    private fun versionCode(context: Context): Long? = try {
        context.packageManager.getPackageInfo(PACKAGE_NAME, 0).longVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
