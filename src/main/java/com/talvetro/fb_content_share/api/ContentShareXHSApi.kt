/*
 * Bridges Flutter method calls to the XhsShareSdk: registration, an install check and publishing a
 * note. Each entry point takes the calling Activity, the MethodCall and its Result, and rejects a
 * null Activity with an "xhs" error. register hands the SDK the app key and the FileProvider
 * authority, so it has to succeed before publishContent can work. publishContent answers the
 * Flutter call as soon as the note is handed to the SDK. The real outcome arrives later through a
 * share callback, which forwards a boolean via MethodChannelUtil and then unregisters itself.
 */
package com.talvetro.fb_content_share.api

import android.app.Activity
import android.util.Log
import com.talvetro.fb_content_share.utils.FileUtil
import com.talvetro.fb_content_share.utils.MethodChannelUtil
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.other.VersionCheckResult
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Holds no state of its own; the only shared state is the SDK's global share callback, which
 * register clears and publishContent replaces.
 */
object ContentShareXHSApi {
    const val TAG = "XHSShareApi"
    fun register(context: Activity?, methodCall: MethodCall, result: MethodChannel.Result) {
        // Drops any share callback left by an earlier publish so it cannot report into a fresh
        // registration.
        XhsShareSdk.setShareCallback(null)
        try {
            // The arguments are expected as a map with a String "appKey". A missing key, a
            // non-String value and a null Activity all give the same error, and a failed cast
            // lands in the catch below.
            val args = methodCall.arguments as HashMap<String, Any?>?
            val appKey = args?.get("appKey") ?: return result.error(
                "xhs",
                "registerXHS",
                "arguments error or context null",
            )
            if (appKey !is String) return result.error(
                "xhs",
                "registerXHS",
                "arguments error or context null",
            )
            if (context == null) return result.error(
                "xhs",
                "registerXHS",
                "arguments error or context null",
            )
            // The Result is answered later from this callback, not here: onSuccess replies true
            // and onError replies with the SDK's message. Logging is off, and the SDK clears its
            // cache once a share completes.
            XhsShareSdk.registerApp(context, appKey, XhsShareGlobalConfig()
                .setEnableLog(false)
                .setClearCacheWhenShareComplete(true)
                .setFileProviderAuthority(FileUtil.getAuthorityString(context)), object :
                XhsShareRegisterCallback {
                override fun onSuccess() {
                    Log.i(TAG, "onSuccess: 注册成功！")
                    result.success(true)
                }

                override fun onError(errorCode: Int, errorMessage: String, e: Exception?) {
                    Log.i(
                        TAG,
                        "onError: 注册失败！errorCode: $errorCode errorMessage: $errorMessage exception: $e"
                    )
                    result.error("xhs", "registerXHS", "onError:$errorMessage")
                }
            })
        } catch (e: Exception) {
            Log.d(TAG, "initDouYin: $e")
            result.error("xhs", "registerXHS", "Exception:$e")
        }
    }

    /**
     * Answers at once with the SDK's installed check; the call's arguments are not read.
     */
    fun isInstalled(context: Activity?, methodCall: MethodCall, result: MethodChannel.Result) {
        if (context == null) {
            result.error("xhs", "isXHSInstalled", "context null")
            return
        }
        return result.success(XhsShareSdkTools.isXhsInstalled(context))
    }

