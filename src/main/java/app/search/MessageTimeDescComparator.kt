/*
 * Orders messages newest first by comparing their timestamps in reverse order.
 */
package app.search

import com.xinbida.wukongim.entity.WKMsg

class MessageTimeDescComparator : Comparator<WKMsg> {
    override fun compare(left: WKMsg, right: WKMsg): Int {
        return right.timestamp.compareTo(left.timestamp)
    }
}
