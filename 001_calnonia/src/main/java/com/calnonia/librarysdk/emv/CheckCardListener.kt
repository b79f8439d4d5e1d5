/*
 * Receives card-detection callbacks from the terminal's check-card service and turns them into
 * EmvResult updates for the one callback set by setListener. A swiped card is checked and copied
 * into emvData right away. A chip card starts the EMV kernel through emvManager, whose
 * emvProcessListener answers kernel prompts, reads tags into emvData and asks for a PIN through
 * pinPadListener. isGetPin and isOnline are shared by both listeners and decide whether a
 * confirmed PIN goes back to the kernel or ends the flow with Success. setListener must run before
 * any callback arrives, and emvData is changed in place throughout.
 */
package com.calnonia.librarysdk.emv

import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.calnonia.librarysdk.helper.bytesToHexString
import com.calnonia.librarysdk.helper.hexStringToBytes
import com.calnonia.librarysdk.model.CardSearchError
import com.calnonia.librarysdk.model.EmvData
import com.calnonia.librarysdk.model.EmvResult
import com.calnonia.librarysdk.model.PinPadParam
import com.topwise.cloudpos.aidl.AidlDeviceService
import com.topwise.cloudpos.aidl.card.AidlCheckCardListener
import com.topwise.cloudpos.aidl.emv.PCardLoadLog
import com.topwise.cloudpos.aidl.emv.PCardTransLog
import com.topwise.cloudpos.aidl.magcard.TrackData
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad
import com.topwise.cloudpos.aidl.pinpad.GetPinListener
import com.topwise.sdk.emv.EmvManager
import com.topwise.sdk.emv.EmvTransData
import com.topwise.sdk.emv.OnEmvProcessListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes every card field it reads into the emvData passed in, and starts pin pad work in new
 * coroutines on the given dispatcher.
 */
