/*
 * Starts the EMV entry screen for a payment. The payload is converted into an EmvTransaction,
 * written to JSON with Gson, and passed as a string extra; the result comes back to the caller
 * under requestCode.
 */
package com.calnonia.librarysdk.ui

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnonia.librarysdk.helper.transform
import com.calnonia.librarysdk.model.EmvTransaction
import java.lang.reflect.Type

object ThreeLineStarter {
    fun startForResult(
        activity: Activity,
        requestCode: Int,
        emvPayload: EmvPayload
    ) {
        val emvTransaction = emvPayload.transform()
        // The TypeToken gives Gson the exact target type to serialize against.
        val emvTransactionType: Type = object : TypeToken<EmvTransaction>() {}.type
        val emvTrxDetailsString: String =
            Gson().toJson(emvTransaction, emvTransactionType)

        Intent(activity, EmvEntryActivity::class.java).also {
            // EmvEntryActivity reads the JSON back under this same key.
            it.putExtra(EmvEntryActivity.DATA_KEY, emvTrxDetailsString)
            activity.startActivityForResult(it, requestCode)

        }
    }
}
