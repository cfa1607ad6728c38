package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The average rating of something rated (its guid) and the number of ratings. */
class RatingRes(val avgRating: Float?, val count: Int?)

/** One rating with its text, as RatingCommentaryWidget lists them. */
class RatingComment(val description: String?, val rating: Int?, val createdAtText: String?)

/** A rating the signed-in user gives: 1 to 5 stars and a text. */
class RatingReq(val rating: Int, val description: String)

/** The ratings of the app's server, by the rated thing's guid (a marketplace item's id). */
interface RatingService {
    @GET("rating/{guid}")
    fun rating(@Path("guid") guid: String): LiveData<ApiResponse<RatingRes>>

    @GET("rating/{guid}/comments")
    fun ratingComments(@Path("guid") guid: String): LiveData<ApiResponse<List<RatingComment>>>

    @POST("rating/{guid}")
    fun addRating(@Path("guid") guid: String, @Body req: RatingReq): LiveData<ApiResponse<RatingRes>>
}

/** Ratings (RatingWidget, RatingCommentaryWidget, the marketplace's rating dialog), loaded once each. */
class RatingRepository {
    fun rating(guid: String): LiveData<Resource<RatingRes>> = load { CityguideClient.ratingInstance.rating(guid) }

    fun ratingComments(guid: String): LiveData<Resource<List<RatingComment>>> =
        load { CityguideClient.ratingInstance.ratingComments(guid) }

    fun addRating(guid: String, req: RatingReq): LiveData<Resource<RatingRes>> =
        load { CityguideClient.ratingInstance.addRating(guid, req) }

    private fun <T> load(call: () -> LiveData<ApiResponse<T>>): LiveData<Resource<T>> =
        object : NetworkOnlyResource<T>() {
            override fun createCall() = call()
        }.asLiveData()
}
