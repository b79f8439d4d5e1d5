/*
 * Converts between byte arrays and hex strings, writes text as hex character codes, and formats
 * dates, through top-level functions that share no state. hexStringToBytes reads each pair of
 * digits through hexCharToInt and packs them into one byte, while bytesToHexString goes the other
 * way and returns uppercase text.
 */
package com.calnonia.librarysdk.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each byte becomes two digits, high nibble first; masking with 0x0f drops the sign bits of
 * negative bytes, so byte -1 gives "ff" and then "FF" after uppercasing.
 */
fun bytesToHexString(bytes: ByteArray?): String? {
    if (bytes == null) {
        return null
    }
    val ret = StringBuilder(2 * bytes.size)
    for (i in bytes.indices) {
        var b: Int
        b = 0x0f and (bytes[i].toInt() shr 4)
        ret.append("0123456789abcdef"[b])
        b = 0x0f and (bytes[i].toInt() shr 0)
        ret.append("0123456789abcdef"[b])
    }



    return ret.toString().uppercase(Locale.getDefault())
}

fun hexStringToBytes(hexString: String?): ByteArray? {
    var hexString: String = hexString ?: return null
    //strip any non-hex characters before decoding
    var sz = hexString.length
    for (char in hexString.toCharArray()) {
        if (!(char in '0'..'9' || char in 'A'..'F' || char in 'a'..'f')) {
            hexString = hexString.replace(Regex("[^[0-9][A-F][a-f]]"), "")
            sz = hexString.length
            break
        }
    }
    val ret = ByteArray(sz / 2)
    var i = 0
    // Each pair of digits fills one byte: "1A" gives 1 shl 4 or 10 = 26.
    while (i < sz) {
        ret[i / 2] = (hexCharToInt(hexString[i]) shl 4 or hexCharToInt(
            hexString[i + 1]
        )).toByte()
        i += 2
    }
    return ret
}
fun hexCharToInt(c: Char): Int {
    if (c in '0'..'9') {
        return c - '0'
    }
    if (c in 'A'..'F') {
        return c - 'A' + 10
    }
    if (c in 'a'..'f') {
        return c - 'a' + 10
    }
    throw RuntimeException("invalid hex char '$c'")
}

/**
 * Integer.toHexString writes each char code without leading zeros, so "AB" gives "4142", but a
 * code below 0x10 adds a single digit.
 */
fun asciiToHex(asciiStr: String): String {
    val chars = asciiStr.toCharArray()
    val hex = StringBuilder()

    chars.forEach {
        hex.append(Integer.toHexString(it.code))
    }

    return hex.toString()
}






/**
 * A pattern that SimpleDateFormat rejects yields an empty string after the stack trace is printed,
 * instead of throwing.
 */
fun format(date: Date, pattern: String): String = runCatching{ SimpleDateFormat(pattern, Locale.ENGLISH).format(date)}.onFailure { it.printStackTrace() }.getOrNull()?:""
