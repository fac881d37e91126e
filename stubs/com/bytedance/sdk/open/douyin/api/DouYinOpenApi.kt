// Stand-in for Douyin's open SDK (served by no registry reached here), written from DouYinEntryActivity's calls.
// Douyin's answer comes in the Intent's extras: "douyin_resp_type" ("share" for a share answer, any other word
// for another kind), "douyin_error_code", "douyin_sub_error_code" and "douyin_error_msg".
package com.bytedance.sdk.open.douyin.api

import android.app.Activity
import android.content.Intent
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share

class DouYinOpenApi(private val activity: Activity) {
    /** Hands Douyin's answer to the handler; false where the Intent holds none. */
    fun handleIntent(intent: Intent?, handler: IApiEventHandler?): Boolean {
        val type = intent?.getStringExtra("douyin_resp_type")
        if (type == null) {
            handler?.onErrorIntent(intent)
            return false
        }
        val resp = if (type == "share") Share.Response() else BaseResp()
        resp.errorCode = intent.getIntExtra("douyin_error_code", 0)
        resp.errorMsg = intent.getStringExtra("douyin_error_msg")
        if (resp is Share.Response) resp.subErrorCode = intent.getIntExtra("douyin_sub_error_code", 0)
        handler?.onResp(resp)
        return true
    }
}
