/*
 * Each send is fire-and-forget: no reply is awaited, and with no channel set the outcome is
 * silently dropped.
 */
package com.talvetro.fb_content_share.utils

import io.flutter.plugin.common.MethodChannel

/**
 * Sends publish outcomes to the Dart side on the plugin's channel, which the plugin sets when it
 * attaches.
 */
object MethodChannelUtil {
    /**
     * Set by FbContentSharePlugin on attach and cleared on detach.
     */
    var channel: MethodChannel? = null

    fun sendKSPublishResult(success: Boolean) {
        channel?.invokeMethod("ksPublishResult", success)
    }

    fun sendXHSPublishResult(success: Boolean) {
        channel?.invokeMethod("xhsPublishResult", success)
    }

    fun sendDYPublishResult(success: Boolean) {
        channel?.invokeMethod("dyPublishResult", success)
    }
}
