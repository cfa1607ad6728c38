package cz.jalmevel.et_kutils.network.api

import retrofit2.Response
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The outcome of one Retrofit call, delivered by LiveDataCallAdapterFactory.
 */
sealed class ApiResponse<T> {
    companion object {
        /**
         * The call never got a response (or it could not be read): errorCode stays null. An
         * unknown host, a refused or broken connection or a timeout mean the server could not be
         * reached.
         */
        fun <T> create(error: Throwable): ApiErrorResponse<T> =
            ApiErrorResponse(
                null,
                error.message ?: error.toString(),
                error is UnknownHostException || error is SocketException || error is SocketTimeoutException
            )

        /**
         * A 2xx with no body (or 204) is empty. Otherwise a failed call carries its HTTP code and the
         * error body text (the status message when the body is empty).
         */
        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    ApiSuccessResponse(body)
                }
            } else {
                val msg = response.errorBody()?.string()
                ApiErrorResponse(response.code(), if (msg.isNullOrEmpty()) response.message() else msg)
            }
        }
    }
}

class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(
    val errorCode: Int?,
    val errorMessage: String,
    val isNetworkUnavailable: Boolean = false
) : ApiResponse<T>()
