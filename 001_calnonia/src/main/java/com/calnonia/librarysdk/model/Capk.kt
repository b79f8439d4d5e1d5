package com.calnonia.librarysdk.model

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Defines a **Certification Authority Public Key** where all the public key information is defined
 * */

data class Capk (
    @SerializedName("issuer")
    val issuer: String,

    @SerializedName("rid")
    val rid: String,

    @SerializedName("keyIndex")
    val keyIndex: String,

    @SerializedName("expirationDate")
    val expirationDate: Date,

    @SerializedName("modulus")
    val modulus: String,

    @SerializedName("exponent")
    val exponent: String,

    @SerializedName("sha1CheckSum")
    val sha1CheckSum: String,
        )
