/*
 * Adds the transcribed text under "voice_to_text" to a given JSONObject, replacing any existing
 * value.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import org.json.JSONObject

internal class VoiceToTextPutter(private val voiceToText: String) : Function1<JSONObject, Unit> {
    override fun invoke(jsonObject: JSONObject) {
        jsonObject.put("voice_to_text", voiceToText)
    }
}
