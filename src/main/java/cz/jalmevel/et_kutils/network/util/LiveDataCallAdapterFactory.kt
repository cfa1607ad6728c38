/*
 * Lets Retrofit interface methods return LiveData of ApiResponse. The factory checks that the
 * return type is LiveData<ApiResponse<X>> and hands X to LiveDataCallAdapter as the body type to
 * convert. adapt wraps the Call in a LiveData that enqueues it once, when first active, and posts
 * the wrapped outcome.
 */
package cz.jalmevel.et_kutils.network.util

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lets a Retrofit interface method return LiveData<ApiResponse<T>>: the call starts when the
 * LiveData is first observed and its one result is posted as an ApiResponse.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    /**
     * Returning null lets Retrofit try other factories for non-LiveData return types. A LiveData
     * whose type argument is not a parameterized ApiResponse throws IllegalArgumentException when
     * Retrofit sets up that method.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        // For LiveData<ApiResponse<User>>, observableType is ApiResponse<User>.
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(observableType) != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be ApiResponse")
        }
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("ApiResponse must be parameterized")
        }
        // The upper bound resolves a wildcard such as ApiResponse<out User> to User.
        return LiveDataCallAdapter<Any>(getParameterUpperBound(0, observableType))
    }
}

/**
 * Each adapted LiveData wraps exactly one Call, so repeating a request means calling the interface
 * method again.
 */
internal class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<ApiResponse<R>>> {

    /**
     * Retrofit uses this type to choose the converter for the response body.
     */
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return object : LiveData<ApiResponse<R>>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                // Only the first observer starts the call; later ones get the same result.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<R> {
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            // Non-2xx replies also arrive here and become ApiErrorResponse with
                            // their code; postValue works from whichever thread runs the callback.
                            postValue(ApiResponse.create(response))
                        }

                        // Only failures with no readable response reach this point, so errorCode
                        // stays null.
                        override fun onFailure(call: Call<R>, throwable: Throwable) {
                            postValue(ApiResponse.create(throwable))
                        }
                    })
                }
            }
        }
    }
}
