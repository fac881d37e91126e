// Stand-in for Kuaishou's open SDK (served by no registry reached here), written from ContentShareKSApi's calls.
// sendReq starts the first installed Kuaishou app that the request's platforms name, with an Intent of action
// ACTION_SHARE carrying "sessionId", "transaction", "mediaAssets" and "cover". The app answers with a broadcast
// of action ACTION_RESPONSE whose extras "sessionId", "errorCode" and "errorMsg" reach the listeners of the
// KwaiOpenAPI with that session id.
package com.kwai.opensdk.sdk.openapi

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.BaseResp
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareReq
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish
import java.util.UUID

class KwaiOpenAPI(context: Context) {
    companion object {
        const val ACTION_SHARE = "com.kwai.opensdk.action.SHARE"
        const val ACTION_RESPONSE = "com.kwai.opensdk.action.RESPONSE"
        const val MIN_MULTI_PICTURE_VERSION = 11000L
        private val PLATFORM_PACKAGES = mapOf("kwai_app" to "com.smile.gifmaker", "nebula_app" to "com.kuaishou.nebula")
    }

    private val context = context.applicationContext
    val openAPISessionId: String = UUID.randomUUID().toString()
    private var config = OpenSdkConfig.Builder().build()
    private val listeners = mutableListOf<(BaseResp) -> Unit>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("sessionId") != openAPISessionId) return
            val resp = BaseResp(intent.getIntExtra("errorCode", 0), intent.getStringExtra("errorMsg"))
            listeners.toList().forEach { it(resp) }
        }
    }

    fun setOpenSdkConfig(config: OpenSdkConfig) {
        this.config = config
    }

    /** False where no app that the request names is installed. */
    fun sendReq(req: BaseReq, activity: Activity): Boolean {
        val app = installedApps(activity, req).firstOrNull() ?: return false
        val intent = Intent(ACTION_SHARE).setPackage(app.packageName)
            .putExtra("sessionId", req.sessionId)
            .putExtra("transaction", req.transaction)
            .putStringArrayListExtra("mediaAssets", (req as? PostShareReq)?.mediaInfo?.mMultiMediaAssets)
            .putExtra("cover", (req as? SingleVideoPublish.Req)?.mCover)
        if (config.newTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (config.clearTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        return true
    }

    fun isAppSupportEditMultiPicture(context: Context, req: BaseReq): Boolean =
        installedApps(context, req).any { it.longVersionCode >= MIN_MULTI_PICTURE_VERSION }

    fun addKwaiAPIEventListerer(listener: (BaseResp) -> Unit) {
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, IntentFilter(ACTION_RESPONSE), Context.RECEIVER_EXPORTED)
        }
        listeners.add(listener)
    }

    fun removeKwaiAPIEventListerer() {
        if (listeners.isNotEmpty()) context.unregisterReceiver(receiver)
        listeners.clear()
    }

    private fun installedApps(context: Context, req: BaseReq): List<PackageInfo> =
        req.platforms.mapNotNull { PLATFORM_PACKAGES[it] }.mapNotNull {
            try {
                context.packageManager.getPackageInfo(it, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
}
