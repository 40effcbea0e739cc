/*
 * Wraps a binary metadata version, reads one from a stream and checks it against CURRENT, which is
 * 1.0.7.
 */
package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion
import java.io.DataInputStream
import java.io.InputStream

class JvmMetadataVersion : BinaryVersion {
    constructor(vararg numbers: Int) : super(*numbers)

    fun isCompatible(): Boolean {
        return isCompatibleTo(CURRENT)
    }

    companion object {
        val CURRENT: JvmMetadataVersion = JvmMetadataVersion(1, 0, 7)
        val EMPTY: JvmMetadataVersion = JvmMetadataVersion()

        fun read(stream: InputStream): JvmMetadataVersion {
            val data = DataInputStream(stream)
            // The stream holds a count followed by that many ints. A count of 0 or less yields an
            // empty version.
            val numbers = (1..data.readInt()).map { data.readInt() }.toIntArray()
            return JvmMetadataVersion(*numbers)
        }
    }
}
