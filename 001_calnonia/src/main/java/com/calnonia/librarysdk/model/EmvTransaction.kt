package com.calnonia.librarysdk.model

import java.math.BigDecimal

/**
 * accountType is the only var, so changing it changes equals and hashCode.
 */
data class EmvTransaction(
  val amount: BigDecimal,
  val terminalId: String,
  var accountType: String = "10",
  val tmsIp: String = "tms.example",
  val tmsPort: Int = 8080
)