internal class CheckCardListener(
    private val emvData: EmvData,
    private val baseProcessor: BaseProcessor,
    private val dispatcher: CoroutineDispatcher
): AidlCheckCardListener.Stub() {
    /**
     * lateinit with no default, so any card or pin pad callback that arrives before setListener
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: (EmvResult<EmvData>) -> Unit

    private val deviceService: AidlDeviceService by lazy {
        if (baseProcessor.deviceService == null) throw IllegalStateException(
            "Device service cannot be null at this point"
        )
        baseProcessor.deviceService!!
    }

    /**
     * Read from baseProcessor on first use and cached for the life of this listener.
     */
    private val emvManager: EmvManager by lazy { baseProcessor.emvManager }

    private val pinPad: AidlPinpad by lazy { baseProcessor.pinPad }

    /**
     * Set once Cancel is pressed on the pin pad, so a later onTransResult from the kernel does not
     * send a second error.
     */
    private var mIsCancleInputKey = false

    /**
     * Set in onRequestOnline; from then on onTransResult sends no error and onConfirmInput ends
     * the flow with Success instead of importing the PIN.
     */
    private var isOnline: Boolean = false
    /**
     * Set when the kernel asks for a PIN, so onRequestOnline knows whether it still has to open
     * the pin pad.
     */
    private var isGetPin: Boolean = false

    private val emvProcessListener = object : OnEmvProcessListener {
        override fun finalAidSelect() {
            Log.d(TAG,"emvProcessListener.finalAidSelect()")
            // Terminal configurations are loaded again here and in requestImportAmount, so they
            // are in place before the kernel goes on.
            baseProcessor.loadTerminalConfigurations()
            emvManager.importFinalAidSelectRes(true)
        }

        override fun requestImportAmount(type: Int) {
            Log.d(TAG,"requestImportAmount(type: $type)")

            baseProcessor.loadTerminalConfigurations()

            // The amount is passed to the kernel as the raw emvData.amount string, while
            // getEmvTransData sends it as an integer with the dot removed.
            val result = emvManager.importAmount(emvData.amount)
            Log.d(TAG,"Import amount result ==> $result")

        }

        override fun requestTipsConfirm(tips: String?) {
            Log.d(TAG,"requestTipsConfirm() ==> $tips")

        }

        override fun requestAidSelect(times: Int, aids: Array<out String>?) {
            Log.d(TAG,"requestAidSelect(times: $times, aids: $aids)")

            // Always answers with index 0, whatever list the kernel offers.
            val res = emvManager.importAidSelectRes(0)
            Log.d(TAG,"Aid select result ==> $res")
        }

        override fun requestEcashTipsConfirm() {
            Log.d(TAG,"requestEcashTipsConfirm()")
            // Always declines the e-cash prompt.
            val result = emvManager.importECashTipConfirmRes(false)
            Log.d(TAG,"requestEcashTipsConfirm: $result")
        }

        override fun onConfirmCardInfo(cardNo: String?) {
            Log.d(TAG,"onConfirmCardInfo()")
            emvData.cardType = EmvData.Companion.CardType.IC
            // A null PAN becomes an empty string, which is also what getPinPadParam later sends to
            // the pin pad.
            emvData.cardNumber = cardNo ?: ""
            updateCardHolderName() //Use Emv Tag 5F20
            callback.invoke(
                EmvResult.Loading(true, "Card detected")
            )
            // The Loading update is sent before the card info is confirmed, so the UI sees the
            // card before the kernel goes on.
            baseProcessor.emvManager.importConfirmCardInfoRes(true)
        }

        override fun requestImportPin(type: Int, lastTimeFlagged: Boolean, amount: String?) {
            Log.d(TAG,"requestImportPin( type: $type, lastTimeFlagged: $lastTimeFlagged, amount: $amount )")
            isGetPin = true
            Log.d(TAG,"type: $type, lastTimeFlagged: $lastTimeFlagged, amount: $amount")
            val bundle = Bundle()
            // Kernel PIN type 3 maps to pin pad key type 0; every other type maps to 1.
            bundle.putInt(PinPadParam.keyType, if (type == 3) 0 else 1)
            // The pin pad is opened on the dispatcher so this kernel callback returns without
            // waiting for it.
            CoroutineScope(dispatcher).launch { showPinPad(bundle) }
        }

        override fun requestUserAuth(certType: Int, certNumber: String?) {
            Log.d(TAG,"requestUserAuth( certType: $certType, certNumber: $certNumber )")
            val result = emvManager.importUserAuthRes(true)
            Log.d(TAG, "importUserAuthRes $result")

        }

        override fun onRequestOnline() {
            Log.d(TAG,"onRequestOnline()")
            // Both readers are closed before the tag reads below; those reads go through
            // baseProcessor.getTlv, not the readers.
            baseProcessor.rfCardReader.close()
            baseProcessor.icCardReader.close()

            updateCardHolderName()
            updateCardExpiringDate()
            updateSequenceNumber()
            updateTrack2()
            updateIccData()
            updateIcPositiveData()

            isOnline = true

            // The bundle sets no keyType, so showPinPad falls back to key type 1.
            if(isGetPin.not()){ //PIN not entered yet, ask for it now
                val bundle = Bundle().apply { putBoolean(PinPadParam.online, true) }
                CoroutineScope(dispatcher).launch { showPinPad(bundle) }
            }
            else{ //PIN already entered
                // The IC reader was already closed above; closing it again is done before sending
                // the result.
                baseProcessor.icCardReader.close()
                callback.invoke(
                    EmvResult.Success(emvData)
                )
            }
        }

        override fun onReadCardOffLineBalance(
            moneyCode: String?,
            balance: String?,
            secondMoneyCode: String?,
            secondBalance: String?
        ) {
            Log.d(
                TAG,
                "onReadCardOffLineBalance(), moneyCode: $moneyCode; balance$balance; " +
                        "secondMoneyCode: $secondMoneyCode; secondBalance: $secondBalance"
            )
        }

        override fun onReadCardTransLog(transLogs: Array<out PCardTransLog>?) {
            Log.d(TAG,"onReadCardTransLog()")
        }

        override fun onReadCardLoadLog(
            atcCode: String?,
            checkCode: String?,
            loadLogs: Array<out PCardLoadLog>?
        ) {
            Log.d(TAG,"onReadCardLoadLog()")
        }

        override fun onTransResult(result: Int) {
            // After Cancel, onCancelKeyPress has already sent an error, so this result is dropped.
            if(mIsCancleInputKey){
                return
            }
            val state = when(result){
                CardSearchError.TRANS_REASON_REJECT -> "Transaction Refused"
                CardSearchError.TRANS_REASON_STOP -> "Transaction stopped"
                CardSearchError.TRANS_REASON_FALLBACK -> "Fallback"
                CardSearchError.TRANS_REASON_OTHER_UI -> "Please use other functions"
                else -> "Others"
            }
            Log.d(TAG,"onTransResult( result: $state, online: $isOnline )")
            // Once the transaction has gone online, the result is only logged and the caller hears
            // nothing further from this method.
            if (!isOnline) callback.invoke(EmvResult.Error(state))
        }

        override fun onError(errorCode: Int) {
            callback.invoke(
                EmvResult.Error("Error code: $errorCode")
            )
            Log.e(TAG, "onError( errorCode: $errorCode )")
        }

    }

    private val pinPadListener = object : GetPinListener.Stub(){
        override fun onInputKey(len: Int, msg: String?) {
            Log.d(TAG,"pinPadListener.onInputKey")
            // Each character of msg becomes one '*', for example "12" gives "**"; a null msg shows
            // no stars.
            val pinInput = msg ?: ""
            var masked = ""
            pinInput.forEach {
                masked = "$masked*"
            }
            masked = "Enter pin\nAmount: ${emvData.amount}\n$masked"
            callback.invoke(
                EmvResult.Loading(false, masked)
            )
        }

        override fun onError(errorCode: Int) {
            Log.d(TAG,"onError(errorCode: $errorCode)")
            // For a chip card the kernel is waiting on a PIN, so an empty PIN is imported to
            // release it before the error goes out.
            if(emvData.cardType == EmvData.Companion.CardType.IC){
                baseProcessor.emvManager.importPin("")
            }
            callback.invoke(EmvResult.Error(
                "An error occurred. Error code: [$errorCode]"
            ))
        }

        override fun onConfirmInput(pinByteArray: ByteArray?) {
            Log.d(TAG,"onConfirmInput()")

            if (pinByteArray != null) {
                Log.d(TAG, "Pin block received")
                emvData.pinBlock = pinByteArray
                // Holds the PIN block as hex; an empty string if the conversion gives null.
                emvData.cpDebug = bytesToHexString(pinByteArray) ?: ""
            } else Log.d(TAG,"Pin byte array is null")

            // Online: the PIN was asked for after the kernel finished, so Success goes out at
            // once. Offline swipe: Success also goes out here. Offline chip: the hex PIN goes to
            // the kernel, which carries on and reports through emvProcessListener.
            if(isOnline) callback.invoke(EmvResult.Success(emvData))

            else {
                if(emvData.cardType == EmvData.Companion.CardType.MAG)
                    callback.invoke(EmvResult.Success(emvData))
                else baseProcessor.emvManager.importPin(bytesToHexString(pinByteArray))
            }
        }

        override fun onCancelKeyPress() {
            Log.d(TAG,"onCancelKeyPress()")
            mIsCancleInputKey = true
            if(emvData.cardType == EmvData.Companion.CardType.IC){
                baseProcessor.emvManager.importPin("")
            }
            callback.invoke(
                EmvResult.Error("Process cancelled")
            )
        }

        override fun onStopGetPin() {
            Log.d(TAG,"onStopGetPin()")
            if(emvData.cardType == EmvData.Companion.CardType.IC){
                baseProcessor.emvManager.importPin("")
            }

            callback.invoke(
                EmvResult.Error("Process stopped")
            )
        }
    }

    fun setListener(listener: (EmvResult<EmvData>) -> Unit) {
        callback = listener
    }

    /**
     * A swipe is accepted only if it has a PAN, a valid track 2 and is not a chip card; a chip
     * card that is swiped is rejected so it can be inserted.
     */
    override fun onFindMagCard(trackData: TrackData?) {
        Log.d(TAG, "onFindMagCard()")

        val pan = trackData?.cardno
        var secTrack = trackData?.secondTrackData
        var thirdTrack = trackData?.thirdTrackData


        // Any read error cancels the search before the error reaches the caller, so the readers
        // are not left open.
        if(pan == null || isTrack2Error(secTrack)) {
            cancelCheckCard()
            callback.invoke(
                EmvResult.Error("Couldn't read card properly")
            )
        }
        else {
            val isEmvCard = isEmvCard(secTrack)
            if(isEmvCard) {
                cancelCheckCard()
                callback.invoke(
                    EmvResult.Error("Search card error")
                )
            }
            else {
                emvData.cardType = EmvData.Companion.CardType.MAG
                emvData.cardNumber = pan
                emvData.expiringDate = trackData?.expiryDate ?: ""
                // '=' separators are stored as 'D', the same form used for track 2 data read from
                // a chip.
                secTrack = secTrack?.replace("=", "D")
                secTrack = secTrack ?: ""
                emvData.secondTrackData = secTrack
                if (thirdTrack != null) {
                    thirdTrack = thirdTrack.replace("=", "D")
                    emvData.thirdTrackData = thirdTrack
                }

                // Only Loading is sent here; a swiped card reaches Success in
                // pinPadListener.onConfirmInput after showPinPad is called.
                callback.invoke(
                    EmvResult.Loading(true, "Card detected")
                )
            }
        }
    }

    override fun onSwipeCardFail() {
        Log.d(TAG, "onSwipeCardFail()")
        cancelCheckCard()
        callback.invoke(
            EmvResult.Error("Card swipe error")
        )
    }

    override fun onFindICCard() {
        //Card detected
        Log.d(TAG,"onFindICCard()")
        val data = getEmvTransData(true)
        // Starts the EMV kernel, which from here on drives the flow through emvProcessListener.
        baseProcessor.emvManager.startEmvProcess(data, emvProcessListener)
    }

    /**
     * Contactless detection is ignored, so no result is sent for it.
     */
    override fun onFindRFCard() {}

    override fun onTimeout() {
        Log.d(TAG, "onTimeout()")
        cancelCheckCard()
        callback.invoke(
            EmvResult.Error("Timeout error")
        )
    }

    override fun onCanceled() {
        Log.d(TAG, "onCanceled()")
        // Unlike onTimeout, no cancelCheckCard is done here.
        callback.invoke(
            EmvResult.Error("Process cancelled")
        )
    }

    override fun onError(errorCode: Int) {
        Log.d(TAG, "onError(errorCode: $errorCode)")
        callback.invoke(
            EmvResult.Error("On error")
        )
    }

    /**
     * Rejects track 2 that is null, shorter than 21 or longer than 37 characters, or whose '='
     * sits before index 12; a missing '=' gives -1 and is rejected too.
     */
    private fun isTrack2Error(str: String?): Boolean {
        Log.i(TAG, "isTrack2Error()")
        return (str == null
                || str.length < 21 || str.length > 37
                || str.indexOf("=") < 12)
    }

    private fun isEmvCard(track2: String?): Boolean {
        Log.i(TAG, "isEmvCard()")
        var flag = false
        if (track2 != null && track2.length > 0) {
            val index = track2.indexOf("=")
            // The substring starts at '=', so index 5 is the first digit after '=' plus four more
            // characters.
            val ksn = track2.substring(index)
            // Service code's first digit 2 or 6 marks a chip card
            if (ksn[5] == '2' || ksn[5] == '6') {
                flag = true
            }
        }
        Log.i(TAG, "isEmvCard: $flag")
        return flag
    }

    private fun getEmvTransData(isIcCard: Boolean): EmvTransData {
        Log.d(TAG,"getEmvTransData(isIcCard: $isIcCard)")
        // Chip searches use card type 2 and all others 4; cashback uses transaction type 9 and all
        // others 0.
        val cardType = if (isIcCard) 2 else 4
        val transType: Byte = if (emvData.consumeType == EmvData.CONSUME_TYPE_CASHBACK) 9 else 0
        // The dot is removed and the rest parsed as an integer, for example "12.34" becomes 1234;
        // text that is not a number becomes 0.
        val amount = emvData.amount
            .replace(".", "").toIntOrNull() ?: 0
        var emvTransData = EmvTransData()
        emvTransData.cardType = cardType
        emvTransData.transType = transType
        emvTransData.amount = amount
        // Online processing is always forced, so a chip transaction reaches onRequestOnline and
        // not an offline approval.
        emvTransData.forceOnline = true
        return emvTransData
    }

    private fun cancelCheckCard() {
        Log.i(TAG, "cancelCheckCard()")
        // A RemoteException from any of the three calls is printed and swallowed, and the calls
        // after it are skipped.
        try {
            baseProcessor.rfCardReader.close()
            baseProcessor.icCardReader.close()
            baseProcessor.checkCardManager.cancelCheckCard()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    internal suspend fun showPinPad(bundle: Bundle) {
        return withContext(dispatcher){
            // Any exception from the pin pad is printed and swallowed, and no result is sent to
            // the caller in that case.
            try {
                pinPad.setPinKeyboardMode(1)
                // Only keyType is read from the bundle; the online flag put in by onRequestOnline
                // is not read here.
                pinPad.getPin(getPinPadParam(bundle.getInt(PinPadParam.keyType, 1)), pinPadListener)
                callback.invoke(
                    EmvResult.Loading(false, "Enter pin\nAmount: ${emvData.amount}")
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updateCardHolderName() {
        Log.d(TAG,"getCardHolderName()")
        //Get card Holder name
        val cardeHolderTag = arrayOf("5F20")
        val cardHolderNameTlvList = baseProcessor.getTlv(cardeHolderTag)

        if (cardHolderNameTlvList != null) {
            // The name is stored as the hex of the whole returned byte array, not decoded to text.
            val cardHolderName = bytesToHexString(cardHolderNameTlvList)
            emvData.cardHolderName = cardHolderName ?: ""
        }
    }

    //Get card Holder expired date
    private fun updateCardExpiringDate() {
        Log.i(TAG, "getExpired()")
        val strExpiredDateTag = arrayOf("5F24")
        val expiredDateTlvList = baseProcessor.getTlv(strExpiredDateTag)

        if (expiredDateTlvList != null) {
            val expired = bytesToHexString(expiredDateTlvList)
            // Keeps the four hex characters before the last two, so with hex "5F2403AABBCC" the
            // stored value is "AABB".
            emvData.expiringDate = expired?.substring((expired.length - 6), (expired.length - 2)) ?: ""
        }
    }

    //Get sequence number
    private fun updateSequenceNumber() {
        val strSeqNumTag = arrayOf("5F34")
        val seqNumTlvList = baseProcessor.getTlv(strSeqNumTag)

        if (seqNumTlvList != null) {
            val cardSeqNum = bytesToHexString(seqNumTlvList)
            // Keeps the last two hex characters, that is, the last byte of the returned data.
            emvData.serialNumber =
                cardSeqNum?.substring(cardSeqNum.length - 2, cardSeqNum.length) ?: ""
        }
    }

    private fun updateIccData() {
        Log.d(TAG,"updateIccData()")
        val iccData = baseProcessor.generateIccData()
        // The same ICC data is kept both as bytes and as the hex string from generateIccData.
        emvData.icData = hexStringToBytes(iccData)
        emvData.iccData = iccData

        Log.d(TAG,"icc data updated")
    }

    private fun updateIcPositiveData() {
        Log.d(TAG,"updateIcPositiveData()")
        val arrTag = arrayOf("95", "9F1E", "9F10", "9F36")
        val positive55TagTlvList = baseProcessor.getTlv(arrTag)
        // Stored as returned, so it may be null when getTlv gives nothing.
        emvData.icPositiveData = positive55TagTlvList
    }

    private fun updateTrack2() {
        val track2Tag = arrayOf("57")
        val track2TlvList = baseProcessor.getTlv(track2Tag)

        if (track2TlvList != null) {
            // The first two bytes are skipped, and then four more hex digits are dropped by
            // substring(4); with fewer than two bytes the array size is negative and this throws.
            val temp = ByteArray(track2TlvList.size - 2)
            System.arraycopy(track2TlvList, 2, temp, 0, temp.size)
            val b = bytesToHexString(temp)
            if (b != null) {
                val s = b.substring(4)
                val processedTrack2 = processTrack2(s)
                emvData.secondTrackData = processedTrack2
            }
        }
    }

    /**
     * Removes every 'F' digit wherever it appears, not only padding at the end, for example
     * "1234D5678F" gives "1234D5678".
     */
    private fun processTrack2(track2: String): String {
        Log.i(TAG, "processTrack2()")
        val builder = StringBuilder()
        for (i in 0 until track2.length) {
            val temp = track2.substring(i, i + 1)
            if (!temp.endsWith("F")) {
                builder.append(temp)
            }
        }
        return builder.toString()
    }

    private fun getPinPadParam(keyType: Int) = Bundle().apply {
        // The pin key index is taken from EmvData, not from this transaction.
        putInt(PinPadParam.pinKeyIndex, EmvData.pinKeyIndex)
        putInt(PinPadParam.keyType, keyType)
        putByteArray(PinPadParam.random, null)
        // Allows 3 input attempts and a PIN of exactly 4 digits.
        putInt(PinPadParam.inputTimes, 3)
        putInt(PinPadParam.minPinLength, 4)
        putInt(PinPadParam.maxPinLength, 4)
        // Uses the PAN already set by onConfirmCardInfo or onFindMagCard, so the pin pad must be
        // opened after one of them.
        putString(PinPadParam.pan, emvData.cardNumber)
        putString(PinPadParam.tips, "NGN: 0")
        putBoolean(PinPadParam.isLkl, false)
    }

    companion object {
        private val TAG = CheckCardListener::class.java.name
    }

}
