// Stand-in for Xiaohongshu's share SDK (served by no registry reached here). The settings are taken and not
// used: the stand-in logs nothing, keeps no cache and hands the notes' paths and URLs on as they are.
package com.xingin.xhssharesdk.model.config

class XhsShareGlobalConfig {
    fun setEnableLog(enable: Boolean) = this
    fun setClearCacheWhenShareComplete(clear: Boolean) = this
    fun setFileProviderAuthority(authority: String) = this
}
