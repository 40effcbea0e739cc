package io.trtc.tuikit.atomicxcore.api.message

/*
 * Merged forward extended message info.
 */
data class MergedForwardInfo(
    var title: String = "",
    var abstractList: List<String>? = null,
    var compatibleText: String = ""
) {}
