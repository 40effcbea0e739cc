/*
 * Gets a push token for this device by choosing a vendor channel from the detected brand number
 * and calling that vendor's plugin through TUICore, with FCM as the one fallback. requestToken
 * looks up the brand's certificate ID and then calls either callVendorPlugin or fallbackToFcm.
 * fallbackToFcm always re-enters callVendorPlugin with brand 7. Only the context and logger are
 * held, so every request walks this chain afresh. If the FCM call throws, the chain ends in
 * onFailure and does not fall back again, so the fallback here cannot loop.
 */
package io.trtc.tuikit.atomicxcore.impl.push.channel

import android.content.Context
import android.os.Build
import com.tencent.qcloud.tuicore.TUICore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.push.PushConfig
import io.trtc.tuikit.atomicxcore.impl.push.TokenRequestCallback

/**
 * 推送通道管理器
 *
 * 根据设备品牌选择对应的厂商推送通道，通过 TUICore.callService 调用 TIMPush Vendor 插件。
 *
 * 流程：
 * 1. 检测当前设备品牌
 * 2. 用品牌类型匹配对应 certificateId（从 PushConfig 获取）
 * 3. callService(厂商ServiceName, methodName, params, callback)
 * 4. 本品牌没有 certificateId 或调用抛出异常时降级到 FCM
 */
class PushChannelManager(val context: Context) {

    /**
     * Used by all three methods to trace the brand, certificate ID, service name and parameter
     * keys of each attempt.
     */
    val logger: TuikitLogger = LogFactory.createLogger(
        "ChannelManager",
        "file",
        "AtomicXCore-Common",
        "ChannelManager"
    )

    /**
     * Example: a device detected as brand 2 with xiaomiId = 0 goes to fallbackToFcm. With xiaomiId
     * = 42 it goes straight to callVendorPlugin(2, config, 42, callback).
     */
    fun requestToken(config: PushConfig, callback: TokenRequestCallback) {
        // 品牌编号：1 华为，2 小米，3 OPPO，4 VIVO，5 魅族，6 荣耀，7 FCM
        val brand = BrandDetector.detectBrandId()
        // Used only for logging. callVendorPlugin repeats the same table, so a new brand number
        // must be added there as well as in the certificate lookup below.
        val brandName = when (brand) {
            1 -> "HUAWEI"
            2 -> "XIAOMI"
            3 -> "OPPO"
            4 -> "VIVO"
            5 -> "MEIZU"
            6 -> "HONOR"
            7 -> "FCM"
            else -> "UNKNOWN($brand)"
        }

        logger.log(0, "[ChannelManager] requestToken: device manufacturer='${Build.MANUFACTURER}', model='${Build.MODEL}', detected brand=$brand($brandName)")

        // 根据品牌取对应 certificateId
        val certId = when (brand) {
            // Any number outside 1 to 7 maps to 0L, so an unrecognised brand such as 9 takes the
            // FCM fallback below and never reaches callVendorPlugin.
            1 -> config.huaweiId
            2 -> config.xiaomiId
            3 -> config.oppoId
            4 -> config.vivoId
            5 -> config.meizuId
            6 -> config.honorId
            7 -> config.fcmId
            else -> 0L
        }

        logger.log(0, "[ChannelManager] requestToken: certificateId for $brandName = $certId")

        // Negative IDs also count as absent. On a brand 7 device with no FCM ID, fallbackToFcm
        // repeats this check and reports failure.
        if (certId <= 0) {
            logger.log(1, "[ChannelManager] requestToken: no certificateId for $brandName, fallback to FCM")
            // 本品牌没证书 → 降级 FCM
            fallbackToFcm(config, callback)
            return
        }

        callVendorPlugin(brand, config, certId, callback)
    }

    /**
     * 降级到 FCM
     *
     * 无论国内品牌失败了哪个，都直接走 FCM；没有 FCM certificateId 时回调失败。
     */
    fun fallbackToFcm(config: PushConfig, callback: TokenRequestCallback) {
        val fcmCertId = config.fcmId
        logger.log(0, "[ChannelManager] tryFcm: fcmCertificateId=$fcmCertId")
        // FCM is the last channel, so a non-positive FCM ID goes straight to onFailure with code
        // -1.
        if (fcmCertId <= 0) {
            logger.log(2, "[ChannelManager] tryFcm: no fcmCertificateId, all channels exhausted")
            callback.onFailure(-1, "No valid certificateId for any channel (including FCM)")
            return
        }
        // callVendorPlugin knows brand 7, so this call cannot hit its unknown-brand branch and
        // come back here.
        callVendorPlugin(7, config, fcmCertId, callback)
    }

