/*
 * Reports a successful DouYin publish when the stay-in broadcast arrives, using the same
 * sendDYPublishResult path as DouYinEntryActivity. Broadcasts with any other action are ignored.
 */
package com.talvetro.fb_content_share.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.talvetro.fb_content_share.utils.MethodChannelUtil

class DouYinStayInReceiver : BroadcastReceiver() {

    companion object {
        const val SHARE_ACTION = "com.aweme.opensdk.action.stay.in.dy"
        const val TAG = "DouYinStayInReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == SHARE_ACTION) {
            Log.d(TAG, "onReceive: stay in dy")
            MethodChannelUtil.sendDYPublishResult(true)
        }
    }
}