    fun publishContent(
        context: Activity?,
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        if (context == null) {
            result.error("xhs", "publishContentToXHS", "context null")
            return
        }
        // The version check runs before any argument is read, so a missing or too-old app is
        // reported even when the arguments are invalid.
        val xhsCheckInfo: VersionCheckResult = XhsShareSdkTools.isSupportShareNote(context)!!

        // Any nonzero code ends the call. Codes 1 and 2 carry their own messages, and any other
        // code gives an empty message.
        if (xhsCheckInfo.checkResultCode != 0) {
            result.error(
                "xhs",
                "publishContentToXHS",
                when (xhsCheckInfo.checkResultCode) {
                    0 -> "支持分享"
                    1 -> "小红书未安装"
                    2 -> "小红书版本号不满足要求"
                    else -> ""
                }
            )
            return
        }

        val args = methodCall.arguments as HashMap<String, Any?>?

        val mediaType = (args?.get("mediaType") as Int?) ?: -1

        val imageAssets = (args?.get("imageAssets") as ArrayList<String>?) ?: arrayListOf()
        val imageUrls = (args?.get("imageUrls") as ArrayList<String>?) ?: arrayListOf()
        val videoAsset = (args?.get("videoAsset") as String?) ?: ""
        val videoUrl = (args?.get("videoUrl") as String?) ?: ""
        val videoCoverAsset = (args?.get("videoCoverAsset") as String?) ?: ""
        val videoCoverUrl = (args?.get("videoCoverUrl") as String?) ?: ""
        val title = (args?.get("title") as String?) ?: ""
        val desc = (args?.get("desc") as String?) ?: ""

        // Local image paths come first, then URLs, each in the order given. For example,
        // imageAssets ["a"] and imageUrls ["", "b"] give ["a", "", "b"], where the empty entry is
        // skipped below, leaving at most two beans.
        val assets = imageAssets + imageUrls

        val xhsImages = ArrayList<XhsImageResourceBean>()
        // An entry whose bean cannot be built is logged and dropped, so the note can hold fewer
        // images than were sent.
        assets.forEach {
            if (it.isNotEmpty()) {
                try {
                    xhsImages.add(XhsImageResourceBean.fromUrl(it))
                } catch(e: Exception){
                    Log.d(TAG, "publishContentToXHS: $e")
                }
            }
        }

        // The local asset takes precedence over the URL
        var xhsVideo: XhsVideoResourceBean? = null
        if (videoAsset.isNotEmpty()) {
            try{
                xhsVideo = XhsVideoResourceBean.fromUrl(videoAsset)
            } catch(e: Exception){
                Log.d(TAG, "publishContentToXHS: $e")
            }
        }
        // The URL bean is built even when the asset succeeded. If both fail, xhsVideo stays null
        // and a video note is rejected below.
        if (videoUrl.isNotEmpty()) {
            try{
                val urlVideo = XhsVideoResourceBean.fromUrl(videoUrl)
                if (xhsVideo == null) xhsVideo = urlVideo
            } catch(e: Exception){
                Log.d(TAG, "publishContentToXHS: $e")
            }
        }
        // The cover follows the same asset-before-URL choice, but it may stay null, because only
        // the video itself is required.
        var xhsVideoCover: XhsImageResourceBean? = null
        if (videoCoverAsset.isNotEmpty()) {
            try{
                xhsVideoCover = XhsImageResourceBean.fromUrl(videoCoverAsset)
            } catch(e: Exception){
                Log.d(TAG, "publishContentToXHS: $e")
            }
        }
        if (videoCoverUrl.isNotEmpty()) {
            try{
                val urlVideoCover = XhsImageResourceBean.fromUrl(videoCoverUrl)
                if (xhsVideoCover == null) xhsVideoCover = urlVideoCover
            } catch(e: Exception){
                Log.d(TAG, "publishContentToXHS: $e")
            }
        }

        // Both infos are built whatever the type, but only the one matching mediaType is set on
        // the note.
        val imageInfo = XhsImageInfo(xhsImages)
        val videoInfo = if (xhsVideo != null) XhsVideoInfo(xhsVideo, xhsVideoCover) else null
        val note = XhsNote()
        when (mediaType) {
            0 -> {
                // An image note needs at least one bean that survived the loop above.
                if(xhsImages.isEmpty()) return result.error("xhs", "publishContentToXHS", "图文笔记中图片资源为空")
                note.title = title
                note.content = desc
                note.imageInfo = imageInfo
            }
            1 -> {
                if(videoInfo ==null) return result.error("xhs", "publishContentToXHS", "视频笔记中视频资源为空")
                note.title = title
                note.content = desc
                note.videoInfo = videoInfo
            }
            else -> {
                return result.error("xhs", "publishContentToXHS", "不支持的笔记类型")
            }
        }

        XhsShareSdk.shareNote(context, note)

        // 发布内容分享回调
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            override fun onSuccess(sessionId: String?) {
                Log.i("xhs", "onSuccess: 分享成功！！！")
                MethodChannelUtil.sendXHSPublishResult(true)
                XhsShareSdk.setShareCallback(null)
            }

            override fun onError(
                sessionId: String,
                errorCode: Int,
                errorMessage: String,
                exception: Throwable?
            ) {
                Log.e("xhs", "onError: 分享失败!! $sessionId $errorCode $errorMessage $exception")
                MethodChannelUtil.sendXHSPublishResult(false)
                XhsShareSdk.setShareCallback(null)
            }

            override fun onError2(
                sessionId: String,
                newErrorCode: Int,
                errorCode: Int,
                errorMessage: String,
                exception: Throwable?
            ) {
                Log.e("xhs", "onError: 分享失败!! $sessionId $newErrorCode $errorCode $errorMessage $exception")
                MethodChannelUtil.sendXHSPublishResult(false)
                XhsShareSdk.setShareCallback(null)
            }
        })
        // True here only means the note was passed to the SDK, not that publishing succeeded.
        result.success(true)
    }
}
