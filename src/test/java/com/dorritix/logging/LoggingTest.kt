/*
 * Checks that Logging writes nothing until defaultDatadogLogger has set up a logger. After that,
 * each level method and Timber must reach the Datadog Logger, which prints to logcat under the tag
 * Datadog, so ShadowLog can read the lines back.
 */
package com.dorritix.logging

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private fun datadogLines() = ShadowLog.getLogsForTag("Datadog")

    @After
    fun tearDown() {
        // Clearing the logger and every Timber tree resets the shared Logging state, since the
        // next test expects no output before setup.
        Logging.logger = null
        Timber.uprootAll()
    }

    @Test
    fun levelMethodsLogTheActionAndMapAfterSetup() {
        Logging.i("before_setup", mapOf("a" to "b"))
        assertTrue(datadogLines().isEmpty())

        assertNotNull(Logging.defaultDatadogLogger(RuntimeEnvironment.getApplication()))
        Logging.i("dictation_started", mapOf("language" to "en-US"))

        val line = datadogLines().single()
        assertEquals(Log.INFO, line.type)
        // The line is the action, then the map as JSON, then the attribute map. The attribute map
        // holds deviceId, locale, time zone and the call's own keys.
        assertTrue(line.msg, line.msg.startsWith("dictation_started {\"language\":\"en-US\"} {"))
        listOf("deviceId=", "currentLocale=en_US", "currentTimeZone=${TimeZone.getDefault().id}", "language=en-US")
            .forEach { assertTrue(line.msg, line.msg.contains(it)) }

        val levels = mapOf<Int, (String, Map<String, String>) -> Unit>(
            Log.VERBOSE to { a, m -> Logging.v(a, m) }, Log.DEBUG to { a, m -> Logging.d(a, m) },
            Log.WARN to { a, m -> Logging.w(a, m) }, Log.ERROR to { a, m -> Logging.e(a, m) },
            Log.ASSERT to { a, m -> Logging.wtf(a, m) }
        )
        // Each level method must reach logcat at the matching priority, and an empty map is
        // written as {}.
        levels.forEach { (level, log) ->
            log("at_$level", emptyMap())
            assertEquals(level, datadogLines().last().type)
            assertTrue(datadogLines().last().msg.startsWith("at_$level {}"))
        }

        Timber.w("from timber")
        assertEquals(Log.WARN, datadogLines().last().type)
        // Timber lines carry no JSON map: the attributes follow the message directly.
        assertTrue(datadogLines().last().msg.startsWith("from timber {deviceId="))
    }
}
