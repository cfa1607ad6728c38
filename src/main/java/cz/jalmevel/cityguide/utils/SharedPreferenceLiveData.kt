package cz.jalmevel.cityguide.utils

/** This package's preference LiveData build on et_kutils' one. */
typealias SharedPreferenceLiveData<T> = cz.jalmevel.et_kutils.SharedPreferenceLiveData<T>
