/*
 * Forwards hybrid bridge requests to the shared LiveListStore. Each method reads the request's
 * loosely typed params map and coerces values into typed arguments, falling back to defaults when
 * a value is missing or malformed. It then calls the matching store operation and hands the
 * callback a JSON string built by HybridResponse, tagged with request.api. Store results such as
 * LiveInfo, statistics or metadata maps are serialized with the shared Gson instance before being
 * returned.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson

/**
 * Holds no request state of its own; all live-list state sits behind LiveListStore.shared(), so
 * every method here acts on the same store instance.
 */
class LiveListAPI(private val context: Context) {

    fun fetchLiveList(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        params?.get("liveID")
        val cursor = params?.get("cursor") as? String
        // Any Number is accepted and truncated by toInt, so 10.0 becomes 10. A missing or
        // non-numeric count gives 20. A cursor that is absent or not a String is passed as null.
        val count = (params?.get("count") as? Number)?.toInt() ?: 20
        
        // Success carries no payload here; only the success or failure of the fetch is reported
        // back.
        LiveListStore.shared().fetchLiveList(cursor, count, object : io.trtc.tuikit.atomicxcore.api.CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun createLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The liveInfo map is turned into a LiveInfo by serializing it to JSON and deserializing
        // it as LiveInfo, so the map keys must match LiveInfo's Gson field names.
        val liveInfoMap = params?.get("liveInfo") as? Map<*, *>
        val liveInfo = liveInfoMap?.let {
            val json = getSharedGson().toJson(it)
            try {
                getSharedGson().fromJson(json, LiveInfo::class.java)
            } catch (e: Exception) {
                // A parse failure, like an absent or non-map liveInfo, falls through to the
                // default below.
                null
            }
        } ?: LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        
        // The LiveInfo returned by the store, not the one sent, becomes the response payload.
        LiveListStore.shared().createLive(liveInfo, object : io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                val json = getSharedGson().toJson(liveInfo)
                callback.invoke(HybridResponse.success(request.api, json))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun endLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        params?.get("liveID")
        
        // The store call takes only the handler; nothing from params is passed to it.
        LiveListStore.shared().endLive(object : io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler {
            override fun onSuccess(statisticsData: com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveStatisticsData) {
                // The statistics object is serialized whole with Gson, so the payload's field
                // names follow that class's fields.
                val json = getSharedGson().toJson(statisticsData)
                callback.invoke(HybridResponse.success(request.api, json))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun joinLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // A missing or non-String liveID is sent to the store as an empty string rather than
        // rejected.
        val liveID = params?.get("liveID") as? String ?: ""
        
        LiveListStore.shared().joinLive(liveID, object : io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                val json = getSharedGson().toJson(liveInfo)
                callback.invoke(HybridResponse.success(request.api, json))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun leaveLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        params?.get("liveID")
        
        // Like endLive, the store call takes no argument from the request.
        LiveListStore.shared().leaveLive(object : io.trtc.tuikit.atomicxcore.api.CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun updateLiveInfo(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        params?.get("liveID")
        val liveInfoMap = params?.get("liveInfo") as? Map<*, *>
        // Built the same way as in createLive, including the VideoDynamicGrid9Seats fallback when
        // liveInfo is absent or fails to parse.
        val liveInfo = liveInfoMap?.let {
            val json = getSharedGson().toJson(it)
            try {
                getSharedGson().fromJson(json, LiveInfo::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        
        // Flags may be given as enum names or ordinals. For example, ["NAME-ok", 1.0, 99, true]
        // keeps the valid name, maps 1.0 to values()[1], and drops 99 as out of range, true as an
        // unsupported type, and any name valueOf rejects. A non-list value yields an empty list.
        val modifyFlagList = (params?.get("modifyFlagList") as? List<*>)?.mapNotNull { 
            when (it) {
                is String -> try { 
                    io.trtc.tuikit.atomicxcore.api.live.LiveInfo.ModifyFlag.valueOf(it) 
                } catch (e: IllegalArgumentException) { 
                    null 
                }
                is Number -> try { 
                    io.trtc.tuikit.atomicxcore.api.live.LiveInfo.ModifyFlag.values().getOrNull(it.toInt()) 
                } catch (e: Exception) { 
                    null 
                }
                else -> null
            }
        } ?: emptyList()
        
        LiveListStore.shared().updateLiveInfo(liveInfo, modifyFlagList, object : io.trtc.tuikit.atomicxcore.api.CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun queryMetaData(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        params?.get("liveID")
        
        // 实现兼容性：支持字符串和数组两种输入格式
        val keys = when (val keysValue = params?.get("keys")) {
            is List<*> -> keysValue.mapNotNull { it as? String }
            is String -> {
                try {
                    // 尝试解析为 JSON 字符串数组
                    (getSharedGson().fromJson(keysValue, List::class.java) as? List<*>)?.mapNotNull { it as? String }
                } catch (e: Exception) {
                    null
                } ?: emptyList()
            }
            else -> emptyList()
        }
        
        LiveListStore.shared().queryMetaData(keys, object : io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler {
            // The store's key/value map is returned as a JSON object.
            override fun onSuccess(metaData: HashMap<String, String>) {
                val json = getSharedGson().toJson(metaData)
                callback.invoke(HybridResponse.success(request.api, json))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * 更新直播元数据
     * 支持字符串和对象两种数据格式的兼容输入
     * 
     * @param request 请求参数，包含 liveID 和 metaData
     * @param callback 结果回调
     */
    fun updateLiveMetaData(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        params?.get("liveID")
        
        // 实现兼容性：支持字符串和对象两种输入格式
        val metaDataMap = when (val metaDataValue = params?.get("metaData")) {
            is Map<*, *> -> {
                // 对象格式，转换为 HashMap<String, String>
                val map = hashMapOf<String, String>()
                metaDataValue.forEach { (key, value) ->
                    if (key is String && value is String) {
                        map[key] = value
                    }
                }
                map
            }
            is String -> {
                try {
                    // 尝试解析为 JSON 字符串
                    val map = hashMapOf<String, String>()
                    (getSharedGson().fromJson(metaDataValue, HashMap::class.java) as? Map<*, *>)?.forEach { (key, value) ->
                        if (key is String && value is String) {
                            map[key] = value
                        }
                    }
                    map
                } catch (e: Exception) {
                    // Malformed JSON sends an empty map to the store rather than failing the
                    // request.
                    hashMapOf()
                }
            }
            else -> hashMapOf()
        }
        
        LiveListStore.shared().updateLiveMetaData(metaDataMap, object : io.trtc.tuikit.atomicxcore.api.CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * Runs synchronously and reports success as soon as reset returns. There is no failure path,
     * and params are not read.
     */
    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        LiveListStore.shared().reset()
        callback.invoke(HybridResponse.success(request.api))
    }
}
