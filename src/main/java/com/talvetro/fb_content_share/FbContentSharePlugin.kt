/*
 * Bridges the fb_content_share method channel to the KS and XHS share APIs. Each Dart call is
 * routed by its name, together with the activity and the pending result. While attached, the
 * channel is also published to MethodChannelUtil, so publish outcomes can be pushed back later.
 */
package com.talvetro.fb_content_share

import android.app.Activity
import com.talvetro.fb_content_share.api.ContentShareKSApi
import com.talvetro.fb_content_share.api.ContentShareXHSApi
import com.talvetro.fb_content_share.utils.MethodChannelUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Shares content to Kuaishou and Xiaohongshu; publish outcomes go back on the same channel through
 * MethodChannelUtil.
 */
class FbContentSharePlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "fb_content_share")
        channel?.setMethodCallHandler(this)
        // Shared statically so that code finishing after the call has returned can still reach
        // Dart.
        MethodChannelUtil.channel = channel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        // Cleared on detach, so any outcome arriving afterwards is dropped by MethodChannelUtil's
        // null-safe calls.
        MethodChannelUtil.channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // An unknown method name answers notImplemented.
        when (call.method) {
            "registerKS" -> ContentShareKSApi.register(activity, call, result)
            "isKSInstalled" -> ContentShareKSApi.isInstalled(activity, call, result)
            "publishContentToKS" -> ContentShareKSApi.publishContent(activity, call, result)
            "registerXHS" -> ContentShareXHSApi.register(activity, call, result)
            "isXHSInstalled" -> ContentShareXHSApi.isInstalled(activity, call, result)
            "publishContentToXHS" -> ContentShareXHSApi.publishContent(activity, call, result)
            else -> result.notImplemented()
        }
    }
}
