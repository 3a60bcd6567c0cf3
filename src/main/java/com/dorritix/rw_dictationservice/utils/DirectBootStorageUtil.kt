package com.dorritix.rw_dictationservice.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager

/**
 *
 * Util class with funcitons to access the user shared prefernces files from within the context of the
 * accessibility service. The access to the shared prefernces is done in a direct boot safe opration
 * so that we may access shared pref files during an encrypted boot. This works for both device
 * encryption and file based encryption.
 *
 */

object DirectBootStorageUtil {

    private const val TAG = "DirectBootStorageUtil"

    /**
     *
     * Get a direct boot safe conext for encrypted shared preferences.
     *
     * @param context context to use to attempt the access. This can either be the context passed into
     *                the onCerate() method of the application etc or the application object or the
     *                context of an activity.
     * @param migrateList list of preference file names that should be migrated to a device encrypted
     *                storage if user unlock occurred. This should contain a list of shared preference
     *                names if you require them to be migrated.
     *
     * @return context that can be used to access not encrypted SharedPreferences files
     *
     */

    @JvmStatic
    fun createBootSafeContext(context: Any, migrateList: Array<String>): Context {

        // Get the current context for the application, this can either be the context passed into
        // the onCerate() method or the application object.
        //
        val contextLocal : Context? = if (context is Application) context.applicationContext else context as Context

        // If we have a context then use it to get access to a context that we can use for accessing
        // to device encrypted storage. This can then be used to access SharedPreferences during
        // boot over encrypted storage.
        //
        contextLocal?.let {

            // Get the device encrypted context.
            //
            val ctx = it.createDeviceProtectedStorageContext()

            // it is still the original context here. The inner lambda names its own parameter
            // deviceContext.
            ctx?.let {deviceContext->

                //If the user has unlocked the device, migrate data which we want from credential
                //encrypted storage to device encrypted storage.
                //
                for(file : String in migrateList) {
                    // The named file is moved from the original context's storage into
                    // device-protected storage. This runs on every call, and the returned Boolean
                    // is ignored, so a failed move is not reported.
                    deviceContext.moveSharedPreferencesFrom(it, file)
                }
            }

        }

        // This returns the context passed in, or its application context, not the device-protected
        // one; device storage is reached through deviceEncryptedSharedPreferences. An argument
        // that is not a Context fails at the cast above with a ClassCastException.
        return contextLocal!!
    }

    /**
     *
     * Return the appropriate SharedPreferences object for a shared preference file over a direct
     * boot safe connection to that file.
     *
     * @param context context to use to attempt the access. This can either be the context passed into
     *                the onCerate() method of the application etc or the application object or the
     *                context of an activity.
     * @param migrateList list of preference file names that should be migrated to a device encrypted
     *                storage if user unlock occurred. This should contain a list of shared preference
     *                names if you require them to be migrated.
     * @param pref the name of the SharedPreferences file to access
     *
     * @return SharedPreferences object for the specific preferences file if access to it has succeeded
     * or null if not.
     *
     */
    @JvmStatic
    fun directBootSafePreferences(context: Any, migrateList: Array<String>, pref : String? = null) : SharedPreferences? {

        // Create a direct boot safe context that we can use to access the user encrypted shared prefs
        // files, we also pass the migrateList over to ensure that the user lock encrypted files are
        // migrated as needed on user unlock. A migrateList containing the user encrypted files will
        // ensure that they are moved across on user unlock, they are migrated from user crential
        // encrypted storage to device encrypted storage. Below API 30 the files are read from
        // credential storage, so nothing is migrated there.
        //
        val deviceProtected = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        with(createBootSafeContext(context, if (deviceProtected) migrateList else arrayOf())) {

            // From API 30 the file comes from device-protected storage; below that it comes from
            // ordinary credential storage. Both branches use the returned context.
            return if(deviceProtected) {

                // Use the default storage mode for the API version as the API is not supported below 30.
                //
                deviceEncryptedSharedPreferences(pref)
            } else {

                // Just fall back to the default storage mode for the app.
                //
                credentialEncryptedSharedPreferences(pref)
            }
        }
    }

    /**
     * Builds an androidx PreferenceManager on this context. When pref is null, the manager's
     * default preferences file name is kept.
     */
    @JvmStatic
    fun Context.deviceEncryptedSharedPreferences(pref: String?) : SharedPreferences {
        // Instantiate a shared preferences manager, set the storage to device encrypted.
        //
        val deviceProtectedPreferences = PreferenceManager(this)
        // This must be set before sharedPreferences is read below, so the file is opened in
        // device-protected storage.
        deviceProtectedPreferences.setStorageDeviceProtected()

        // Get the core shared preferences.
        //
        pref?.let {
            deviceProtectedPreferences.sharedPreferencesName = it
        }

        Log.d(TAG, "Preferences device protected storage")
        return deviceProtectedPreferences.sharedPreferences
    }

    @JvmStatic
    fun Context.credentialEncryptedSharedPreferences(pref: String?) : SharedPreferences? {
        // When pref is null, or getSharedPreferences yields null, the default preferences are
        // returned. Any Throwable is logged and turned into null.
        return try {
            pref?.let {
                getSharedPreferences(it, Context.MODE_PRIVATE)
            } ?: android.preference.PreferenceManager.getDefaultSharedPreferences(this)
        } catch (e: Throwable) {
            Log.d(TAG, "Unable to access shared preferences -> ", e)
            null
        }
    }

}
