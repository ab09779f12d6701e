/*
 * Declares the Retrofit HTTP endpoints for forecasts, snow reports, report comments,
 * favourite-area removal and user profile details. Every method returns void and delivers its
 * parsed response asynchronously through the trailing Callback. Path parameters fill the matching
 * {name} segment of the URL template, Query and QueryMap parameters go into the query string, and
 * Part parameters are sent as separate multipart form fields.
 */
package com.zalvarex.android.Salomon.rest.services;

import com.zalvarex.android.Salomon.rest.dto.DestinationForecastData;
import com.zalvarex.android.Salomon.rest.dto.ForecastData;
import com.zalvarex.android.Salomon.rest.dto.ForecastDaysData;
import com.zalvarex.android.Salomon.rest.dto.ForecastPeriodsData;
import com.zalvarex.android.Salomon.rest.dto.ReportData;
import com.zalvarex.android.Salomon.rest.dto.ReportsData;
import com.zalvarex.android.Salomon.rest.dto.ResponseData;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface PowderService {

    /**
     * mainRegionId fills the {mainRegionId} segment, so region 5 requests /mainregions/5/snowmaps.
     */
    @GET("/mainregions/{mainRegionId}/snowmaps")
    void getMainRegionForecastPeriods(@Path("mainRegionId") int mainRegionId, Callback<ForecastPeriodsData> callback);

    @GET("/forecast/location/{destinationId}")
    void getWeatherLocationForecast(@Path("destinationId") long destinationId, Callback<ForecastDaysData> callback);

    /**
     * The region goes in the path and period in the query string, so getForecast(3, 1, cb)
     * requests /forecast/3?period=1.
     */
    @GET("/forecast/{mainRegionId}")
    void getForecast(@Path("mainRegionId") int mainRegionId, @Query("period") int period, Callback<ForecastData> callback);

    @GET("/forecast/{mainRegionId}/destination/{destinationId}")
    void getDestinationForecast(@Path("mainRegionId") int mainRegionId, @Path("destinationId") long destinationId, Callback<DestinationForecastData> callback);

    /**
     * Each map entry becomes one query parameter, so the caller's keys decide which filters the
     * request carries.
     */
    @GET("/reports")
    void getReports(@QueryMap Map<String, String> postParams, Callback<ReportsData> callback);

    @GET("/reports/comments")
    void getReportComments(@Query("reportId") int reportId, Callback<ReportData> callback);

    /**
     * Multipart with Part puts each argument in its own form part of the POST body rather than in
     * the URL.
     */
    @Multipart
    @POST("/reports/comments")
    void addReportComment(@Part("reportId") int reportId, @Part("userId") String userId, @Part("comment") String comment, Callback<ResponseData> callback);

    /**
     * Both identifiers travel in the query string, as /areas?areaId=..&areaType=...
     */
    @DELETE("/areas")
    void deleteFavoriteArea(@Query("areaId") int areaId, @Query("areaType") int areaType, Callback<ResponseData> callback);

    /**
     * userId is placed in the path, while the four profile fields are sent as multipart parts.
     */
    @Multipart
    @POST("/users/{userId}")
    void addUserFacebookDetails(@Path("userId") String userId,
                                @Part("facebookId") String facebookId,
                                @Part("name") String name,
                                @Part("email") String email,
                                @Part("authToken") String authToken,
                                Callback<ResponseData> callback);

}
