/*
 * Requests the given URL through the test client as a network-only call and keeps the reply as a
 * raw, unparsed ResponseBody.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import okhttp3.ResponseBody

class TestCertificateResource(private val url: String) : NetworkOnlyResource<ResponseBody>() {
    override fun createCall(): LiveData<ApiResponse<ResponseBody>> {
        return CityguideClient.testInstance.testCertificate(url)
    }

}
