package io.trtc.tuikit.atomicxcore.impl.push

class PushConfig {
    /** Huawei push cert ID · 0 means unset */
    var huaweiId: Long = 0

    /** Xiaomi push cert ID · 0 means unset */
    var xiaomiId: Long = 0

    /** Xiaomi App ID */
    var xiaomiAppId: String = ""

    /** Xiaomi App Key */
    var xiaomiAppKey: String = ""

    /** OPPO push cert ID · 0 means unset */
    var oppoId: Long = 0

    /** OPPO App Key */
    var oppoAppKey: String = ""

    /** OPPO App Secret */
    var oppoSecret: String = ""

    /** VIVO push cert ID · 0 means unset */
    var vivoId: Long = 0

    /** HONOR push cert ID · 0 means unset */
    var honorId: Long = 0

    /** Meizu push cert ID · 0 means unset */
    var meizuId: Long = 0

    /** Meizu App ID */
    var meizuAppId: String = ""

    /** Meizu App Key */
    var meizuAppKey: String = ""

    /** FCM push cert ID · 0 means unset */
    var fcmId: Long = 0

    /**
     * Only channels with an ID above 0 are listed. App keys and secrets appear only as lengths.
     * With only huaweiId=12 set, the result is "PushConfig(huawei=12)".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("PushConfig(")
        if (huaweiId > 0) sb.append("huawei=$huaweiId, ")
        if (xiaomiId > 0) sb.append("xiaomi=$xiaomiId/appId=$xiaomiAppId/appKeyLen=${xiaomiAppKey.length}, ")
        if (oppoId > 0) sb.append("oppo=$oppoId/appKeyLen=${oppoAppKey.length}/secretLen=${oppoSecret.length}, ")
        if (vivoId > 0) sb.append("vivo=$vivoId, ")
        if (honorId > 0) sb.append("honor=$honorId, ")
        if (meizuId > 0) sb.append("meizu=$meizuId/appId=$meizuAppId/appKeyLen=${meizuAppKey.length}, ")
        if (fcmId > 0) sb.append("fcm=$fcmId, ")
        // This drops the trailing separator. With no channel set, the result is "PushConfig()".
        if (sb.endsWith(", ")) sb.setLength(sb.length - 2)
        sb.append(")")
        return sb.toString()
    }
}
