// Stand-in for Xiaohongshu's share SDK (served by no registry reached here): its callbacks.
package com.xingin.xhssharesdk.callback

interface XhsShareRegisterCallback {
    fun onSuccess()
    fun onError(errorCode: Int, errorMessage: String, e: Exception?)
}

interface XhsShareCallback {
    fun onSuccess(sessionId: String?)
    fun onError(sessionId: String, errorCode: Int, errorMessage: String, exception: Throwable?)
    fun onError2(sessionId: String, newErrorCode: Int, errorCode: Int, errorMessage: String, exception: Throwable?)
}
