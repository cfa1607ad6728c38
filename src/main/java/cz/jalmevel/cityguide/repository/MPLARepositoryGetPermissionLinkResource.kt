/*
 * Requests a permission link for an email address. The boolean magic flag is passed along with it
 * to permissionLink, and both values are fixed at construction.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPLARepositoryGetPermissionLinkResource(email: String, magic: Boolean) : NetworkOnlyResource<PermissionLinkRes>() {
    private val email = email
    private val magic = magic
    override fun createCall(): LiveData<ApiResponse<PermissionLinkRes>> {
        // The arguments are positional, email first and then magic, so they must stay in the order
        // of permissionLink's parameters.
        return CityguideClient.mplaInstance.permissionLink(email, magic)
    }
}
