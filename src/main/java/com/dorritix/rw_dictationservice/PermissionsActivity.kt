/*
 * Shows a full-screen screen that asks for the permissions in APP_PERMISSIONS, which here is only
 * audio recording, and closes itself once all of them are granted. A click on the request view
 * reaches onRequestPermissions, which asks only for what is still missing. The system's answer
 * arrives in onRequestPermissionsResult, which either finishes the activity or switches to the
 * denied view. checkAppPermissions sits in the companion object, so other code can call it without
 * an instance.
 */
package com.dorritix.rw_dictationservice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsActivity : AppCompatActivity() {
    companion object {
        val APP_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
        const val APP_PERMISSION_REQUEST_CODE = 123

        /**
         * Returns false at the first permission that is not granted, so the result is true only
         * when every entry is granted.
         */
        fun checkAppPermissions(context: Context): Boolean {
            for(permission in APP_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }
    }

    private var viewRequestPermissions: View? = null
    private var viewPermissionsDenied: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Make fullscreen.
        //
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_permissions)
        viewRequestPermissions = findViewById(R.id.requestPermissions)
        viewPermissionsDenied = findViewById(R.id.permissionsDenied)

        // Each creation starts on the request view with the denied view hidden; only
        // onRequestPermissionsResult swaps them.
        viewRequestPermissions?.visibility = View.VISIBLE
        viewPermissionsDenied?.visibility = View.GONE
    }

    /**
     * The View parameter matches the signature of an XML onClick handler, and the argument itself
     * is not used.
     */
    fun onRequestPermissions(view: View) {
        requestAppPermissions(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Checks the real grant state instead of reading grantResults or requestCode, so the
        // outcome does not depend on which request produced this callback.
        if(checkAppPermissions(this)) {
          finish()
        } else {
            // No rationale after a refusal swaps the request view for the denied view. Only
            // permissions[0] is checked, which covers APP_PERMISSIONS while it holds one entry; an
            // interrupted request delivers none and leaves the request view.
            if(permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                viewRequestPermissions?.visibility = View.GONE
                viewPermissionsDenied?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Asks only for permissions still missing; when none are missing, requestPermissions is not
     * called, no result callback follows and the activity stays open.
     */
    private fun requestAppPermissions(activity: AppCompatActivity) {

        val permissions = mutableListOf<String>()
        for(permission in APP_PERMISSIONS){
            if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
               permissions.add(permission)
            }
        }

       if(permissions.isNotEmpty()) {
           ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), APP_PERMISSION_REQUEST_CODE)
       }
    }
}
