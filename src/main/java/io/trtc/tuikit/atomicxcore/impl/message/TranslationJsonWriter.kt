/*
 * Writes translations into a JSON object: each language-to-text pair goes under "text_translation"
 * and the chosen language under "text_translation_language", replacing any values already held
 * under those keys.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import org.json.JSONObject

internal class TranslationJsonWriter(
    private val translations: Map<String, String>,
    private val language: String
) : (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        val translationJson = JSONObject()
        translations.forEach { (lang, text) -> translationJson.put(lang, text) }
        jsonObject.put("text_translation", translationJson)
        jsonObject.put("text_translation_language", language)
    }
}
