/*
 * Receives the reply intent from the DouYin open SDK and turns it into a publish result for
 * Flutter. onCreate builds the DouYinOpenApi, and handleIntent dispatches the intent to onResp or
 * onErrorIntent. Share responses and error intents each send one boolean through
 * MethodChannelUtil, and every path closes the screen.
 */
package com.talvetro.fb_content_share.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.aweme.utils.LogUtils
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.talvetro.fb_content_share.utils.MethodChannelUtil

class DouYinEntryActivity : Activity(), IApiEventHandler {

    private var douYinOpenApi: DouYinOpenApi? = null

    companion object {
        private const val TAG = "DouYinEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        douYinOpenApi = DouYinOpenApiFactory.create(this)
        douYinOpenApi?.handleIntent(
            intent,
            this
        )
    }

    /**
     * Incoming requests are ignored; only responses matter here.
     */
    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        if(baseResp is Share.Response) {
            LogUtils.e(TAG, "errorCode=${baseResp.errorCode} subErrorCode=${baseResp.subErrorCode} errorMsg=${baseResp.errorMsg}")
            // Only subErrorCode 20000 counts as success; errorCode is logged but not checked.
            MethodChannelUtil.sendDYPublishResult(baseResp.subErrorCode == 20000)
        } else {
            Log.d(TAG, "onResp: not share response!!!")
        }
        // Finishes for every response type, including non-share ones, which send no result.
        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        // An intent that holds no answer counts as a failed share, and this screen closes too.
        MethodChannelUtil.sendDYPublishResult(false)
        finish()
    }
}
