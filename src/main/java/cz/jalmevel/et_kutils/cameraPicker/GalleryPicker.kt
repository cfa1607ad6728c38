/*
 * Lets the user pick one or more gallery images and re-saves each through ImageOptions. start
 * calls checkPermission, which opens the picker when the storage or media permissions are held and
 * otherwise requests them under RC_STORAGE. Through @AfterPermissionGranted, EasyPermissions calls
 * checkPermission again once all are granted, but only if the host activity forwards its
 * permission results to onRequestPermissionsResult. The host must also pass the picker's
 * onActivityResult data to saveData, which returns the URIs of the new copies.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class GalleryPicker(
    val myActivity: Activity,
    val myContext: Context,
    photoProperties: PhotoProperties,
    val singleMode: Boolean
) : EasyPermissions.PermissionCallbacks {

    private val title: String
    private val options: ImageOptions

    /**
     * Starts picking, asking for the storage permissions first.
     */
    fun start() {
        checkPermission()
    }

    @AfterPermissionGranted(RC_STORAGE)
    fun checkPermission() {
        // Below API 33 the legacy read and write storage permissions are requested; from 33 on
        // only READ_MEDIA_IMAGES is.
        val perms: Array<String> = if(Build.VERSION.SDK_INT<33){
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }else{
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        }
        if (EasyPermissions.hasPermissions(myContext, *perms)) {
            pickImageFromGallery()
        } else {
            EasyPermissions.requestPermissions(
                myActivity,
                "Allow Perms?",
                RC_STORAGE,
                *perms
            )
        }
    }

    private fun pickImageFromGallery() {
        val intent = Intent()
        //set intent type to image
        intent.type = "image/*"
        if (singleMode) {
            intent.putExtra(Intent.EXTRA_STREAM, true)
        } else {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        intent.action = Intent.ACTION_PICK
        // The picker uses request code 1, so the host's onActivityResult must check for 1 before
        // calling saveData.
        myActivity.startActivityForResult(
            Intent.createChooser(intent, title),
            1
        )
    }

    /**
     * clipData is read when present; with no clip the intent data URI is used. Each picked image is decoded and
     * saved again through ImageOptions, and the new URIs come back in pick order.
     */
    fun saveData(data: Intent): ArrayList<Uri> {
        val listOfUri = ArrayList<Uri>()
        val clip = data.clipData
        // The loop runs once per clip item, once when only a single data URI is present, and zero
        // times when neither exists, which yields an empty list. Example: three picked images give
        // itemCount 3 and three passes.
        for (i in 0 until (clip?.itemCount ?: if (data.data != null) 1 else 0)) {
            val clipData = data.clipData
            val imageUri = if (clip != null) clipData?.getItemAt(i)?.uri else data.data
            val bitmap: Bitmap?
            bitmap = if (Build.VERSION.SDK_INT >= 28) {
                val source = imageUri?.let {
                    ImageDecoder.createSource(
                        myActivity.contentResolver,
                        it
                    )
                }
                source?.let { ImageDecoder.decodeBitmap(it) }
            } else {
                MediaStore.Images.Media.getBitmap(myActivity.contentResolver, imageUri)
            }
            // Images that fail to decode or save are skipped, so the list can be shorter than the
            // number picked.
            if (bitmap != null) {
                val finalUri = options.savePicture(bitmap)
                if (finalUri != null) {
                    listOfUri.add(finalUri)
                }
            }
        }
        return listOfUri
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only a permanent denial opens the app settings dialog; a plain denial does nothing, and
        // the user must call start again.
        if (EasyPermissions.somePermissionPermanentlyDenied(myActivity, perms)) {
            AppSettingsDialog.Builder(myActivity).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // The picker is opened by checkPermission through @AfterPermissionGranted once all are held.
    }

    /**
     * The host activity must call this from its own onRequestPermissionsResult, or neither
     * callback nor the annotated retry ever runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    companion object {
        const val RC_STORAGE = 9999
    }

    init {
        title = "Select picture(s) from gallery."
        // ImageOptions throws on missing sizes or a missing custom path, so building a
        // GalleryPicker throws in the same cases.
        options = ImageOptions(photoProperties, myContext)
    }
}
