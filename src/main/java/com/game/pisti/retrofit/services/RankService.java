/*
 * Declares one Retrofit GET request that fetches the rank list for a single user, with that user's
 * ID placed in the URL path.
 */
package com.game.pisti.retrofit.services;

import com.game.pisti.retrofit.responses.GetUsersRankListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RankService {
    @GET("getUserRank/{user}")
    Call<GetUsersRankListResponse> getUsersRankList(@Path("user") String userID);
}
