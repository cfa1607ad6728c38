package cz.jalmevel.et_kutils.cameraPicker

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The camera options CameraActivity hands to CameraPickerFragment and keeps across a recreation.
 */
@Parcelize
class CameraSettings : Parcelable
