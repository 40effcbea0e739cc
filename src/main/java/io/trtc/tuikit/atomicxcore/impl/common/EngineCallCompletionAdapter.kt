package io.trtc.tuikit.atomicxcore.impl.common

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Response of an engine JSON call to a CompletionHandler: code 0 is success.
 */
open class EngineCallCompletionAdapter(handler: CompletionHandler?) : CompletionHandlerAdapter2(handler)
