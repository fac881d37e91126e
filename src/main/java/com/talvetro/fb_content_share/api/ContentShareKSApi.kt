/*
 * Bridges Flutter method-channel calls to the Kwai open SDK to check whether the app is installed,
 * set up a shared API client and publish media. register must run first, because it builds the
 * client held in sOpenApi; publishContent needs that client, and close clears it after each
 * failure or final result. publishContent turns asset paths into URIs, picks a share type from the
 * count and type codes, and sends the request. The channel result only confirms sending, while the
 * outcome arrives later through MethodChannelUtil.
 */
package com.talvetro.fb_content_share.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.talvetro.fb_content_share.utils.FileUtil
import com.talvetro.fb_content_share.utils.MethodChannelUtil
import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.BaseResp
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.MultiMediaClip
import com.kwai.opensdk.sdk.model.postshare.MultiPictureEdit
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object ContentShareKSApi {

    const val TAG = "ContentShareKSApi"

    const val PACKAGE_NAME_MAIN = "com.smile.gifmaker" // 快手主版
    const val PACKAGE_NAME_LITE = "com.kuaishou.nebula" // 快手极速版

    /**
     * The client is set by register and reset to null by close, so register must be called again
     * after every publish that finishes or fails.
     */
    var sOpenApi: KwaiOpenAPI? = null

    /**
     * Replies true if either package is found. getPackageInfo throws for a missing package, so
     * each lookup has its own try and a missing main app does not skip the lite check.
     */
    fun isInstalled(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        if (activity == null) {
            result.error("douyin", "context null", "")
            return
        }
        val packageManager = activity.applicationContext.packageManager
        var isInstall = false
        try {
            packageManager.getPackageInfo(PACKAGE_NAME_MAIN, 0)
            isInstall = true
        } catch (e: Exception) {
        }
        try {
            packageManager.getPackageInfo(PACKAGE_NAME_LITE, 0)
            isInstall = true
        } catch (e: Exception) {
        }
        result.success(isInstall)
    }

    /**
     * Each call replaces any earlier client and clears listeners on the new one before
     * publishContent adds its own.
     */
    fun register(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        try {
            if (activity == null) {
                result.error("ks", "register", "context null")
                return
            }
            // 初始化
            sOpenApi = KwaiOpenAPI(activity.applicationContext)
            // 配置config
            val openSdkConfig = OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(false)
                .setGoToMargetAppVersionNotSupport(true)
                .setSetNewTaskFlag(true)
                .setSetClearTaskFlag(true)
                .setShowDefaultLoading(false)
                .build()
            sOpenApi?.setOpenSdkConfig(openSdkConfig)
            sOpenApi?.removeKwaiAPIEventListerer()
            result.success(true)
        } catch (e: Exception) {
            Log.d(TAG, "register: $e")
            // Drops the partly built client so publishContent will refuse to run until register
            // succeeds.
            close()
            result.error("ks", "register", "Exception:" + e)
        }
    }

    fun publishContent(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        if (sOpenApi == null || activity == null) {
            result.error("ks", "publishContent", "register failed or context null")
            close()
            return
        }
        // Expects parallel lists "assets" and "assetTypes" plus an optional "coverAsset"; missing
        // entries become empty values.
        var args = call.arguments as HashMap<String, Any?>?
        var _assets: ArrayList<String> = (args?.get("assets") as ArrayList<String>?) ?: ArrayList()
        var _assetTypes: ArrayList<Number> = (args?.get("assetTypes") as ArrayList<Number>?) ?: ArrayList()
        var _coverAsset = (args?.get("coverAsset") as String?) ?: ""

        // Type codes are read by index next to paths, so both lists must be non-empty and the same
        // length.
        if (_assets.size != _assetTypes.size
            || _assets.isEmpty()
            || _assetTypes.isEmpty()
        ) {
            result.error("ks", "publishContent", "arguments error")
            close()
            return
        }
        // cover
        var coverAsset = ""
        if (_coverAsset.isNotEmpty()) {
            coverAsset = shareWithProvider(activity, _coverAsset)
            if (coverAsset.isEmpty()) {
                coverAsset = ""
            }
        }
        // asset
        var allAssets: ArrayList<String> = arrayListOf()
        var allAssetTypes: MutableList<Int> = mutableListOf()
        // Paths and codes are kept as pairs. A path whose URI comes back empty is skipped together
        // with its code, so the filtered lists stay aligned.
        _assets.forEachIndexed { index, element ->
            val asset = shareWithProvider(activity, element)
            val assetType = _assetTypes[index].toInt()
            if (asset.isNotEmpty()) {
                allAssets.add(asset)
                allAssetTypes.add(assetType)
            }
        }
        if (allAssets.isEmpty()) {
            result.error("ks", "publishContent", "媒体资源不能为空")
            close()
            return
        }

        // True only when every kept code is 0; for example, [0,0,0] gives true and [0,1] gives
        // false.
        val isAllPngType = allAssetTypes.toSet().size == 1 && allAssetTypes.first() == 0

        val shareType: ShareKSType
        // One asset with code 0 gives SinglePicturePublish, one with code 1 gives
        // SingleVideoPublish, [0,0,0] gives MultiPictureEdit, and [0,1] or a single code 2 gives
        // MultiMediaClip.
        shareType = if (allAssets.size == 1 && allAssetTypes.first() == 0) {
            ShareKSType.SinglePicturePublish
        } else if (allAssets.size == 1 && allAssetTypes.first() == 1) {
            ShareKSType.SingleVideoPublish
        } else if (isAllPngType) {
            ShareKSType.MultiPictureEdit
        } else {
            ShareKSType.MultiMediaClip
        }

        var req: BaseReq
        if (shareType == ShareKSType.SinglePicturePublish) {
            val _req = SinglePicturePublish.Req()
            configBaseReq(shareType, _req)
            _req.mediaInfo = configMediaInfo(allAssets)
            req = _req
        } else if (shareType == ShareKSType.SingleVideoPublish) {
            val _req = SingleVideoPublish.Req()
            configBaseReq(shareType, _req)
            _req.mediaInfo = configMediaInfo(allAssets)
            // Only the single-video request carries the cover; for the other types the converted
            // cover is not used.
            if (coverAsset.isNotEmpty()) {
                _req.mCover = coverAsset
            }
            req = _req
        } else if (shareType == ShareKSType.MultiPictureEdit) {
            val _req = MultiPictureEdit.Req()
            configBaseReq(shareType, _req)
            _req.mediaInfo = configMediaInfo(allAssets)
            req = _req
            // The installed app is checked for multi-picture edit support before sending; if it is
            // unsupported, the call fails and the client is dropped.
            val isSupport = sOpenApi?.isAppSupportEditMultiPicture(activity.applicationContext, req)
            if (isSupport != true) {
                result.error("ks", "publishContent", "快手版本不支持多图编辑，请更新快手")
                close()
                return
            }
        } else {
            val _req = MultiMediaClip.Req()
            configBaseReq(shareType, _req)
            _req.mediaInfo = configMediaInfo(allAssets)
            req = _req
        }

        sOpenApi?.sendReq(req, activity)

        // The listener is attached after sendReq, and result.success below returns at once, before
        // any response arrives.
        sOpenApi?.addKwaiAPIEventListerer { baseResp: BaseResp ->
            Log.e(TAG, "publishContent errorCode: ${baseResp.errorCode} errorMsg: ${baseResp.errorMsg}")
            // Code 100 reports true and code 1 keeps the listener and client waiting; any other
            // code reports false, and both reporting branches close the client.
            if (baseResp.errorCode == 100) {
                MethodChannelUtil.sendKSPublishResult(true)
                close()
            } else if (baseResp.errorCode == 1) {
                // errorCode 1: no result is sent and the listener stays registered
            } else {
                MethodChannelUtil.sendKSPublishResult(false)
                close()
            }
        }

        result.success(true)
    }

    private fun close() {
        // Does nothing when no client exists; otherwise it detaches the listener before dropping
        // the client.
        val api = sOpenApi ?: return
        api.removeKwaiAPIEventListerer()
        sOpenApi = null
    }

    private fun configBaseReq(shareType: ShareKSType, req: BaseReq) {
        // The !! requires sOpenApi to be set, which publishContent checks first. The transaction
        // is the enum name, for example "SingleVideoPublish".
        req.sessionId = sOpenApi!!.openAPISessionId
        req.transaction = shareType.name
        req.setPlatformArray(arrayOf("kwai_app", "nebula_app"))
    }

    private fun configMediaInfo(assetPaths: ArrayList<String>): PostShareMediaInfo {
        val multiMediaInfo = PostShareMediaInfo()
        multiMediaInfo.mMultiMediaAssets = assetPaths
        multiMediaInfo.mDisableFallback = false
        return multiMediaInfo
    }

    /**
     * Returns the URI string from FileUtil.getFileUri, or an empty string when the context or URI
     * is null. Read permission goes to both package names so whichever app is installed can open
     * the file.
     */
    private fun shareWithProvider(context: Context?, filePath: String): String {
        var result = ""
        if(context != null) {
            val uri = FileUtil.getFileUri(context, filePath)
            context.grantUriPermission(PACKAGE_NAME_MAIN, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.grantUriPermission(PACKAGE_NAME_LITE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if(uri != null) {
                result = uri.toString()
            }
        }
        return result
    }

}
