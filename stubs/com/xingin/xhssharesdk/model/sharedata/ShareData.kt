// Stand-in for Xiaohongshu's share SDK (served by no registry reached here): a note and its media.
package com.xingin.xhssharesdk.model.sharedata

import java.io.File

/** An http(s) URL or the path of an existing file; anything else throws. */
private fun checkedUrl(url: String): String {
    require(url.startsWith("http://") || url.startsWith("https://") || File(url).isFile) { "not a URL or a file: $url" }
    return url
}

class XhsImageResourceBean private constructor(val url: String) {
    companion object {
        fun fromUrl(url: String) = XhsImageResourceBean(checkedUrl(url))
    }
}

class XhsVideoResourceBean private constructor(val url: String) {
    companion object {
        fun fromUrl(url: String) = XhsVideoResourceBean(checkedUrl(url))
    }
}

class XhsImageInfo(val images: List<XhsImageResourceBean>)

class XhsVideoInfo(val video: XhsVideoResourceBean, val cover: XhsImageResourceBean?)

class XhsNote {
    var title: String? = null
    var content: String? = null
    var imageInfo: XhsImageInfo? = null
    var videoInfo: XhsVideoInfo? = null
}
