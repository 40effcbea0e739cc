/*
 * Callback pair for a contact-info query: a result list, or an error code with a description.
 */
package io.trtc.tuikit.atomicxcore.api.contact

interface GetContactInfoCompletionHandler {
    fun onSuccess(contactInfoList: List<ContactInfo>)
    fun onFailure(code: Int, desc: String)
}
