/*
 * Reports an MP item with a free-text description. The request is built the same way as for a
 * comment report but goes through addMpReport.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MpReportReq
import cz.jalmevel.cityguide.model.MpReportVal
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPItemsRepositoryReportItemResource(id: Long, description: String) : NetworkOnlyResource<MPItemResponse>() {
    private val id = id
    private val description = description
    override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
        val value = MpReportVal(description = description)
        // The report is nested: MpReportReq pairs the item id with an MpReportVal that carries
        // only the description.
        val req = MpReportReq(id, value)
        // Only the endpoint differs from the comment report, since the request shape is identical.
        return CityguideClient.mpInstance.addMpReport(req)
    }
}
