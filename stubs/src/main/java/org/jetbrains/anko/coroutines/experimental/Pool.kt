/*
 * Stand-in for anko-coroutines (org.jetbrains.anko.coroutines.experimental, not served by the
 * registry): the background pool for coroutines.
 */
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val POOL: CoroutineDispatcher = Dispatchers.IO
