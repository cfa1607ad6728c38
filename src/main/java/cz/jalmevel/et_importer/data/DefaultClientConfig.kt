package cz.jalmevel.et_importer.data

/**
 * The client configuration with every default of BasePreparatorClientConfig.
 */
class DefaultClientConfig : BasePreparatorClientConfig()
