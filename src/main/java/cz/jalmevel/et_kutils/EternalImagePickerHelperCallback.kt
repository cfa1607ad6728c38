package cz.jalmevel.et_kutils

/**
 * Receives the pictures taken or picked through [EternalImagePickerHelper].
 */
interface EternalImagePickerHelperCallback {
    fun onImagesChosen(images: List<EternalPickerImages>?)
}
