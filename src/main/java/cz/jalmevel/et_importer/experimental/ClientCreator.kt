/*
 * Creates an implementation of interface K through the retrofit instance of the given config,
 * which is DefaultClientConfig unless another one is passed.
 */
package cz.jalmevel.et_importer.experimental

import cz.jalmevel.et_importer.data.BasePreparatorClientConfig
import cz.jalmevel.et_importer.data.DefaultClientConfig

class ClientCreator {
    companion object {
        inline fun <reified K> create(cfg: BasePreparatorClientConfig = DefaultClientConfig()) =
            cfg.retrofit.create(K::class.java)
    }
}
