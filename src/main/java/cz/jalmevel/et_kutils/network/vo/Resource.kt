package cz.jalmevel.et_kutils.network.vo

import cz.jalmevel.et_kutils.network.api.ApiErrorResponse

/**
 * A value together with the state of its loading; message holds the error text.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)

        /**
         * The status tells a failed connection and a refused authorization from other errors.
         */
        fun <T> error(response: ApiErrorResponse<*>, data: T?): Resource<T> {
            val status = when {
                response.isNetworkUnavailable -> Status.ERROR_CONNECTION
                response.errorCode == 401 || response.errorCode == 403 -> Status.ERROR_AUTHORIZATION
                else -> Status.ERROR
            }
            return Resource(status, data, response.errorMessage)
        }
    }
}
