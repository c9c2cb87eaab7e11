/*
 * Retrofit service for the five server calls; each method returns a Call that contacts the server
 * only once executed or enqueued. Paths carry no leading slash, so they resolve under the base
 * URL's own path.
 */
package com.mivelin.pixatoon.api

import com.mivelin.pixatoon.cartoon.model.GroupRequest
import com.mivelin.pixatoon.cartoon.model.GroupResponce
import com.mivelin.pixatoon.cartoon.model.HistoryRequest
import com.mivelin.pixatoon.cartoon.model.HistoryResponce
import com.mivelin.pixatoon.cartoon.model.NotiResponce
import com.mivelin.pixatoon.cartoon.model.RechargeRequest
import com.mivelin.pixatoon.cartoon.model.RechargeResponce
import com.mivelin.pixatoon.cartoon.model.RemunerationResponce
import com.mivelin.pixatoon.cartoon.model.TaskRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The server's JSON endpoints.
 */
interface ApiInterface {
    @GET("notifications")
    fun getNotifications(): Call<NotiResponce>

    /**
     * GroupRequest and HistoryRequest add nothing to TaskRequest, so this call, history and
     * remuneration each post a body holding only uid.
     */
    @POST("groups")
    fun getGroups(@Body request: GroupRequest): Call<GroupResponce>

    @POST("history")
    fun getHistory(@Body request: HistoryRequest): Call<HistoryResponce>

    @POST("recharge")
    fun recharge(@Body request: RechargeRequest): Call<RechargeResponce>

    @POST("remuneration")
    fun remuneration(@Body request: TaskRequest): Call<RemunerationResponce>
}
