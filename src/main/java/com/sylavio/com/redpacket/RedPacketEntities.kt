package com.sylavio.com.redpacket

/** A red packet as the app server describes it to the current user; amounts in cents. */
class RedPacketDetail {
    var sender_uid: String? = null
    var sender_name: String? = null
    var greeting: String? = null
    var packet_type: String? = null
    var receiver_name: String? = null
    /** active, finished or expired. */
    var status: String? = null
    var my_received: Boolean = false
    var my_receive_amount: Long = 0
    var can_receive: Boolean = false
    var unavailable_reason: String? = null
    var expires_at: String? = null
    var total_count: Int = 0
    var total_amount: Long = 0
    var received_count: Int = 0
    var receiveList: List<RedPacketReceiveRecord> = emptyList()
}

/** One claim of a packet. */
class RedPacketReceiveRecord {
    var uid: String? = null
    var name: String? = null
    var avatar: String? = null
    var received_at: String? = null
    var amount: Long = 0
}

/** What a successful claim got. */
class RedPacketReceiveResult {
    var amount: Long = 0
}

/** The current user's wallet. */
class WalletInfo {
    var balance: Long = 0
}

/** One page of the wallet's ledger, newest first. */
class WalletLedgerPage {
    var total: Int = 0
    var list: List<WalletLedger> = emptyList()
}

class WalletLedger {
    var redpacket_no: String? = null
    var amount: Long = 0
    var created_at: String? = null
}
