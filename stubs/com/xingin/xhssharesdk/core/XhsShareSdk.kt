// Stand-in for Xiaohongshu's share SDK (served by no registry reached here), written from ContentShareXHSApi's
// calls. shareNote starts the app com.xingin.xhs with an Intent of action ACTION_SHARE_NOTE carrying "sessionId",
// "title", "content", "images" (a list), "video" and "cover". The app answers with a broadcast of action
// ACTION_SHARE_RESULT with "sessionId", "errorCode" (0 or none for success) and "errorMessage", which reaches
// the share callback set at that time.
package com.xingin.xhssharesdk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import java.util.UUID

object XhsShareSdk {
    const val ACTION_SHARE_NOTE = "com.xingin.xhs.action.SHARE_NOTE"
    const val ACTION_SHARE_RESULT = "com.xingin.xhssharesdk.action.SHARE_RESULT"

    private var shareCallback: XhsShareCallback? = null
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val sessionId = intent.getStringExtra("sessionId") ?: ""
            val errorCode = intent.getIntExtra("errorCode", 0)
            if (errorCode == 0) {
                shareCallback?.onSuccess(sessionId)
            } else {
                shareCallback?.onError(sessionId, errorCode, intent.getStringExtra("errorMessage") ?: "", null)
            }
        }
    }
    private var receiverContext: Context? = null

    fun registerApp(context: Context, appKey: String, config: XhsShareGlobalConfig, callback: XhsShareRegisterCallback) {
        if (appKey.isEmpty()) callback.onError(-1, "appKey is empty", null) else callback.onSuccess()
    }

    fun setShareCallback(callback: XhsShareCallback?) {
        shareCallback = callback
    }

    /** Gives the note's session id. */
    fun shareNote(context: Context, note: XhsNote): String {
        if (receiverContext != context.applicationContext) {
            receiverContext = context.applicationContext
            receiverContext?.registerReceiver(resultReceiver, IntentFilter(ACTION_SHARE_RESULT), Context.RECEIVER_EXPORTED)
        }
        val sessionId = UUID.randomUUID().toString()
        context.startActivity(
            Intent(ACTION_SHARE_NOTE).setPackage(XhsShareSdkTools.PACKAGE_NAME)
                .putExtra("sessionId", sessionId)
                .putExtra("title", note.title)
                .putExtra("content", note.content)
                .putStringArrayListExtra("images", note.imageInfo?.images?.mapTo(ArrayList()) { it.url })
                .putExtra("video", note.videoInfo?.video?.url)
                .putExtra("cover", note.videoInfo?.cover?.url)
        )
        return sessionId
    }
}
