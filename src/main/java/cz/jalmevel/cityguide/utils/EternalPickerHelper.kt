/*
 * Wraps gallery and camera image pickers for a fragment, configured alike and reporting to one
 * callback. A setup method must run before the matching pick call. The camera output path is kept
 * in a Bundle across recreation. Activity results are routed by request code to the right picker,
 * which is rebuilt first when it no longer exists.
 */
package cz.jalmevel.cityguide.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.core.ImagePickerImpl

class EternalPickerHelper(
    private val fragment: Fragment,
    private val imagePickerCallback: ImagePickerCallback
) {
    /**
     * Path returned by the camera picker, saved and restored with the instance state and passed to
     * reinitialize when the camera picker is rebuilt.
     */
    private var pickerPath: String? = null
    private var imagePicker: ImagePicker? = null
    private var cameraImagePicker: CameraImagePicker? = null

    fun pickGallery() {
        // Throws if setupGalleryPicker has not run first; pickCamera likewise needs
        // setupCameraPicker.
        imagePicker!!.pickImage()
    }

    fun pickCamera() {
        pickerPath = cameraImagePicker!!.pickImage()
    }

    fun setupGalleryPicker() {
        imagePicker = ImagePicker(fragment)
        setupImagePicker(imagePicker as ImagePickerImpl)
    }

    fun setupCameraPicker(reinit: Boolean = false) {
        cameraImagePicker = CameraImagePicker(fragment)
        setupImagePicker(cameraImagePicker as ImagePickerImpl)
        if (reinit) {
            (cameraImagePicker as CameraImagePicker).reinitialize(pickerPath)
        }
    }

    private fun setupImagePicker(picker: ImagePickerImpl) {
        // Both pickers get the same limits: images capped at 1024 by 1024, full quality, no
        // metadata.
        picker.setCacheLocation(400)
        picker.setImagePickerCallback(imagePickerCallback)
        picker.shouldGenerateMetadata(false)
        picker.ensureMaxSize(1024, 1024)
        picker.setQuality(100)

    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK, and request codes other than these two, are ignored.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                3111 -> {
                    if (imagePicker == null) {
                        setupGalleryPicker()
                    }
                    imagePicker?.submit(data)
                }
                4222 -> {
                    if (cameraImagePicker == null) {
                        // Passing true restores the saved pickerPath, so loadInstanceState must
                        // have run before a result arrives after recreation.
                        setupCameraPicker(true)
                    }
                    cameraImagePicker?.submit(data)
                }
            }
        }
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putString("picker_path", pickerPath)
    }

    fun loadInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                pickerPath = savedInstanceState.getString("picker_path")
            }
        }
    }
}
