/*
 * Older wrapper around the multipicker library's gallery and camera pickers for a fragment,
 * delivering results to an ImagePickerCallback. The setup methods build a picker and apply shared
 * settings, and the pick methods start it. handleOnActivityResult must be called from the
 * fragment's onActivityResult to pass data back. The camera output path is kept in pickerPath and
 * saved in the bundle, so a recreated helper can reinitialize the camera picker.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.core.ImagePickerImpl

@Deprecated("nahrazeno EternalImagePickerHelper")
class EternalPickerHelper(private val fragment: Fragment, private val imagePickerCallback: ImagePickerCallback) {
    private var imagePicker: ImagePicker? = null
    private var cameraImagePicker: CameraImagePicker? = null
    var maxSize: Int = 1024
    /**
     * Path returned by the camera picker, needed to reinitialize it after recreation.
     */
    private var pickerPath = null as String?

    fun pickGallery() {
        // Throws if setupGalleryPicker was not called first.
        imagePicker!!.pickImage()
    }

    fun pickCamera() {
        // Throws if setupCameraPicker was not called first.
        pickerPath = cameraImagePicker!!.pickImage()
    }

    fun setupGalleryPicker() {
        val picker = ImagePicker(fragment)
        imagePicker = picker
        setupImagePicker(picker)
    }

    fun setupCameraPicker(reinit: Boolean = false) {
        val picker = CameraImagePicker(fragment)
        cameraImagePicker = picker
        setupImagePicker(picker)
        if(reinit) {
            picker.reinitialize(pickerPath)
        }
    }

    /**
     * maxSize is read here, so set it before calling a setup method.
     */
    private fun setupImagePicker(imagePicker: ImagePickerImpl) {
        imagePicker.setCacheLocation(400)
        imagePicker.setImagePickerCallback(imagePickerCallback)
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.ensureMaxSize(maxSize, maxSize)
        imagePicker.setQuality(100)
    }

    /**
     * Only successful results are handled, and unmatched request codes are ignored. After
     * recreation the null pickers are rebuilt, the camera one from the restored pickerPath.
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                3111 -> {
                    if(imagePicker == null) {
                        setupGalleryPicker()
                    }
                    imagePicker?.submit(data)
                }
                4222 -> {
                    if(cameraImagePicker == null) {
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

    /**
     * Keeps the current path when the bundle is null or lacks the key.
     */
    fun loadInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path")
        }
    }
}
