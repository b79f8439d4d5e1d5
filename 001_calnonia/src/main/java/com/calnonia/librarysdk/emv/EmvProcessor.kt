/*
 * Runs one payment in stages. startEmv stores the TMS address in dataStore for the request factory
 * and binds the terminal services. On the dispatcher it then runs the key exchange and loads the
 * keys, AIDs and CAPKs into the kernel, and only after that starts the card search. A
 * CheckCardListener reports Loading, Error and Success results, and each is passed on to the
 * caller's callback. A Success carries the card's EmvData into sendPurchase, which builds the ISO
 * 8583 request, sends it through the factory and maps the reply into a Bundle keyed by IsoFields.
 * emvManager, checkCardManager and deviceService come from BaseProcessor and are shared by these
 * steps.
 */
package com.calnonia.librarysdk.emv

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.calnonia.librarysdk.data.SharePreference
import com.calnonia.librarysdk.helper.IsoFields
import com.calnonia.librarysdk.model.EmvData
import com.calnonia.librarysdk.model.EmvResult
import com.calnonia.librarysdk.model.EmvTransaction
import com.kelux.medusa.lib.factory.NibssRequestsFactory
import com.kelux.medusa.lib.models.transaction.ISO8583TransactionRequest

import java.io.IOException
import java.math.RoundingMode
import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs one card payment: binds the terminal's device service, loads the keys from the TMS host and
 * the EMV parameters, waits for a swiped or inserted card, takes the PIN and sends the purchase to
 * the TMS host. Every step reports through the callback; the host's answer ends it as a Bundle.
 */
