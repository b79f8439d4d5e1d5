/*
 * Generic tag-length-value triple; each part has its own covariant type.
 */
package com.calnonia.librarysdk.model

data class Tlv<out T, out E, out V>
(
    val tag: T,
    val length: E,
    val value: V,
)
