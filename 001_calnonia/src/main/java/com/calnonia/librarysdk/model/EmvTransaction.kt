package com.calnonia.librarysdk.model

import java.math.BigDecimal

/**
 * accountType is the only var, so changing it changes equals and hashCode. Every parameter has a
 * default, so Kotlin also emits a no-argument constructor, and Gson keeps these defaults for any
 * key missing from the JSON.
 */
data class EmvTransaction(
  val amount: BigDecimal = BigDecimal.ZERO,
  val terminalId: String = "",
  var accountType: String = "10",
  val tmsIp: String = "tms.example",
  val tmsPort: Int = 8080
)
