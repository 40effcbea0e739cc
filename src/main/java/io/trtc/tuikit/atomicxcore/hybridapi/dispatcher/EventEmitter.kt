package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

/** Sends one event to the hybrid host: the listener key JSON and the params JSON. */
typealias EventEmitter = (String, String) -> Unit
