/*
 * Sends a prepared MpCommentReq through the mp client's sendComment. The reply is MpCommentsRes,
 * the type the comment fetch also returns.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPItemsRepositorySendCommentResource(req: MpCommentReq) : NetworkOnlyResource<MpCommentsRes>() {
    private val req = req
    override fun createCall(): LiveData<ApiResponse<MpCommentsRes>> {
        // The request is forwarded exactly as built by the caller, with no fields added here.
        return CityguideClient.mpInstance.sendComment(req = req)
    }
}
