/*
 * Retrofit calls that list the surveys and post a survey's answers.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.tickets.Survey2ListRes
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The surveys (Survey2ListResource) and the answers to one of them (Survey2AnswerResource). */
interface Survey2Service {
    @GET("survey2/list")
    fun getSurvey2(): LiveData<ApiResponse<Survey2ListRes>>

    /**
     * The answers go as a JSON array body, the id fills the path, and the reply is parsed as
     * BaseError.
     */
    @POST("survey2/{id}/answers")
    fun sendSurvey2Answer(@Body answers: List<Survey2AnswerData>, @Path("id") id: String): LiveData<ApiResponse<BaseError>>
}
