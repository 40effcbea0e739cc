/*
 * Validates a user-entered server address and converts it to a canonical http or https base URL.
 * Addresses without a scheme get https, and invalid ones raise IllegalArgumentException through
 * require.
 */
package app.connection

import java.net.URI

object ServerAddressNormalizer {

    fun normalize(value: String): String {
        val address = value.trim()
        require(address.isNotEmpty()) { "\u670d\u52a1\u5668\u5730\u5740\u4e3a\u7a7a" }
        val normalized = if (address.contains("://")) address else "https://$address"
        val uri = URI(normalized)
        val scheme = uri.scheme
        val schemeValid = "http".equals(scheme, ignoreCase = true) ||
            "https".equals(scheme, ignoreCase = true)
        require(schemeValid) { "\u670d\u52a1\u5668\u5730\u5740\u534f\u8bae\u65e0\u6548" }
        // URI reports -1 when no port is given, so an address without a port is accepted.
        val portValid = uri.port == -1 || uri.port in 1..65535
        val innerValid = !uri.host.isNullOrBlank() &&
            uri.rawUserInfo == null &&
            uri.rawQuery == null &&
            uri.rawFragment == null &&
            portValid
        require(innerValid) { "\u670d\u52a1\u5668\u5730\u5740\u683c\u5f0f\u65e0\u6548" }
        return normalized.trimEnd('/')
    }
}
