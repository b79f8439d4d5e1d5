package com.calnonia.librarysdk.helper

import com.calnonia.librarysdk.model.EmvTransaction
import com.calnonia.librarysdk.ui.EmvPayload

/**
 * Only amount, terminalId and the tms address are copied from the payload.
 */
fun EmvPayload.transform(): EmvTransaction {
    // the third constructor parameter keeps its default value
    return EmvTransaction(amount, terminalId, tmsIp = tmsIp, tmsPort = tmsPort)
}
