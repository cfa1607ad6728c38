package cz.jalmevel.et_kutils.network.debug

/**
 * The Retrofit interface DebuggerClientFactory builds; no calls are declared yet.
 */
interface DebuggerClient
