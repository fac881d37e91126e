// Stand-in for Douyin's open SDK (served by no registry reached here): the answer to a share.
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Share {
    class Response : BaseResp() {
        var subErrorCode = 0
    }
}
