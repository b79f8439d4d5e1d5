package com.calnonia.librarysdk.model

/**
 * The reasons that the EMV kernel reports through onTransResult when a transaction ends without
 * going online.
 */
object CardSearchError {
    const val TRANS_REASON_REJECT = 1
    const val TRANS_REASON_STOP = 2
    const val TRANS_REASON_FALLBACK = 3
    const val TRANS_REASON_OTHER_UI = 4
}
