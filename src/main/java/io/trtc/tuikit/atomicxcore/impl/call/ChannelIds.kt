package io.trtc.tuikit.atomicxcore.impl.call

/**
 * Offline-push channel ids set through callExperimentalAPI("setOfflinePushChannelIDs").
 */
internal class ChannelIds {
    var xiaomiChannelId: String = ""
    var oppoChannelId: String = ""
    var fcmChannelId: String = ""
}
