/*
 * A facade over the marketplace. Each method builds a one-off resource object for its call and
 * returns that resource's LiveData of Resource. The list calls return AbsentLiveData instead of
 * making a request when their key is null.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource

/** The marketplace's items, comments and reports. */
object MPItemsRepository {
    /** The items of the slug's list (the user's own with [isForUser]); none without a slug. */
    fun fetchMpItems(slug: String?, isForUser: Boolean): LiveData<Resource<MPItemsResponse>> =
        slug?.let { MPItemsRepositoryFetchMpItemsResource(isForUser, it).asLiveData() } ?: AbsentLiveData.create()

    /**
     * Without a url, no request is made and AbsentLiveData is returned.
     */
    fun fetchMpItemsCustomUrl(url: String?): LiveData<Resource<MPItemsResponse>> =
        url?.let { MPItemsRepositoryFetchMpItemsCustomUrlResource(it).asLiveData() } ?: AbsentLiveData.create()

    /**
     * Each call creates a new resource, so every call issues its own request.
     */
    fun createItem(item: MPItem): LiveData<Resource<MPItemResponse>> = MPItemsRepositoryCreateItemResource(item).asLiveData()

    fun editItem(item: MPItem): LiveData<Resource<MPItemResponse>> = MPItemsRepositoryEditItemResource(item).asLiveData()

    fun deleteItem(id: Long): LiveData<Resource<MPItemResponse>> = MPItemsRepositoryDeleteItemResource(id).asLiveData()

    /**
     * The id is the item whose comments are fetched.
     */
    fun fetchComments(id: Long): LiveData<Resource<MpCommentsRes>> = MPItemsRepositoryFetchCommentsResource(id).asLiveData()

    fun sendComment(req: MpCommentReq): LiveData<Resource<MpCommentsRes>> = MPItemsRepositorySendCommentResource(req).asLiveData()

    /**
     * Item and comment reports take the same id and text and differ only in the resource used.
     */
    fun reportItem(id: Long, description: String): LiveData<Resource<MPItemResponse>> =
        MPItemsRepositoryReportItemResource(id, description).asLiveData()

    fun reportComment(id: Long, description: String): LiveData<Resource<MPItemResponse>> =
        MPItemsRepositoryReportCommentResource(id, description).asLiveData()
}