    /**
     * 通过 TUICore.callService 调用对应厂商的 TIMPush Vendor
     *
     * @param brand 品牌编号
     * @param config PushConfig 含各品牌 certificateId 及厂商参数
     * @param certificateId 该品牌的 IM 后台证书 ID
     * @param callback token 获取回调
     */
    fun callVendorPlugin(
        brand: Int,
        config: PushConfig,
        certificateId: Long,
        callback: TokenRequestCallback
    ) {
        // The same mapping as in requestToken. The name feeds the logs and VendorCallback.
        val brandName = when (brand) {
            1 -> "HUAWEI"
            2 -> "XIAOMI"
            3 -> "OPPO"
            4 -> "VIVO"
            5 -> "MEIZU"
            6 -> "HONOR"
            7 -> "FCM"
            else -> "UNKNOWN($brand)"
        }

        // 根据品牌选择 TIMPush Vendor 的 ServiceName
        val serviceName: String?
        val methodName: String?

        when (brand) {
            1 -> {
                serviceName = "TIMHuaWeiPushPlugin"
                methodName = "registerTIMHuaWeiPush"
            }
            2 -> {
                serviceName = "TIMXiaoMiPushPlugin"
                methodName = "registerTIMXiaoMiPush"
            }
            4 -> {
                serviceName = "TIMVIVOPushPlugin"
                methodName = "registerTIMVIVOPush"
            }
            3 -> {
                serviceName = "TIMOPPOPushPlugin"
                methodName = "registerTIMOPPOPush"
            }
            5 -> {
                serviceName = "TIMMeiZuPushPlugin"
                methodName = "registerTIMMeiZuPush"
            }
            6 -> {
                serviceName = "TIMHonorPushPlugin"
                methodName = "registerTIMHonorPush"
            }
            7 -> {
                serviceName = "TIMFCMPushPlugin"
                methodName = "registerTIMFCMPush"
            }
            else -> {
                // Reached only when this method is called directly with a brand outside 1 to 7,
                // because requestToken never passes one.
                logger.log(0, "[ChannelManager] callVendorPlugin: unknown brand=$brand, fallback to FCM")
                fallbackToFcm(config, callback)
                return
            }
        }

        logger.log(0, "[ChannelManager] callVendorPlugin: brand=$brandName, service=$serviceName, method=$methodName, certificateId=$certificateId")

        // Brands 1, 4 and 6 send only the context. Brands 2, 3, 5 and 7 get extra keys below, and
        // those key strings go to the plugin exactly as written.
        val params = HashMap<String, Any>()
        // context 是所有 vendor 共用的参数
        params["context"] = context
        when (brand) {
            2 -> {
                params["xiaoMiAppId"] = config.xiaomiAppId
                params["xiaomiAppKey"] = config.xiaomiAppKey
                // Only the lengths of keys and secrets are logged, so their values never reach the
                // log. The Xiaomi and Meizu app IDs are logged in full.
                logger.log(0, "[ChannelManager] xiaomi params: appId=${config.xiaomiAppId}, appKeyLen=${config.xiaomiAppKey.length}")
            }
            3 -> {
                params["OPPOAppKey"] = config.oppoAppKey
                params["OPPOAppSecret"] = config.oppoSecret
                logger.log(0, "[ChannelManager] oppo params: appKeyLen=${config.oppoAppKey.length}, appSecretLen=${config.oppoSecret.length}")
            }
            5 -> {
                params["meiZuAppId"] = config.meizuAppId
                params["meiZuAppKey"] = config.meizuAppKey
                logger.log(0, "[ChannelManager] meizu params: appId=${config.meizuAppId}, appKeyLen=${config.meizuAppKey.length}")
            }
            7 -> {
                // These FCM options are fixed here and are not read from PushConfig.
                params["enableFCMPrivateRing"] = false
                params["fcmChannelId"] = ""
                params["fcmChannelSoundName"] = ""

                logger.log(0, "[ChannelManager] fcm params: enableRing=false, channelId='', soundName=''")
            }
            else -> {}
        }

        // Nothing in this method calls the caller's callback on success, so the outcome of
        // callService can only come back through this wrapper.
        val vendorCallback = VendorCallback(this, brandName, callback, certificateId, brand, config)
        try {
            logger.log(0, "[ChannelManager] -> TUICore.callService($serviceName, $methodName, paramKeys=${params.keys})")
            // TUICore 异步回调厂商 SDK 的 register 结果
            TUICore.callService(serviceName, methodName, params, vendorCallback)
            // This logs as soon as callService returns, which does not mean registration has
            // finished.
            logger.log(0, "[ChannelManager] TUICore.callService invoked, waiting async callback...")
        } catch (e: NoClassDefFoundError) {
            // TIMPush Vendor 模块未集成或类加载失败
            logger.log(2, "[ChannelManager] TUICore not available at runtime (no TIMPush vendor module?), error=${e.message}")
            // This catch sits before the Throwable catch, so a missing plugin class fails at once
            // with no FCM attempt, even for non-FCM brands.
            callback.onFailure(-1, "TUICore not available: ${e.message}")
        } catch (e: Throwable) {
            // 捕获其余所有异常，防止 App 崩溃
            logger.log(2, "[ChannelManager] callService threw, brand=$brandName, error=${e.javaClass.simpleName}: ${e.message}")
            // Example: a Xiaomi call that throws leads to fallbackToFcm. If the FCM ID is positive
            // and that call throws too, the caller gets onFailure(-1, ...).
            if (brand != 7) {
                // 国内品牌集成或调用失败 → 降级 FCM
                fallbackToFcm(config, callback)
            } else {
                // FCM 也失败了，所有通道耗尽
                callback.onFailure(-1, "callService failed: ${e.message}")
            }
        }
    }
}
