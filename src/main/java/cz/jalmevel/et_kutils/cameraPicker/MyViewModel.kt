package cz.jalmevel.et_kutils.cameraPicker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by CameraActivity and CameraPickerFragment: the saved pictures' uris when taking ends, or a
 * value in [end] when it is cancelled.
 */
class MyViewModel : ViewModel() {
    val finishedImagesLive = MutableLiveData<ArrayList<String>>()
    val end = MutableLiveData<Boolean?>()
}
