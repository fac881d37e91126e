// Stand-in for Xiaohongshu's share SDK (served by no registry reached here): see XhsShareSdkTools.isSupportShareNote.
package com.xingin.xhssharesdk.model.other

class VersionCheckResult(val checkResultCode: Int)