class EmvProcessor internal constructor(
    private val context: Context,
    private val config: Configurations,
    private val dispatcher: CoroutineDispatcher,
    private val dataStore: SharePreference,
    private val factory: NibssRequestsFactory
) : BaseProcessor(context) {

    /**
     * Returns as soon as the card search has started. The card, PIN and host steps finish later,
     * so the final Error or Success reaches callback from the listener, not as a return value.
     */
    suspend fun startEmv(emvTransaction: EmvTransaction, callback: (EmvResult<Bundle>) -> Unit) {
        // The request factory reads the host and port from the same store.
        dataStore.tmsIp = emvTransaction.tmsIp
        dataStore.tmsPort = emvTransaction.tmsPort

        callback(EmvResult.Loading(true, "Connecting to terminal"))
        // && skips the second bind when the first fails. runCatching turns an exception from
        // bindAidlSystemService into false, so that case also ends as an Error result here instead
        // of escaping.
        val bound = bindToDeviceService() && runCatching { bindAidlSystemService() }.getOrDefault(false)
        if (!bound || deviceService == null) {
            callback(EmvResult.Error("Could not connect to the terminal's device service"))
            return
        }

        try {
            // withContext suspends startEmv until the keys and parameters are loaded, so no card
            // search begins before the kernel holds them. callback is also called from this
            // context.
            withContext(dispatcher) {
                callback(EmvResult.Loading(true, "Loading keys"))
                // Only IOException is caught below. Any other exception from the exchange or the
                // loads leaves startEmv to its caller.
                val keys = factory.performKeyExchange()
                val masterKeyLoaded = writeMasterKey(MASTER_KEY_INDEX, keys.masterKey, keys.masterKeyCheckValue)
                val pinKeyLoaded =
                    writePinKey(MASTER_KEY_INDEX, EmvData.pinKeyIndex.toByte(), keys.pinKey, keys.pinKeyCheckValue)
                // Both load results go to the log only, so AID and CAPK loading goes ahead whether
                // or not the keys were written.
                Log.d(TAG, "master key loaded: $masterKeyLoaded, pin key loaded: $pinKeyLoaded")
                config.buildAidList().forEach { emvManager.addAidParam(config.convertAIDtoTLV(it)) }
                config.buildAllCapks(context).forEach { emvManager.addCapkParam(config.convertCapkToTlv(it)) }
            }
        } catch (exception: IOException) {
            exception.printStackTrace()
            // PaymentTest matches on this "Key exchange failed" prefix when the host cannot be
            // reached.
            callback(EmvResult.Error("Key exchange failed: ${exception.message}"))
            return
        }

        // setScale(2, HALF_UP) fixes exactly two decimals, so 1500 becomes "1500.00" and 250.505
        // becomes "250.51". sendPurchase depends on this when it strips the point to get minor
        // units.
        val emvData = EmvData(
            amount = emvTransaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
            accountType = emvTransaction.accountType
        )
        val checkCardListener = CheckCardListener(emvData, this, dispatcher)
        checkCardListener.setListener { result ->
            when (result) {
                is EmvResult.Loading -> {
                    callback(result)
                    // A swiped card has no kernel to ask for the PIN, so the pad is shown here.
                    if (result.isLoading && emvData.cardType == EmvData.Companion.CardType.MAG) {
                        CoroutineScope(dispatcher).launch { checkCardListener.showPinPad(Bundle()) }
                    }
                }
                is EmvResult.Error -> callback(result)
                is EmvResult.Success -> CoroutineScope(dispatcher).launch {
                    callback(EmvResult.Loading(true, "Processing"))
                    callback(sendPurchase(result.data, emvTransaction))
                }
            }
        }
        callback(EmvResult.Loading(true, "Insert or swipe card"))
        checkCardManager.checkCard(true, true, false, CARD_TIMEOUT_SECONDS, checkCardListener)
    }

    private fun sendPurchase(emvData: EmvData, emvTransaction: EmvTransaction): EmvResult<Bundle> {
        // One Date feeds all three time fields, so the transmission stamp, local time and local
        // date describe the same instant even if a second or midnight passes while the request is
        // built.
        val now = Date()
        val request = ISO8583TransactionRequest().apply {
            pan = emvData.cardNumber
            accountType = emvData.accountType
            // Removing the point turns the amount into minor units, so "20.00" becomes "2000".
            // This works because startEmv always formats the amount with exactly two decimals.
            amount = emvData.amount.replace(".", "")
            rrn = generateRRN()
            transmissionDateTime = transmissionDateAndTime(now)
            localTime = timeLocalDate(now)
            localDate = dateLocalTransaction(now)
            expiryDate = emvData.expiringDate
            cardSequenceNumber = emvData.serialNumber
            // Only an IC card gets CHIP_ENTRY_MODE; a swipe or any other card type is sent with
            // STRIPE_ENTRY_MODE.
            posEntryMode = if (emvData.cardType == EmvData.Companion.CardType.IC) CHIP_ENTRY_MODE else STRIPE_ENTRY_MODE
            track2Data = emvData.secondTrackData
            terminalId = emvTransaction.terminalId
            pinBlock = emvData.cpDebug
            iccData = emvData.iccData
        }
        // Only IOException becomes an Error result here. Other exceptions from purchase propagate
        // into the coroutine that called sendPurchase.
        return try {
            val response = factory.purchase(request)
            EmvResult.Success(Bundle().apply {
                putString(IsoFields.panField2, response.pan)
                putString(IsoFields.processingCodeField3, response.processingCode)
                putString(IsoFields.transactionAmountField4, response.amount)
                putString(IsoFields.transactionSettlementAmountField7, response.transmissionDateTime)
                putString(IsoFields.stanField11, response.stan)
                putString(IsoFields.localTransactionTimeField12, response.localTime)
                putString(IsoFields.localTransactionDateField13, response.localDate)
                putString(IsoFields.cardExpirationDateField14, response.expiryDate)
                putString(IsoFields.posEntryModeField22, response.posEntryMode)
                putString(IsoFields.cardSequenceNumberField23, response.cardSequenceNumber)
                putString(IsoFields.track2DataField35, response.track2Data)
                putString(IsoFields.retrievalReferenceNumberField37, response.rrn)
                putString(IsoFields.authorizationIdResponseField38, response.authorizationId)
                putString(IsoFields.responseCodeField39, response.responseCode)
                putString(IsoFields.terminalIdField41, response.terminalId)
                putString(IsoFields.iCCDataField55, response.iccData)
                putString(IsoFields.responseMessage, response.responseMessage)
            })
        } catch (exception: IOException) {
            exception.printStackTrace()
            EmvResult.Error("Could not reach the TMS host: ${exception.message}")
        }
    }

    companion object {
        private val TAG = EmvProcessor::class.java.name
        private const val MASTER_KEY_INDEX: Byte = 0
        private const val CARD_TIMEOUT_SECONDS = 60
        private const val STRIPE_ENTRY_MODE = "021"
        private const val CHIP_ENTRY_MODE = "051"
    }
}
