package ru.melvono.mtskassa_instruction;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import ru.melvono.mtskassa_instruction.model.FullResponse;

/**
 * Content server requests, relative to R.string.set_address.
 */
public interface ServerApi {

    @GET("api/{method}")
    Call<FullResponse> getData(@Path("method") String method, @Query("device") String device);

    /**
     * The url is a list item's file path, relative to the server address.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
