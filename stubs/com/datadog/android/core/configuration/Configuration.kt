// Stand-in for the Datadog Android SDK 1.x configuration (see com/datadog/android/Datadog.kt). The
// settings and credentials would steer sending to Datadog's service, which is not rebuilt, so none is kept.
package com.datadog.android.core.configuration

class Configuration private constructor() {
    class Builder(logsEnabled: Boolean, tracesEnabled: Boolean, crashReportsEnabled: Boolean, rumEnabled: Boolean) {
        fun setUploadFrequency(uploadFrequency: UploadFrequency) = this

        fun setBatchSize(batchSize: BatchSize) = this

        fun build() = Configuration()
    }
}

class Credentials(clientToken: String, envName: String, variant: String, rumApplicationId: String?)

enum class BatchSize { SMALL }

enum class UploadFrequency { FREQUENT }
