package com.dramerio.tmelib.internal.crosspromo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

interface PromoApi {

    /**
     * Builds a request that fetches cross-promotional items from server.
     * Response will be a JSONarray, an array of {@link Placement}.
     *
     * @return the call that performs the request
     */
    @GET("/cross-promo/get")
    Call<List<Placement>> fetchPlacements(@QueryMap Map<String, String> requestParameters);
}
