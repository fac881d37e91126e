/*
 * Lists four share modes: single picture, single video, multi-picture edit and multi-media clip.
 */
package com.talvetro.fb_content_share.api

enum class ShareKSType{
    SinglePicturePublish,
    SingleVideoPublish,
    MultiPictureEdit,
    MultiMediaClip;
}
