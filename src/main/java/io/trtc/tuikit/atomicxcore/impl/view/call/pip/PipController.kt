package io.trtc.tuikit.atomicxcore.impl.view.call.pip

/** The picture-in-picture view, which controls its own refreshes. */
internal typealias PipController = CallPipView
