// Stand-in for the Datadog Android SDK 1.x Logger (see com/datadog/android/Datadog.kt): each line
// goes to logcat at its level, with the logger's attributes and the call's, when logcat logs are
// enabled. Sending to Datadog's service is not rebuilt.
package com.datadog.android.log

import android.util.Log

class Logger private constructor(private val logcatLogsEnabled: Boolean) {
    private val attributes = LinkedHashMap<String, Any?>()

    class Builder {
        private var logcatLogsEnabled = false

        // The flag is ignored here; in the Datadog SDK it adds network details to each log.
        fun setNetworkInfoEnabled(enabled: Boolean) = this

        fun setLogcatLogsEnabled(enabled: Boolean) = apply { logcatLogsEnabled = enabled }

        fun setDatadogLogsEnabled(enabled: Boolean) = this

        // Ignored here, while the SDK attaches the active trace to each log.
        fun setBundleWithTraceEnabled(enabled: Boolean) = this

        fun build() = Logger(logcatLogsEnabled)
    }

    fun addAttribute(key: String, value: String?) {
        attributes[key] = value
    }

    fun v(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.VERBOSE, message, throwable, attributes)

    fun d(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.DEBUG, message, throwable, attributes)

    fun i(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.INFO, message, throwable, attributes)

    fun w(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.WARN, message, throwable, attributes)

    fun e(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.ERROR, message, throwable, attributes)

    fun wtf(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.ASSERT, message, throwable, attributes)

    internal fun log(priority: Int, message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        if (!logcatLogsEnabled) return
        val stackTrace = throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""
        Log.println(priority, TAG, "$message ${this.attributes + attributes}$stackTrace")
    }

    private companion object {
        const val TAG = "Datadog"
    }
}
