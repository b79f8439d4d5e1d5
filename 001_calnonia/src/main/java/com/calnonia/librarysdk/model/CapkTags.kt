package com.calnonia.librarysdk.model

/**
 * Values are uppercase hex, the same case that bytesToHexString produces.
 */
object CapkTags {
    // Defines the tags that can be present in a CAPK card for configuring its settings
    const val rid = "9F06"
    const val keyIndex = "9F22"
    const val expirationDate = "DF05"
    const val algorithmIndicatorHash = "DF06"
    const val algorithmIndicatorKey = "DF07"
    const val modulus = "DF02"
    const val exponent = "DF04"
    const val sha1Checksum = "DF03"
}
