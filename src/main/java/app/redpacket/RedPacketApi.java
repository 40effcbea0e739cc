/*
 * Retrofit service for red packet and wallet endpoints, resolved against the Retrofit base URL.
 * Each method returns an RxJava Observable of the parsed response body.
 */
package app.redpacket;

import com.sylavio.com.redpacket.RedPacketDetail;
import com.sylavio.com.redpacket.RedPacketReceiveResult;
import com.sylavio.com.redpacket.WalletInfo;
import com.sylavio.com.redpacket.WalletLedgerPage;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RedPacketApi {

    @GET("redpackets/{redpacketNo}")
    Observable<RedPacketDetail> getRedPacketDetail(@Path("redpacketNo") String redpacketNo);

    @POST("redpackets/{redpacketNo}/receive")
    Observable<RedPacketReceiveResult> receiveRedPacket(@Path("redpacketNo") String redpacketNo);

    @GET("wallet")
    Observable<WalletInfo> getWallet();

    @GET("wallet/ledgers")
    Observable<WalletLedgerPage> getWalletLedgers(@Query("page_index") int pageIndex, @Query("page_size") int pageSize);
}
