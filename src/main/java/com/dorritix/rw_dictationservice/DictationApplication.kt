/*
 * Each time the app process starts, schedules the one job with id DICTATION_KEY_JOB_ID to run
 * DictationKeyService once any network is connected. Scheduling again under the same id replaces
 * the pending job rather than adding one.
 */
package com.dorritix.rw_dictationservice

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName

/**
 * Schedules DictationKeyService, which fetches the dictation key once a network is connected.
 */
class DictationApplication : Application() {
    companion object {
        const val DICTATION_KEY_JOB_ID = 1
    }

    override fun onCreate() {
        super.onCreate()
        val job = JobInfo.Builder(DICTATION_KEY_JOB_ID, ComponentName(this, DictationKeyService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        getSystemService(JobScheduler::class.java).schedule(job)
    }
}
