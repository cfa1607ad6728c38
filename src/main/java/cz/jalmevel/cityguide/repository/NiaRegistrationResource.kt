/*
 * Network-only resource that forwards an already built NiaEnvelope unchanged to the NIA
 * registration endpoint and exposes the envelope sent back as LiveData.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class NiaRegistrationResource(private val req: NiaEnvelope) : NetworkOnlyResource<NiaEnvelope>() {
    override fun createCall(): LiveData<ApiResponse<NiaEnvelope>> = CityguideClient.niaInstance.niaRegister(req)
}
