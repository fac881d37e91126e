// Stand-in for Douyin's open SDK (served by no registry reached here): its log.
package com.bytedance.sdk.open.aweme.utils

import android.util.Log

object LogUtils {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
