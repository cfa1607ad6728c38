/*
 * Adds a non-null element, optionally at an index; a null element leaves the list unchanged and
 * the call returns null.
 */
package cz.jalmevel.et_kutils

fun <E> MutableList<E>.addNotNull(element: E?) = element?.let { add(it) }

fun <E> MutableList<E>.addNotNull(index: Int, element: E?) = element?.let { add(index, it) }
