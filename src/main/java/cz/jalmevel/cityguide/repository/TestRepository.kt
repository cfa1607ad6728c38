package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import okhttp3.ResponseBody

/** The developers' checks (TestCertificateCoroutine). */
object TestRepository {

    /** Whether the URL answers over the app's HTTP client (a TLS certificate it does not trust fails). */
    fun testCertificate(url: String): LiveData<Resource<ResponseBody>> = TestCertificateResource(url).asLiveData()
}
