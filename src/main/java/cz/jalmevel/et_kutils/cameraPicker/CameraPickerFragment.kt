package cz.jalmevel.et_kutils.cameraPicker

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Takes a picture with the device's camera app, saves it as [PhotoProperties] say and hands its uri
 * to the activity's [MyViewModel]; a cancelled picture ends the picking.
 */
class CameraPickerFragment : Fragment() {

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        val model = ViewModelProvider(requireActivity())[MyViewModel::class.java]
        val properties: PhotoProperties = requireArguments().getParcelable("photoProperties")!!
        val uri = bitmap?.let { ImageOptions(properties, requireContext()).savePicture(it) }
        if (uri != null) model.finishedImagesLive.value = arrayListOf(uri.toString()) else model.end.value = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) takePicture.launch(null)
    }

    companion object {
        fun newInstance(photoProperties: PhotoProperties, cameraSettings: CameraSettings) =
            CameraPickerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("photoProperties", photoProperties)
                    putParcelable("setting", cameraSettings)
                }
            }
    }
}
