// Stand-in for Kuaishou's open SDK (served by no registry reached here): the share requests.
package com.kwai.opensdk.sdk.model.postshare

import com.kwai.opensdk.sdk.model.base.BaseReq

class PostShareMediaInfo {
    var mMultiMediaAssets: ArrayList<String>? = null
    var mDisableFallback = false
}

abstract class PostShareReq : BaseReq() {
    var mediaInfo: PostShareMediaInfo? = null
}

class SinglePicturePublish {
    class Req : PostShareReq()
}

class SingleVideoPublish {
    class Req : PostShareReq() {
        var mCover: String? = null
    }
}

class MultiPictureEdit {
    class Req : PostShareReq()
}

class MultiMediaClip {
    class Req : PostShareReq()
}
