// Stand-in for Kuaishou's open SDK (served by no registry reached here): requests, answers and settings.
package com.kwai.opensdk.sdk.model.base

abstract class BaseReq {
    var sessionId: String? = null
    var transaction: String? = null
    var platforms: Array<String> = emptyArray()

    /** The apps that may take the request, in order: "kwai_app", "nebula_app". */
    fun setPlatformArray(platforms: Array<String>) {
        this.platforms = platforms
    }
}

class BaseResp(val errorCode: Int, val errorMsg: String?)

class OpenSdkConfig(val newTaskFlag: Boolean, val clearTaskFlag: Boolean) {
    /** The market and loading settings are taken and not used: the stand-in shows neither. */
    class Builder {
        private var newTaskFlag = false
        private var clearTaskFlag = false

        fun setGoToMargetAppNotInstall(goToMarket: Boolean) = this
        fun setGoToMargetAppVersionNotSupport(goToMarket: Boolean) = this
        fun setSetNewTaskFlag(flag: Boolean) = apply { newTaskFlag = flag }
        fun setSetClearTaskFlag(flag: Boolean) = apply { clearTaskFlag = flag }
        fun setShowDefaultLoading(show: Boolean) = this
        fun build() = OpenSdkConfig(newTaskFlag, clearTaskFlag)
    }
}
