/*
 * Hosts the camera picker fragment and hands its result back to the caller as the activity result.
 * On a fresh start the photo properties and camera settings come from the intent extras; after
 * recreation they come from the bundle written in onSaveInstanceState, where the crash flag is
 * set. The fragment transaction runs only on a fresh start. Two LiveData values on the
 * activity-scoped view model end the activity: a finished list returns RESULT_OK, and a non-null
 * end value returns RESULT_CANCELED.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.R

class CameraActivity : AppCompatActivity() {

    lateinit var photoProperties: PhotoProperties
    lateinit var cameraSettings: CameraSettings
    lateinit var cameraPickerFragment: CameraPickerFragment
    /**
     * ViewModelProvider scopes this to the activity, so the same instance survives a configuration
     * change.
     */
    var model: MyViewModel? = null
    /**
     * True only when onCreate received a bundle saved by onSaveInstanceState; it picks the
     * settings source and whether the fragment is added.
     */
    var crash: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this)[MyViewModel::class.java]

        setContentView(R.layout.camera_activity)
        crash = savedInstanceState?.getBoolean("crash") ?: false
        val b = intent.extras

        // After a recreation the settings come from the saved state instead of the intent
        if (!crash) {
            // The !! throws if the intent lacks the "photoProperties" or "setting" extra, so
            // callers must always supply both.
            photoProperties = (b?.getParcelable("photoProperties"))!!
            cameraSettings = (b?.getParcelable("setting"))!!
        } else {
            photoProperties = (savedInstanceState?.getParcelable("photoPropertiesS"))!!
            cameraSettings = (savedInstanceState?.getParcelable("cameraSettingsS"))!!
        }
        try {

            // A new fragment instance is built in both branches, but it is committed only when
            // crash is false.
            cameraPickerFragment = CameraPickerFragment.newInstance(
                photoProperties,
                cameraSettings
            )
            if (!crash) {
                savedInstanceState?.remove("crash")
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(
                    R.id.root_container, cameraPickerFragment
                )

                fragmentTransaction.commit()
            }

        } catch (e: Exception) {
            throw e
        }

        // The picked URIs go back under "returnedList" and the activity closes; observing with
        // this activity stops delivery once it is destroyed.
        model!!.finishedImagesLive.observe(this) { t ->
            val resultIntent = Intent()
            resultIntent.putExtra("returnedList", t)
            setResult(RESULT_OK, resultIntent)
            savedInstanceState?.remove("crash")
            finish()
        }

        // A null end value is ignored, so only a non-null value cancels.
        model!!.end.observe(this) { t ->
            if (t != null) {
                val resultIntent = Intent()
                setResult(RESULT_CANCELED, resultIntent)
                savedInstanceState?.remove("crash")
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Setting the flag before storing it makes the next onCreate read the settings from this
        // bundle instead of the intent.
        crash = true
        outState.putParcelable("photoPropertiesS", this.photoProperties)
        outState.putParcelable("cameraSettingsS", this.cameraSettings)
        outState.putBoolean("crash", crash)
    }

}
