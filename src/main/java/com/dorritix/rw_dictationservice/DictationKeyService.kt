/*
 * Refreshes a dictation key from a key server as a scheduled job. onStartJob runs
 * refreshDictationKey on an IO coroutine, which downloads the reply, parses it with Gson into a
 * DictationKey and saves a non-empty key to preferences. Any failure returns null, and the job
 * then finishes with a reschedule request. onStopJob cancels the running coroutine held in
 * serviceJob.
 */
package com.dorritix.rw_dictationservice

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorritix.rw_dictationservice.model.DictationKey
import com.dorritix.rw_dictationservice.utils.DirectBootStorageUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DictationKeyService : JobService() {

    /**
     * Holds the coroutine started by onStartJob so that onStopJob can cancel it. Each start
     * replaces it.
     */
    private var serviceJob: Job? = null
    private val ioScope  = CoroutineScope(Dispatchers.IO)

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Refresh key job is now executing")

        serviceJob = ioScope.launch {
            val key = this@DictationKeyService.refreshDictationKey()
            // Ask for a reschedule when the key could not be refreshed
            jobFinished(params, key == null)
        }

        // Returning true tells the system the work goes on in the coroutine, so the job counts as
        // running until jobFinished is called there.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        serviceJob?.cancel()
        // Returning true asks the system to reschedule the job after it was stopped early.
        return true
    }

    companion object {
        private val TAG = DictationKeyService::class.simpleName

        private const val DICTATION_URL = "https://keyservice.example/api/Dictation?"

        /**
         * Declared as a Context extension so the preferences can be opened with any Context, here
         * the service itself. It returns the new key, or null on any failure.
         */
        fun Context.refreshDictationKey(): String? {
            Log.d(TAG, "Refreshing key")

            // The system property dictation.url, when set, points the service at another key server.
            val url = URL(System.getProperty("dictation.url", DICTATION_URL))
            val conn = url.openConnection()
            val content = StringBuilder()
            // readLine drops line breaks, so the JSON arrives joined into one line. No connection
            // or an error status counts as failure, so the caller reschedules.
            try {
                BufferedReader(InputStreamReader(conn.inputStream, "utf-8")).use {
                    var line = it.readLine()
                    while (line != null) {
                        content.append(line)
                        line = it.readLine()
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Error fetching dictation key.", e)
                return null
            }

            var dictationKey: DictationKey?
            try {
                // Gson yields null for empty content instead of throwing, and the check below
                // catches that.
                dictationKey = Gson().fromJson(content.toString(), DictationKey::class.java)
            } catch (e: JsonSyntaxException) {
                Log.e(TAG, "Error parsing dictation key response json.", e)
                return null
            }

            // An empty reply or key counts as failure, so the caller reschedules.
            if (dictationKey?.key.isNullOrEmpty()) {
                Log.e(TAG, "Error getting subscription key for Dictation Service.")
                return null
            }

            val prefs = DirectBootStorageUtil.directBootSafePreferences(this, arrayOf("DICTATION_KEY"), "DICTATION_PREFS")
            // When no preferences are returned, the write is skipped, but the key is still
            // returned as a success.
            prefs?.edit()?.run {
                putString(
                    "DICTATION_KEY",
                    dictationKey.key
                )?.apply()
            }

            Log.d(TAG, "Key successfully refreshed")

            return dictationKey.key
        }
    }
}
