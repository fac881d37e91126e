// Stand-in for Douyin's open SDK (served by no registry reached here): see DouYinOpenApi.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

object DouYinOpenApiFactory {
    fun create(activity: Activity) = DouYinOpenApi(activity)
}
