package app.network;

import com.chat.base.net.entity.UploadFileUrl;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Asks the app server where a file may be uploaded; the full request URL is given per call. */
public interface FileUploadApi {
    @GET
    Observable<UploadFileUrl> getUploadUrl(@Url String url);
}
