/*
 * Lets a fragment get an image from the camera or a document picker. It shrinks the image so its
 * longer side is maxSize pixels and writes it as a JPEG into the app's files/pictures folder.
 * captureImage checks the camera permission, creates the target files and starts the camera, and
 * openMediaPicker starts the picker. Both results go through compressAndSaveBitmap, which passes
 * an EternalPickerImages with the source and resized URIs to the callback. The pending file URIs
 * live in two shared fields, so the host should forward saveInstanceState and loadInstanceState to
 * keep them across recreation.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EternalImagePickerHelper(
    private val fragment: Fragment,
    private val imagePickerCallback: EternalImagePickerHelperCallback
) {
    /**
     * Target length in pixels of the longer image side; it is read when an image is resized, so a
     * change applies to the next image.
     */
    var maxSize: Int = 1024
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    val imageQuality: Int = 100

    /**
     * Set by createImageFile for camera shots; the camera writes the full image to this file and
     * handleCameraResult reads it back.
     */
    private var currentPhotoUri: Uri? = null
    /**
     * Destination of the resized JPEG; every createImageFile call overwrites it, for the camera
     * and the gallery alike.
     */
    private var currentPhotoResizedUri: Uri? = null

    /**
     * A null bundle clears both URIs, so call this on every creation, before a result can arrive.
     */
    fun loadInstanceState(savedInstanceState: Bundle?) {
        currentPhotoUri = savedInstanceState?.getParcelable("currentPhotoUri")
        currentPhotoResizedUri = savedInstanceState?.getParcelable("currentPhotoResizedUri")
        println(currentPhotoUri)
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putParcelable("currentPhotoUri", currentPhotoUri)
        outState.putParcelable("currentPhotoResizedUri", currentPhotoResizedUri)
    }

    companion object {
        private const val CAMERA_PERMISSION_REQUEST_CODE = 101
    }

    // Launcher pro požadavek na oprávnění ke kameře
    private val cameraPermissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        if (isGranted) {
            // Oprávnění bylo uděleno, můžeš spustit kameru
            launchCameraForImage()
        } else {
            // Oprávnění nebylo uděleno, zobrazíme AlertDialog s možností přejít do nastavení
            fragment.context?.showOkCancelDialog("Práva nejsou povolena", "Práva pro kameru nejsou povolena, Chcete přejít do nastavení?", { dialog, which ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Opens this package's details page in system settings so the user can grant the
                // camera permission there.
                val uri = Uri.fromParts("package", fragment.context?.packageName, null)
                intent.data = uri
                fragment.startActivity(intent)
            })
        }
    }

    // Launcher pro výsledek z kamery
    private val cameraLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            handleCameraResult()
        }
    }

    // Launcher pro výsledek z galerie
    private val galleryLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            handleGalleryResult(result.data!!)
        }

    }

    /**
     * Needs the fragment attached because of requireContext; on denial the permission callback
     * shows a dialog offering the settings page instead.
     */
    fun captureImage() {
        val cameraPermission = android.Manifest.permission.CAMERA

        // Kontrola oprávnění ke kameře
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), cameraPermission) != PackageManager.PERMISSION_GRANTED) {
            // Požádání o povolení
            cameraPermissionLauncher.launch(cameraPermission)
        } else {
            // Oprávnění je již uděleno, spustíme kameru
            launchCameraForImage()
        }
    }

    private fun launchCameraForImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Creating the file also resets both current URIs, so a second capture started before the
        // first result replaces the first target.
        val photoFile: File? = createImageFile() // Funkce pro vytvoření souboru k uložení obrázku

        photoFile?.also {
            // The camera app cannot write to a private file path, so the file is exposed through
            // FileProvider, and the authority must match the provider declared for this package.
            val photoURI: Uri = FileProvider.getUriForFile(
                fragment.requireContext(),
                "${getAppContext()?.packageName}.fileprovider",
                it
            )

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            // If no file was created, nothing is launched and the callback is never reached.
            cameraLauncher.launch(takePictureIntent)
        }
    }

    /**
     * With justResized false it prepares a camera target JPEG_<time>.jpg plus a
     * JPEG_<time>_reduced.jpg resize target. With true it prepares only a JPEG_<time>_resized.jpg
     * target. Names have one-second resolution, so two calls in the same second get the same
     * names.
     */
    private fun createImageFile(justResized: Boolean = false): File? {
        return try {
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val storageDir: File? = fragment.requireContext().filesDir
            val picturesDir = File(storageDir, "pictures")

            if (!picturesDir.exists()) {
                picturesDir.mkdirs()
            }
            val imageFile: File
            if (!justResized) {
                currentPhotoResizedUri = Uri.fromFile(File(picturesDir,"JPEG_${timeStamp}_reduced.jpg"))
                imageFile = File(picturesDir, "JPEG_$timeStamp.jpg")
                currentPhotoUri = Uri.fromFile(imageFile)
            } else {
                imageFile = File(picturesDir, "JPEG_${timeStamp}_resized.jpg")
                currentPhotoResizedUri = Uri.fromFile(imageFile)
            }

            imageFile
        } catch (ex: IOException) {
            // On IOException a short toast is shown and null is returned, which stops the capture.
            Toast.makeText(fragment.requireContext(), "Nepodařilo se vytvořit soubor.", Toast.LENGTH_SHORT).show()
            null
        }
    }

    // Pick obrázku z galerie nebo dokumentů
    fun openMediaPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        galleryLauncher.launch(intent)
    }

    // Zpracování výsledku z kamery
    private fun handleCameraResult() {
        currentPhotoUri?.let { photoUri ->
            compressAndSaveBitmap(photoUri)?.let { chosenImages ->
                imagePickerCallback.onImagesChosen(listOf(chosenImages))
            }
        }
    }

    private fun handleGalleryResult(data: Intent) {
        val uri: Uri? = data.data

        // Called for its effect of pointing currentPhotoResizedUri at a fresh _resized target,
        // which compressAndSaveBitmap then writes to.
        createImageFile(true)

        uri?.let {
            compressAndSaveBitmap(it)?.let { chosenImages ->
                imagePickerCallback.onImagesChosen(listOf(chosenImages))
            }
        }
    }

    @Throws(IOException::class)
    fun uriToBitmap(context: Context, uri: Uri): Bitmap? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val source = android.graphics.ImageDecoder.createSource(context.contentResolver, uri)
            android.graphics.ImageDecoder.decodeBitmap(source)
        } else {
            context.contentResolver.openInputStream(uri)?.use {
                // Copies the decoded bitmap before the stream is closed by use.
                Bitmap.createBitmap(BitmapFactory.decodeStream(it))
            }
        }
    }

    private fun compressAndSaveBitmap(uri: Uri): EternalPickerImages? {
        return try {
            val bitmap = uriToBitmap(fragment.requireContext(), uri)
            bitmap?.let {
                val scaledBitmap = getResizedBitmap(bitmap, maxSize)
                // Writes into the file behind the current resized URI and replaces anything
                // already in it.
                val outputStream = FileOutputStream(File(currentPhotoResizedUri?.path))
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, outputStream)
                outputStream.flush()
                outputStream.close()

                // The first value is the URI that was read: the camera file or the picked
                // document.
                return EternalPickerImages(uri, currentPhotoResizedUri)
            }

            null
        } catch (e: Exception) {
            // Any failure in decoding, scaling or writing is printed and yields null, so the
            // callback is not called.
            e.printStackTrace()
            null
        }
    }

    /**
     * Keeps the aspect ratio and scales the longer side to exactly maxSize. For example, 4000x3000
     * gives a ratio of 1.33, so the width becomes 1024 and the height 768, while 3000x4000 gives
     * height 1024 and width 768. A square takes the else branch and becomes 1024x1024.
     */
    fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height
        val bitmapRatio = width.toFloat() / height.toFloat()
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }
        return Bitmap.createScaledBitmap(image, width, height, true)
    }
}
