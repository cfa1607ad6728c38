/*
 * Holds an optional title and subtitle describing an error.
 */
package cz.jalmevel.cityguide.viewModel

data class MPError(val title: String?, val subtitle: String?)
