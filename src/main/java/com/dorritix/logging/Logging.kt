/*
 * Sets up a Datadog logger and exposes level-named helpers that forward an action string and a
 * string map to it. defaultDatadogLogger must run first: until it assigns logger, every helper
 * does nothing because of the safe call. Each helper sends the map both as JSON text appended to
 * the message and as log attributes. Setup also tags logs with the device id, locale and time
 * zone, and plants a Timber tree so Timber calls reach the same logger.
 */
package com.dorritix.logging

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.BatchSize
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.core.configuration.UploadFrequency
import com.datadog.android.log.Logger
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.timber.DatadogTree
import com.dorritix.logging.LoggingKeys.CURRENT_LOCALE_KEY
import com.dorritix.logging.LoggingKeys.CURRENT_TIMEZONE_KEY
import com.dorritix.logging.LoggingKeys.DEVICE_ID_KEY
import org.json.JSONObject
import timber.log.Timber
import java.util.TimeZone

@Suppress("RestrictedApi")
object Logging {

    private val TAG = this::class.qualifiedName

    /**
     * Null until defaultDatadogLogger runs; public, so callers can replace it.
     */
    var logger: Logger? =null

    // DataDog logging keys
    const val DATADOG_CLIENT_TOKEN = "<DATADOG_CLIENT_TOKEN>"
    const val DATADOG_RUM_APPLICATION_ID = "<DATADOG_RUM_APPLICATION_ID>"

    @JvmStatic
    fun v(action: String, map: Map<String, String>, throwable: Throwable? = null) {
        // Action "open" with map {a=b} produces the message: open {"a":"b"}. The throwable may be
        // null.
        logger?.v("${action} ${JSONObject(map)}", throwable, map)
    }

    @JvmStatic
    fun d(action: String, map: Map<String, String>, throwable: Throwable? = null) {
        logger?.d("${action} ${JSONObject(map)}", throwable, map)
    }

    @JvmStatic
    fun i(action: String, map: Map<String, String>, throwable: Throwable? = null) {
        logger?.i("${action} ${JSONObject(map)}", throwable, map)
    }

    @JvmStatic
    fun w(action: String, map: Map<String, String>, throwable: Throwable? = null) {
        logger?.w("${action} ${JSONObject(map)}", throwable, map)
    }

    @JvmStatic
    fun e(action: String, map: Map<String, String>, throwable: Throwable? = null) {
        logger?.e("${action} ${JSONObject(map)}", throwable, map)
    }

    @JvmStatic
    fun wtf(action: String, map: Map<String, String>, throwable: Throwable? = null) {
        logger?.wtf("${action} ${JSONObject(map)}", throwable, map)
    }

    // default Datadog Logger
    @JvmStatic
    fun defaultDatadogLogger(context: Context): Logger? {
        // Uploads are frequent and in small batches.
        val configuration = Configuration.Builder(
            true,
            true,
            true,
            false
        )
            .setUploadFrequency(UploadFrequency.FREQUENT)
            .setBatchSize(BatchSize.SMALL)
            .build()
        val credentials = Credentials(
            DATADOG_CLIENT_TOKEN,
            "release",
            "",
            DATADOG_RUM_APPLICATION_ID
        )
        // Consent is passed as GRANTED, so collected logs are eligible for upload at once.
        Datadog.initialize(context, credentials, configuration, TrackingConsent.GRANTED)
        Datadog.setVerbosity(Log.INFO)
        // The result is only reported to logcat; the logger is built whether or not initialization
        // succeeded.
        if (Datadog.isInitialized()) {
            Log.d("DatadogLogger", "Logging successfully initialised.")
        } else {
            Log.e("DatadogLogger", "Logging failed to initialize.")
        }

        // Calling this method again replaces logger and plants another DatadogTree, so each Timber
        // message is then forwarded once per planted tree.
        logger = Logger.Builder()
            .setNetworkInfoEnabled(true)
            .setLogcatLogsEnabled(true)
            .setDatadogLogsEnabled(true)
            .setBundleWithTraceEnabled(true)
            .build()

        logger?.addAttribute(
            DEVICE_ID_KEY,
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        )
        // The first entry of the configuration's LocaleList is the primary locale.
        logger?.addAttribute(
            CURRENT_LOCALE_KEY,
            context.resources.configuration.locales.get(0).toString()
        )
        logger?.addAttribute(
            CURRENT_TIMEZONE_KEY,
            TimeZone.getDefault().id
        )
        logger?.let { Timber.plant(DatadogTree(it)) }

        // Returns the same instance that is stored in logger.
        return  logger
    }
}
