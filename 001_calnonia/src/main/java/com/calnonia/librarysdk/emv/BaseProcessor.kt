/*
 * Connects to a payment terminal's device service over Android binding and wraps that terminal's
 * EMV kernel, card readers and PIN pad for subclasses. bindToDeviceService fills deviceService
 * asynchronously through serviceConnection, and the lazy reader and PIN pad properties depend on
 * it being set before their first use. Other helpers load fixed terminal TLVs into the kernel,
 * read tags back as hex TLV data, build timestamp strings in one fixed time zone, make a reference
 * number from the clock, and load keys into the PIN pad.
 */
package com.calnonia.librarysdk.emv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log

import com.kelux.medusa.lib.utils.StringUtils
import com.calnonia.librarysdk.helper.bytesToHexString
import com.calnonia.librarysdk.helper.hexStringToBytes
import com.calnonia.librarysdk.model.Tlv
import com.topwise.cloudpos.aidl.AidlDeviceService
import com.topwise.cloudpos.aidl.card.AidlCheckCard
import com.topwise.cloudpos.aidl.iccard.AidlICCard
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard
import com.topwise.cloudpos.aidl.system.AidlSystem
import com.topwise.sdk.emv.EmvDeviceManager
import com.topwise.sdk.emv.EmvManager

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlin.coroutines.resume
import kotlin.math.min

import kotlinx.coroutines.suspendCancellableCoroutine

open class BaseProcessor(private val context: Context) {

    val emvManager: EmvManager by lazy { EmvManager.getInstance() }

    /**
     * Lazy initialisers throw while deviceService is null. A Kotlin lazy whose initialiser throws
     * is retried on the next access. Once one succeeds, the resulting proxy is kept even after the
     * service disconnects.
     */
    val rfCardReader: AidlRFCard by lazy {
        if (deviceService == null) {
            throw IllegalStateException("Device service is null")
        }
        AidlRFCard.Stub.asInterface(deviceService?.rfidReader)
    }

    val icCardReader: AidlICCard by lazy {
        if (deviceService == null) {
            throw IllegalStateException("Device service is null")
        }
        AidlICCard.Stub.asInterface(deviceService?.insertCardReader)
    }

    val checkCardManager: AidlCheckCard by lazy {
        if (deviceService == null) {
            throw IllegalStateException("Device service is null")
        }
        AidlCheckCard.Stub.asInterface(deviceService?.checkCard)
    }

    val pinPad by lazy {
        if (deviceService == null) {
            throw IllegalStateException("Device service is null")}
        AidlPinpad.Stub.asInterface(deviceService!!.getPinPad(0))
    }

