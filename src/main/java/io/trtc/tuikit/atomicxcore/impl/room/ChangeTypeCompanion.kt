package io.trtc.tuikit.atomicxcore.impl.room

/** The static companion instance of ChangeType. */
class ChangeTypeCompanion
