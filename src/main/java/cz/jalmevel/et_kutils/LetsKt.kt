package cz.jalmevel.et_kutils

/**
 * Runs [block] with both values when neither is null.
 */
inline fun <A, B, R> lets(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/**
 * Runs [block] with all four values when none is null.
 */
inline fun <A, B, C, D, R> lets(a: A?, b: B?, c: C?, d: D?, block: (A, B, C, D) -> R): R? =
    if (a != null && b != null && c != null && d != null) block(a, b, c, d) else null

/**
 * The receiver form: runs [block] with this and [b] when neither is null.
 */
@JvmName("letsWith")
inline fun <A, B, R> A?.lets(b: B?, block: (A, B) -> R): R? = lets(this, b, block)
