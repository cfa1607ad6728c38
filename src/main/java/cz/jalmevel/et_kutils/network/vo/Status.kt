package cz.jalmevel.et_kutils.network.vo

/**
 * ERROR_CONNECTION: the server could not be reached. ERROR_AUTHORIZATION: it answered 401 or 403.
 * ERROR: any other failure.
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    ERROR_CONNECTION,
    ERROR_AUTHORIZATION
}
