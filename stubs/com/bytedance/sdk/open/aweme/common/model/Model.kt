// Stand-in for Douyin's open SDK (served by no registry reached here): requests and answers.
package com.bytedance.sdk.open.aweme.common.model

open class BaseReq

open class BaseResp {
    var errorCode = 0
    var errorMsg: String? = null
}
