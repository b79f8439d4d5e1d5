/*
 * Holds an EMV request's amount, terminal and TMS endpoint, with Gson field names.
 */
package com.calnonia.librarysdk.ui

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * TMS host and port take defaults when callers omit them.
 */
data class EmvPayload(
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("terminalId")
    val terminalId: String,
    @SerializedName("tmsIp")
    val tmsIp: String = "tms.example",
    @SerializedName("tmsPort")
    val tmsPort: Int = 8080
)
