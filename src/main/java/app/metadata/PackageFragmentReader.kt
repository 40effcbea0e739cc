/*
 * Reads a package fragment from a stream that starts with its metadata version. The protobuf body
 * is parsed only when that version is compatible, and use closes the stream.
 */
package app.metadata

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.jvm.JvmProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

abstract class PackageFragmentReader {
    companion object {
        fun readPackageFragment(stream: InputStream): Pair<ProtoBuf.PackageFragment?, JvmMetadataVersion> =
            stream.use {
                val version = JvmMetadataVersion.read(stream)
                // An incompatible version gives a null proto, but the version is still returned to
                // the caller.
                val proto = if (version.isCompatible()) {
                    val registry = ExtensionRegistryLite.newInstance()
                    JvmProtoBuf.registerAllExtensions(registry)
                    ProtoBuf.PackageFragment.parseFrom(stream, registry)
                } else null

                proto to version
            }
    }
}
