/*
 * Posts the answers to one survey as a network-only call, sending a list of Survey2AnswerData
 * together with the survey id and expecting a BaseError back.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2AnswerResource(private val list: List<Survey2AnswerData>, private val id: String) : NetworkOnlyResource<BaseError>() {
    override fun createCall(): LiveData<ApiResponse<BaseError>> {
        // The answer list and the id are passed to the client unchanged, in that order.
        return CityguideClient.survey2Instance.sendSurvey2Answer(list, id)
    }

}
