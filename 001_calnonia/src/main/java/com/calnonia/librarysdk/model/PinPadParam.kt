/*
 * Compile-time string constants holding PIN pad parameter keys; several constant names differ from
 * their key text.
 */
package com.calnonia.librarysdk.model

object PinPadParam {
    const val pinKeyIndex = "wkeyid"
    const val keyType = "keytype"
    const val random = "random"
    const val inputTimes = "inputtimes"
    const val minPinLength = "minlength"
    const val maxPinLength = "maxlength"
    const val pan = "pan"
    const val tips = "tips"
    const val isLkl = "is_lkl"
    const val online = "online"
}
