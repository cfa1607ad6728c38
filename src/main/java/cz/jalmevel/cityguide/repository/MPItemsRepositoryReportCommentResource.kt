/*
 * Reports a comment. The comment id and description are wrapped into an MpReportVal inside an
 * MpReportReq and sent through addMpCommentReport, with the reply typed as MPItemResponse.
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
class MPItemsRepositoryReportCommentResource(commentId: Long, description: String) : NetworkOnlyResource<MPItemResponse>() {
    /**
     * The comment id is stored as id and goes first into MpReportReq, the same slot the item
     * report uses for an item id.
     */
    private val id = commentId
    private val description = description
    override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
        // Both request objects are rebuilt from the stored fields on every createCall.
        val value = MpReportVal(description = description)
        val req = MpReportReq(id, value)
        return CityguideClient.mpInstance.addMpCommentReport(req)
    }
}
