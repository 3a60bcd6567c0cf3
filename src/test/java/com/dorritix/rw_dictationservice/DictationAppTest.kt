/*
 * Drives PermissionsActivity, the key job that DictationApplication schedules, and
 * DirectBootStorageUtil under Robolectric. Permission tests launch a fresh activity and answer its
 * microphone request. Job tests point the service at a local HTTP server through the dictation.url
 * system property, run the pending job by hand and read the key from the DICTATION_PREFS file.
 * Storage tests write through directBootSafePreferences and read both storage areas back. tearDown
 * stops the last server and clears the property, so no test sees another's.
 */
package com.dorritix.rw_dictationservice

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.dorritix.rw_dictationservice.utils.DirectBootStorageUtil
import com.sun.net.httpserver.HttpServer
import keyservice.KeyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DictationAppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This context reads the device-protected storage, which is readable before the first unlock;
     * app itself reads the credential-protected storage.
     */
    private val deviceStorage = app.createDeviceProtectedStorageContext()
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("dictation.url")
    }

    /**
     * setup runs create, start and resume, so the request view is in place when a test taps it.
     */
    private fun launch() = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()

    /** Taps the request view and answers the request as the user does. */
    private fun answer(activity: PermissionsActivity, granted: Boolean) {
        activity.findViewById<View>(R.id.requestPermissions).performClick()
        // The tap must have requested RECORD_AUDIO and nothing else.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Granting on the shadow app makes later permission checks agree with the result delivered
        // next.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun launcherActivityAsksForTheMicrophoneAndClosesOnceGranted() {
        val activity = launch()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.requestPermissions).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.permissionsDenied).visibility)

        answer(activity, granted = true)

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusalForGoodShowsTheDeniedView() {
        // An interrupted request delivers empty arrays and leaves the request view.
        val interrupted = launch().apply { onRequestPermissionsResult(1, arrayOf(), intArrayOf()) }
        assertEquals(View.VISIBLE, interrupted.findViewById<View>(R.id.requestPermissions).visibility)

        // With the rationale flag set, a denial may still be asked again. Without it, the denial
        // is taken as final and the denied view replaces the request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        val asked = launch().also { answer(it, granted = false) }
        // With a rationale to show, the request stays.
        assertEquals(View.VISIBLE, asked.findViewById<View>(R.id.requestPermissions).visibility)
        assertEquals(View.GONE, asked.findViewById<View>(R.id.permissionsDenied).visibility)

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false)
        val activity = launch()
        answer(activity, granted = false)
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.requestPermissions).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permissionsDenied).visibility)
    }

    /** Runs the job that the app scheduled, as the scheduler would; true when it asked for a reschedule. */
    private fun runScheduledJob(): Boolean {
        // The job must be pending under DictationApplication's id, for DictationKeyService and any
        // network, exactly as its builder set it.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(DictationApplication.DICTATION_KEY_JOB_ID)!!
        assertEquals(ComponentName(app, DictationKeyService::class.java), job.service)
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.networkType)

        val service = Robolectric.setupService(DictationKeyService::class.java)
        // true says the work goes on after onStartJob returns, so the test polls every 20 ms, for
        // at most 10 s, until jobFinished has been called.
        assertTrue(service.onStartJob(null))
        val deadline = System.currentTimeMillis() + 10_000
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(service).isJobFinished)
        // The result is the reschedule flag that the service passed to jobFinished.
        return shadowOf(service).isRescheduleNeeded
    }

    private fun storedKey(context: Context) =
        context.getSharedPreferences("DICTATION_PREFS", Context.MODE_PRIVATE).getString("DICTATION_KEY", null)

    /** Points the service at a started server, in place of the one before. */
    private fun use(started: HttpServer) {
        // Only one server runs at a time, and the URL carries the port it was given.
        server?.stop(0)
        server = started
        System.setProperty("dictation.url", "http://127.0.0.1:${started.address.port}/api/Dictation?")
    }

    /**
     * Port 0 lets the OS pick a free port, which use reads back from the server's address.
     */
    private fun keyServer(key: String) = use(KeyServer.start(0, key))

    @Test
    fun theScheduledJobStoresTheKeyInDeviceProtectedStorage() {
        keyServer("key-123")
        // A good key finishes the job without a reschedule and is written to device-protected
        // storage only.
        assertFalse(runScheduledJob())
        assertEquals("key-123", storedKey(deviceStorage))
        assertNull(storedKey(app))
    }

    private fun serve(status: Int, reply: String) = use(
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/api/Dictation") { exchange ->
                val body = reply.toByteArray()
                // For HttpServer a length of -1 means no body, so an empty reply is sent without
                // one; any other length is exact.
                exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    )

    @Test
    fun anEmptyKeyOrAReplyThatIsNotJsonAsksForAReschedule() {
        // Each failing reply must ask for a reschedule and store nothing: an empty key, HTML, an
        // empty body, a 503 status and a stopped server.
        keyServer("")
        assertTrue(runScheduledJob())
        assertNull(storedKey(deviceStorage))

        serve(200, "<html>busy</html>")
        assertTrue(runScheduledJob())
        serve(200, "")
        assertTrue(runScheduledJob())
        // An error status, and then no server at all.
        serve(503, "busy")
        assertTrue(runScheduledJob())
        // The property still points at the old port, where nothing listens now.
        server!!.stop(0)
        assertTrue(runScheduledJob())
        assertNull(storedKey(deviceStorage))
    }

    @Test
    fun bootSafePreferencesLiveInDeviceProtectedStorageFromApi30() {
        // OLD is written to credential storage first, then named as a file to migrate when NEW is
        // opened.
        app.getSharedPreferences("OLD", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        DirectBootStorageUtil.directBootSafePreferences(app, arrayOf("OLD"), "NEW")!!.edit().putString("k", "n").commit()

        // Afterwards OLD's value is found in device-protected storage, and the write to NEW went
        // there alone.
        assertEquals("v", deviceStorage.getSharedPreferences("OLD", Context.MODE_PRIVATE).getString("k", null))
        assertEquals("n", deviceStorage.getSharedPreferences("NEW", Context.MODE_PRIVATE).getString("k", null))
        assertNull(app.getSharedPreferences("NEW", Context.MODE_PRIVATE).getString("k", null))
    }

    @Test
    fun belowApi30BootSafePreferencesAreOrdinaryOnes() {
        app.getSharedPreferences("NEW", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        // SDK_INT is a static field, so it is lowered to Q by reflection, and the finally block
        // restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            // A file named for migration is still read where it is.
            val prefs = DirectBootStorageUtil.directBootSafePreferences(app, arrayOf("NEW"), "NEW")!!
            assertEquals("v", prefs.getString("k", null))
            prefs.edit().putString("k", "n").commit()
            // Without a name, the default preferences.
            DirectBootStorageUtil.directBootSafePreferences(app, arrayOf())!!.edit().putString("d", "x").commit()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
        // At Q both writes stay in credential storage: NEW in its own file, and the unnamed call
        // in the default packageName_preferences file.
        assertEquals("n", app.getSharedPreferences("NEW", Context.MODE_PRIVATE).getString("k", null))
        assertNull(deviceStorage.getSharedPreferences("NEW", Context.MODE_PRIVATE).getString("k", null))
        assertEquals("x", app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).getString("d", null))
    }
}
