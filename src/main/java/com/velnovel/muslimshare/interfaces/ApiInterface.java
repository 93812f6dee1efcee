package com.velnovel.muslimshare.interfaces;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Calls to the background server at Constants.apiUrl. The category JSON is at "backgrounds" and
 * each image at Functions.bgImageUrl("backgrounds", category, name).
 */
public interface ApiInterface {
    @GET("backgrounds")
    Call<ResponseBody> getBackgrounds();

    @GET
    Call<ResponseBody> download(@Url String url);
}