    /**
     * Set only by serviceConnection callbacks, so it stays null until the bind started in
     * bindToDeviceService has actually connected.
     */
    var deviceService: AidlDeviceService? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "onServiceConnected(name: $name, service: $service )")
            // Also hands the same service to the EMV device manager singleton, so the kernel's
            // device calls only work after this callback has run.
            deviceService = AidlDeviceService.Stub.asInterface(service)
            EmvDeviceManager.getInstance().init(deviceService)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "onServiceConnected(name: $name)")
            deviceService = null
        }
    }

    /**
     * Returns only whether bindService accepted the request; the connection arrives later in
     * onServiceConnected. An exception while binding is logged and reported as false.
     */
    protected fun bindToDeviceService(): Boolean {
        var bound = false
        try {
            val intent = Intent()
            intent.action = DEVICE_SERVICE_ACTION
            intent.setClassName(DEVICE_SERVICE_PACKAGE, DEVICE_SERVICE_CLASS_NAME)
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return bound
    }

    /**
     * Suspends until the system service reports the result of activate(), or false if that call
     * throws or the service can't be bound.
     */
    protected suspend fun bindAidlSystemService(): Boolean {
        // Resumes with false in two cases: when no single service matches the action, or when
        // bindService refuses. Otherwise it waits for the connection's callback. The isActive
        // check keeps a cancelled or already resumed continuation from being resumed again.
        return suspendCancellableCoroutine { continuation ->
            val intent = Intent(DEVICE_SERVICE_ACTION)
            val explicitIntent = Intent(createExplicitIntentFromImplicit(intent)
                ?: return@suspendCancellableCoroutine continuation.resume(false))
            val aidlSystemServiceConnection =AidlSystemServiceConnection { result ->
                if (continuation.isActive) continuation.resume(result)
            }
            val boundedToService = context.bindService(explicitIntent, aidlSystemServiceConnection, Context.BIND_AUTO_CREATE)
            Log.d(TAG, "bindAidlSystemService => bind result ==> $boundedToService")
            if (!boundedToService) continuation.resume(false)
        }
    }


    /**
     * Newer Android versions reject implicit service intents. This copies the intent and pins it
     * to the one resolved component. Zero matches, or more than one, give null.
     */
    private fun createExplicitIntentFromImplicit(implicitIntent: Intent): Intent? {
        val packageManager: PackageManager = context.packageManager
        val resolveInfo = packageManager.queryIntentServices(implicitIntent, 0)
        if (resolveInfo.size != 1) {
            Log.e(TAG, "Could not create explicit intent")
            return null
        }
        val serviceInfo = resolveInfo.first()
        val packageName = serviceInfo.serviceInfo.packageName
        val className = serviceInfo.serviceInfo.name
        val component = ComponentName(packageName, className)
        val explicitIntent = Intent(implicitIntent)
        explicitIntent.component = component
        return explicitIntent
    }

    /**
     * Writes fixed terminal values straight into the EMV kernel, so it should run before a
     * transaction reads these tags.
     */
    fun loadTerminalConfigurations() {
        Log.d(TAG, "loadTerminalConfigurations()")
        emvManager.setTlv("9F1A", hexStringToBytes("0566"))
        emvManager.setTlv("5F2A", hexStringToBytes("0566"))
        emvManager.setTlv("5F36", hexStringToBytes("02"))
        emvManager.setTlv("9F40", hexStringToBytes("E000F0A001"))
        emvManager.setTlv("9F33", hexStringToBytes("E0F8C8"))
        emvManager.setTlv("9F3C", hexStringToBytes("0566"))
        emvManager.setTlv("9F3D", hexStringToBytes("02"))
        emvManager.setTlv("DF76", hexStringToBytes("D84000A800"))
        // Formats 0x22 as the two-digit hex text "22" before converting it to bytes.
        emvManager.setTlv("9F35", hexStringToBytes(String.format("%02X", 0x22)))
    }

    /**
     * Concatenates tag, one hex length byte and hex value for each tag that has a non-empty value,
     * then converts the whole string to bytes. Example: tag 9F1A holding two bytes 05 66 yields
     * the hex "9F1A020566". Tags with no value are left out, and if none have values the result
     * comes from an empty string.
     */
    fun getTlv(tags: Array<String>): ByteArray? {
        val sb = StringBuilder()
        for (tag in tags) {
            val value: ByteArray = emvManager.getTlv(tag)
            if (value.isNotEmpty()) {
                val tlv = Tlv(tag, value.size, bytesToHexString(value).orEmpty())
                sb.append(tlvToString(tlv))
            }
        }
        return hexStringToBytes(sb.toString())
    }

    protected fun tlvToString(tlv: Tlv<String, Int, String>): String {
        val sb = StringBuilder()
        sb.append(tlv.tag)
        // "%02X" gives exactly two hex digits only for lengths up to 255.
        sb.append(String.format("%02X", tlv.length))
        if (tlv.length > 0) {
            sb.append(tlv.value)
        }
        return sb.toString()
    }

    /**
     * Produces MMddHHmmss in the fixed zone. Calendar months start at zero, hence the +1: month 0,
     * day 5 at 09:07:03 gives "0105090703".
     */
    protected fun transmissionDateAndTime(date: Date): String {
        val myCal = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("Africa/Luanda")
        myCal.timeZone = timeZone
        myCal.time = date
        return String.format(
            "%02d%02d%02d%02d%02d",
            myCal[Calendar.MONTH] + 1, myCal[Calendar.DAY_OF_MONTH],
            myCal[Calendar.HOUR_OF_DAY], myCal[Calendar.MINUTE], myCal[Calendar.SECOND]
        )
    }

    /**
     * Produces HHmmss in the same fixed zone as transmissionDateAndTime.
     */
    protected fun timeLocalDate(date: Date): String {
        val myCal = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("Africa/Luanda")
        myCal.timeZone = timeZone
        myCal.time = date
        return String.format(
            "%02d%02d%02d",
            myCal[Calendar.HOUR_OF_DAY], myCal[Calendar.MINUTE], myCal[Calendar.SECOND]
        )
    }

    /**
     * Produces MMdd, with the same zero-based month correction.
     */
    protected fun dateLocalTransaction(date: Date): String {
        val myCal = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("Africa/Luanda")
        myCal.timeZone = timeZone
        myCal.time = date
        return String.format("%02d%02d", myCal[Calendar.MONTH] + 1, myCal[Calendar.DAY_OF_MONTH])
    }

    /**
     * The order of this list is the order in which values are appended by generateIccData.
     */
    val iccDataTags = arrayListOf(
        "9F01", "9F02", "9F03", "9F09", "9F10", "9F15", "9F26", "9F27", "9F33", "9F34", "9F35",
        "9F36", "9F37", "9F41", "9F1A", "9F1E", "95", "9A", "9C", "5F24", "5F2A", "5F34", "82", "84"
    )
    /**
     * Tags with no kernel value are skipped. 9F01 and 9F09, when present, are replaced by fixed
     * values with a computed length. Every other tag contributes only the hex of the bytes getTlv
     * returned; no tag or length is added here, unlike getTlv above.
     */
    fun generateIccData(): String {
        val iccDataBuilder = StringBuilder()

        for (tag in iccDataTags) {
            val tlvValueForTag = emvManager.getTlv(tag)
            if (tlvValueForTag == null || tlvValueForTag.isEmpty()) {
                continue
            }

            if (tag == "9F01") {
                val appId = "A00000000001"
                // Two hex characters per byte, so 12 characters give 6. The "0%d" format then
                // writes "06", which is two digits only for lengths up to 9.
                val length = appId.length/2
                iccDataBuilder.append(tag).append(String.format("0%d", length)).append(appId)
            } else if (tag == "9F09") {
                val appVersionNumber = "0002"
                val length = appVersionNumber.length/2
                iccDataBuilder.append(tag).append(String.format("0%d", length)).append(appVersionNumber)
            } else {
                iccDataBuilder.append(bytesToHexString(tlvValueForTag))
            }
        }

        return iccDataBuilder.toString()
    }

    /**
     * Returns an empty string if encryption throws, so callers must treat "" as a failure.
     */
    fun generatePinblock(cardNo: String, cpDebug: String): String {
        var pinBlock = ""
        try {
            pinBlock = PinBlockEncrypt.encryptPinBlock(
                cardNo,
                cpDebug,
                "PIN_KEY_PLACEHOLDER",
                168
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pinBlock
    }

    /**
     * Takes milliseconds since the epoch as decimal text. A 13-digit value such as 1234567890123
     * hits the first branch and is cut to its first 12 digits, 123456789012.
     */
    open fun generateRRN(): String? {
        val rrn = Date().time.toString()
        println("0::::::::    $rrn")
        val retrievalRefNumber: String?
        if (rrn.length > 12) {
            retrievalRefNumber = rrn.substring(0, min(rrn.length, 12))
            println("1::::::::    $retrievalRefNumber")
        } else if (rrn.length < 12) {
            retrievalRefNumber = StringUtils.padLeft(rrn, 2, '0')
            println("2::::::::    $retrievalRefNumber")
        } else {
            retrievalRefNumber = rrn
            println("3::::::::    $rrn")
        }
        return retrievalRefNumber
    }

    /**
     * Loads the transport key into slot 0, then encrypts keyData under that same key before
     * loading it as the main key at masterKeyIndex. The result is true only when both PIN pad
     * loads report success; any exception gives false.
     */
    open fun writeMasterKey(masterKeyIndex: Byte, keyData: ByteArray?, checkValue: ByteArray?): Boolean {
        var ret = false
        try {
            Log.i(TAG, "UpdateMasterKey()")

            // Load TEK
            val tek = pinPad.loadTEK(0x00, hexStringToBytes("TEK_PLACEHOLDER"), null)

            /* Encryption Master Key with Original TEK */
            val encryptedMasterKey: ByteArray = CryptoUtils.encrypt(keyData, hexStringToBytes("TEK_PLACEHOLDER"))
            val masterKey = pinPad.loadMainkey(masterKeyIndex, encryptedMasterKey, null)
            ret = tek && masterKey
        } catch (exception: Exception) {
            exception.printStackTrace()
            ret = false
        }
        return ret
    }

    /**
     * Loads keyData as a working key under masterKeyIndex at pinKeyIndex and returns the PIN pad's
     * result, or false if the call throws.
     */
    open fun writePinKey(masterKeyIndex: Byte, pinKeyIndex: Byte, keyData: ByteArray?, checkValue: ByteArray?): Boolean {
        var ret = false
        try {
            ret = pinPad.loadWorkKey(0x01, masterKeyIndex, pinKeyIndex, keyData, null)
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e(TAG, "Failed to load pin key")
        }
        return ret
    }

    /**
     * Used for a single activation: it calls activate() on the system service, reports the outcome
     * or false through the callback, then unbinds itself whether or not that worked.
     */
    private inner class AidlSystemServiceConnection(private val callback: (Boolean) -> Unit) : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "aidlSystemServiceConnection.onServiceConnected( name: $name, service: $service )")
            if (service != null) {
                try {
                    val serviceManager = AidlDeviceService.Stub.asInterface(service)
                    val aidlSystem = AidlSystem.Stub.asInterface(serviceManager.systemService)
                    val activationResult = aidlSystem.activate()
                    callback(activationResult)
                    Log.d(TAG, "aidlSystemServiceConnection.activationResult ==> $activationResult")
                } catch (exception: Exception) {
                    callback(false)
                    exception.printStackTrace()
                }
            } else callback(false)
            context.unbindService(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "aidlSystemServiceConnection.onServiceDisconnected( name: $name)")
        }
    }

    companion object {
        private val TAG = BaseProcessor::class.java.name
        /**
         * Used by bindToDeviceService to target the service explicitly by package and class;
         * bindAidlSystemService resolves the action instead.
         */
        private const val DEVICE_SERVICE_PACKAGE = "com.android.topwise.topusdkservice"
        private const val DEVICE_SERVICE_ACTION = "topwise_cloudpos_device_service"
        private const val DEVICE_SERVICE_CLASS_NAME =
            "com.android.topwise.topusdkservice.service.DeviceService"
    }
}
