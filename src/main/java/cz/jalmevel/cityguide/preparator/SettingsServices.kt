package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.FeelingReq
import cz.jalmevel.et_kutils.network.api.ApiResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The developers' certificate test: any answer of the URL (TestCertificateResource). */
interface TestService {
    @GET
    fun testCertificate(@Url url: String): LiveData<ApiResponse<ResponseBody>>
}

/** A feeling reported at a place (AddFeelingCall). */
interface FeelingsService {
    @POST("feelings")
    fun addFeelingJson(@Body req: FeelingReq): LiveData<ApiResponse<ResponseBody>>
}
