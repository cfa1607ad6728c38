package cz.jalmevel.et_importer.data.model

/**
 * A row that an import matches by updatableGuid and refreshes in place.
 */
interface IUpdatable<T> {
    val updatableGuid: Long

    /** Takes the imported values of other, keeping this row's own database identity. */
    fun updateFrom(other: T)
}
