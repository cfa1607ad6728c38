/*
 * Embeds a camera QR scanner as a widget. The first bind creates one CodeScanner over scanner_view
 * and delivers decoded results to the delegate on the UI thread. Every bind then runs startScan.
 * If the permissions are held, startScan starts the preview; otherwise it requests them under code
 * 1005, and the annotation reruns startScan once they are granted. The host must forward onResume
 * and onPause.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import org.jetbrains.anko.runOnUiThread
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class QRCodeScannerWidget(val fragment: Fragment, val delegate: IQRCodeScannerDelegate): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    /**
     * Null until the first bind; later binds reuse it, so its callback keeps the holder captured
     * at creation.
     */
    var codeScanner: CodeScanner? = null

    // ---------------------------------------- Override Override stuffs ---------------------------------------- \\
    override val viewLayoutId = R.layout.widget_qr_code

    /**
     * Zero padding overrides the Defaults padding applied in bindDefault.
     */
    override var paddingLeftPx: Int? = 0
    override var paddingRightPx: Int? = 0
    override var paddingTopPx: Int? = 0
    override var paddingBottomPx: Int? = 0



// ------------------------------------------------------ implementations ------------------------------------------------------ \\

    @AfterPermissionGranted(1005)
    private fun startScan() {
        // From API 33 (TIRAMISU), READ_MEDIA_IMAGES takes the place of WRITE_EXTERNAL_STORAGE.
        var perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        }

        if (EasyPermissions.hasPermissions(getAppContext()!!, *perms)) {
            onResume()
        } else {
            // The request code must equal the @AfterPermissionGranted value so that
            // EasyPermissions calls startScan again after the grant.
            EasyPermissions.requestPermissions(fragment, getAppContext()!!.getString(R.string.perms_req_camera_kutils), 1005, *perms)
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        if (codeScanner == null) {
            codeScanner = CodeScanner(holder.itemView.context, holder.itemView.findViewById<CodeScannerView>(R.id.scanner_view)).apply {
                decodeCallback = DecodeCallback {
                    // The decode callback does not run on the main thread, so delivery is posted
                    // to the UI thread.
                    holder.itemView.context.runOnUiThread { delegate.received(it) }
                }
            }
        }
        startScan()
    }
    fun onResume() {
        codeScanner?.startPreview()
    }

    /**
     * Releases the camera; a later onResume starts the preview again.
     */
    fun onPause() {
        codeScanner?.releaseResources()
    }

    override fun onRemove() {
        super.onRemove()
        codeScanner?.releaseResources()
    }
}
