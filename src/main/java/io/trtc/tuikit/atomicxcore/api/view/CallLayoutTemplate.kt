/*
 * Layout templates, each with an integer code that parse maps back to its constant.
 */
package io.trtc.tuikit.atomicxcore.api.view

/**
 * Built-in layout styles of call view
 */
enum class CallLayoutTemplate(val value: Int) {
    Float(0),

    Grid(1),

    Pip(2);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): CallLayoutTemplate {
            // An unknown code falls back to Grid, so parse(5) returns Grid.
            return valueMap[value] ?: Grid
        }
    }
}
