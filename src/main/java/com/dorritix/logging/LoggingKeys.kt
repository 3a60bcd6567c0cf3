/*
 * Names the attribute keys used in logging maps and logger attributes. Logging imports the device
 * id, locale and time zone keys for its default attributes, while the rest serve as map keys for
 * the level helpers.
 */
package com.dorritix.logging

object LoggingKeys {

    const val AUTHORITY_KEY = "authority"
    const val SERIAL_KEY = "serialNumber"
    const val EVENT_NAME_KEY = "eventName"
    const val APPLICATION_KEY = "application"
    const val COMMAND_KEY = "command"
    const val CONFIDENCE_VALUE_KEY = "confidenceValue"
    const val CHARACTER_COUNT_KEY = "characterCount"
    const val SYLLABLE_COUNT_KEY = "syllableCount"
    const val URL_KEY = "url"
    const val VISIBLE_PACKAGE_KEY = "visiblePackage"
    const val LANGUAGE_KEY = "language"
    const val CURRENT_TIMEZONE_KEY = "currentTimeZone"
    const val CURRENT_LOCALE_KEY = "currentLocale"
    const val DEVICE_ID_KEY = "deviceId"
    /**
     * The stored key is just "previous", not the constant's full name.
     */
    const val PREVIOUS_LANGUAGE_KEY = "previous"
    const val PACKAGE_NAME_KEY = "packageName"
    const val WIFI_KEY = "wifi"
    const val BLUETOOTH_KEY = "bluetooth"
    const val POWER_KEY = "power"
    const val IOT_KEY = "iot"
    const val COMPANION_PIN_KEY = "CompanionPin"
}
