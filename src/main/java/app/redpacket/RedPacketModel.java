package app.redpacket;

import com.chat.base.base.WKBaseModel;

import app.network.SimpleResponseCallback;

public class RedPacketModel extends WKBaseModel {

    /**
     * Fetch red packet details from the API server.
     *
     * @param redpacketNo  The red packet identifier.
     * @param callback     Receives the result of the request.
     */
    public void getRedPacketDetail(String redpacketNo, SimpleResponseCallback callback) {
        // Fetches red packet details. The Observable from RedPacketApi is passed to request(),
        // which reports through callback.
        request(WKBaseModel.createService(RedPacketApi.class).getRedPacketDetail(redpacketNo), callback);
    }

    /**
     * Claim a red packet for the current user.
     *
     * @param redpacketNo  The red packet identifier.
     * @param callback     Receives the result of the request.
     */
    public void receiveRedPacket(String redpacketNo, SimpleResponseCallback callback) {
        // A POST; every call sends a new claim request.
        request(WKBaseModel.createService(RedPacketApi.class).receiveRedPacket(redpacketNo), callback);
    }

    /**
     * Fetches the current user's wallet.
     */
    public void getWallet(SimpleResponseCallback callback) {
        request(WKBaseModel.createService(RedPacketApi.class).getWallet(), callback);
    }

    /**
     * Values are sent unchanged as the page_index and page_size query parameters.
     */
    public void getWalletLedgers(int pageIndex, int pageSize, SimpleResponseCallback callback) {
        request(WKBaseModel.createService(RedPacketApi.class).getWalletLedgers(pageIndex, pageSize), callback);
    }
}
