// Stand-in for the Datadog Android SDK 1.x, which no registry here serves: only the members that
// com.dorritix.logging calls. Its Logger writes to logcat; nothing is sent to Datadog's service.
package com.datadog.android

import android.content.Context
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

object Datadog {
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, credentials: Credentials, configuration: Configuration, trackingConsent: TrackingConsent) {
        initialized = true
    }

    /** Sets the level of the SDK's own console messages; this stand-in writes none. */
    @JvmStatic
    fun setVerbosity(level: Int) = Unit

    @JvmStatic
    fun isInitialized() = initialized
}
