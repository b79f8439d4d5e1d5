/*
 * Runs whole payments through EmvEntryActivity under Robolectric. Before each test the device
 * service is registered so that binding resolves to a DeviceService binder. The card or PIN to
 * present is set through DeviceService's static methods, and one TmsHostStandIn started for the
 * class supplies the port for every payload. start launches the screen, run pumps the main looper
 * until the screen finishes or shows a wanted status, and pay adds the result checks. The tests
 * compare the returned Bundle, the status texts or the dialogs with the expected values.
 */
package com.calnonia.librarysdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.widget.TextView

import com.android.topwise.topusdkservice.service.DeviceService
import com.calnonia.librarysdk.data.SharePreference
import com.calnonia.librarysdk.di.getInjector
import com.calnonia.librarysdk.helper.IsoFields
import com.calnonia.librarysdk.helper.hexStringToBytes
import com.calnonia.librarysdk.model.EmvResult
import com.calnonia.librarysdk.model.EmvTransaction
import com.calnonia.librarysdk.ui.EmvEntryActivity
import com.calnonia.librarysdk.ui.EmvPayload
import com.calnonia.librarysdk.ui.ThreeLineStarter
import com.calnonia.mylibrary.R
import com.topwise.cloudpos.aidl.AidlDeviceService
import com.topwise.cloudpos.aidl.magcard.TrackData

import java.math.BigDecimal
import java.time.Duration

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import nibss.standin.TmsHostStandIn

import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun registerTerminal() {
        val service = ComponentName("com.android.topwise.topusdkservice", "com.android.topwise.topusdkservice.service.DeviceService")
        // The component and its intent filter are both registered so the bind action resolves, and
        // the bind is answered with DeviceService's own binder.
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("topwise_cloudpos_device_service"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, DeviceService().onBind(null))
        // Every test starts with 1234 keyed in, because some cases key in null.
        DeviceService.keyInPin("1234")
    }

    private fun payload(amount: String = "1500.00", tmsIp: String = "tms.medusa.test") =
        EmvPayload(BigDecimal(amount), "2033ABCD", tmsIp, host.port())

    /** Starts the payment from a host activity as a host app does; returns the started screen. */
    private fun start(payload: EmvPayload?): Pair<Intent, EmvEntryActivity> {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A null payload builds a bare intent with no payment data.
        val intent = if (payload == null) {
            Intent(caller, EmvEntryActivity::class.java)
        } else {
            // Robolectric records the started activity instead of launching it, so its intent is
            // taken back and the screen is built from that intent.
            ThreeLineStarter.startForResult(caller, 7, payload)
            shadowOf(caller).nextStartedActivityForResult.intent
        }
        return intent to Robolectric.buildActivity(EmvEntryActivity::class.java, intent).setup().get()
    }

    /** Runs the screen until it finishes or shows the text; gives the status shown last. */
    private fun run(activity: EmvEntryActivity, until: (String) -> Boolean = { false }): String {
        val status = activity.findViewById<TextView>(R.id.emvStatus)
        // This allows at most 1000 rounds of 10 ms, about ten seconds, because the processor
        // reports its status from other threads.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing || until(status.text.toString())) return status.text.toString()
            Thread.sleep(10)
        }
        return status.text.toString()
    }

    /**
     * Fails the test unless the screen finished with RESULT_OK, then returns the result extras.
     */
    private fun pay(payload: EmvPayload): Bundle {
        val (_, activity) = start(payload)
        run(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.extras!!
    }

    @Test
    fun paymentStartedByTheHostReturnsTheHostAnswer() {
        DeviceService.presentSwipe(TrackData("5399831234567890", "5399831234567890=25121011234567890", null, "2512"))
        val result = pay(payload("20.00"))
        assertEquals("00", result.getString(IsoFields.responseCodeField39))
        assertEquals("Approved", result.getString(IsoFields.responseMessage))
        // 20.00 is sent as 2000 and comes back as the twelve-digit 000000002000.
        assertEquals("000000002000", result.getString(IsoFields.transactionAmountField4))
        assertEquals(6, result.getString(IsoFields.authorizationIdResponseField38)!!.length)
        assertEquals(12, result.getString(IsoFields.retrievalReferenceNumberField37)!!.length)
    }

    @Test
    fun swipedCardPaysWithItsTrackAndPin() {
        DeviceService.presentSwipe(TrackData("5399831234567890", "5399831234567890=25121011234567890", null, "2512"))
        val result = pay(payload())
        assertEquals("021", result.getString(IsoFields.posEntryModeField22))
        // The '=' separator of the swiped track comes back as D.
        assertEquals("5399831234567890D25121011234567890", result.getString(IsoFields.track2DataField35))
        assertEquals("5399831234567890", result.getString(IsoFields.panField2))
        assertEquals("2512", result.getString(IsoFields.cardExpirationDateField14))
    }

    @Test
    fun chipCardPaysThroughTheKernel() {
        DeviceService.presentChipCard(chipCard("A0000000041010"))
        val result = pay(payload("250.50"))
        assertEquals("00", result.getString(IsoFields.responseCodeField39))
        assertEquals("051", result.getString(IsoFields.posEntryModeField22))
        assertEquals("5399831234567890D25122011234567890", result.getString(IsoFields.track2DataField35))
        assertEquals("2512", result.getString(IsoFields.cardExpirationDateField14))
        assertEquals("001", result.getString(IsoFields.cardSequenceNumberField23))
        val icc = result.getString(IsoFields.iCCDataField55)!!
        // Field 55 must hold the amount digits and the card's AID.
        assertTrue(icc, icc.contains("9F0206000000025050") && icc.contains("9F2608") && icc.contains("8407A0000000041010"))
    }

    @Test
    fun statusShowsCardDetectedAndOneStarPerPinKey() {
        DeviceService.presentSwipe(TrackData("5399831234567890", "5399831234567890=25121011234567890", null, "2512"))
        val messages = mutableListOf<String>()
        // Calls startEmv directly so that every Loading message can be collected in order.
        val processor = getInjector().provideEmvProcessor(app, "2033ABCD")
        val done = CountDownLatch(1)
        CoroutineScope(Dispatchers.Main).launch {
            processor.startEmv(EmvTransaction(BigDecimal("1500"), "2033ABCD", tmsIp = "tms.medusa.test", tmsPort = host.port())) {
                // done counts down on the first Error or Success; only Loading messages are kept.
                if (it is EmvResult.Loading) messages.add(it.message) else done.countDown()
            }
        }
        repeat(500) { if (done.count > 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertTrue(messages.toString(), messages.contains("Card detected"))
        // With PIN 1234 the prompt gains one star per key, so both two and four stars appear. The
        // amount 1500 is shown as 1500.00.
        assertTrue(messages.toString(), messages.contains("Enter pin\nAmount: 1500.00\n**"))
        assertTrue(messages.toString(), messages.contains("Enter pin\nAmount: 1500.00\n****"))
    }

    @Test
    fun paymentKeepsTheSessionKeyFromTheKeyExchange() {
        DeviceService.presentSwipe(TrackData("5399831234567890", "5399831234567890=25121011234567890", null, "2512"))
        pay(payload())
        val sessionKey = SharePreference(app).sessionKey
        assertTrue(sessionKey, sessionKey.matches(Regex("[0-9A-F]{32}")))
        val processor = getInjector().provideEmvProcessor(app, "2033ABCD")
        // The processor gets the service binder directly, so writeMasterKey runs without a bind.
        processor.deviceService = AidlDeviceService.Stub.asInterface(DeviceService().onBind(null))
        // The hidden TEK stays as given, so no master key goes through writeMasterKey.
        assertFalse(processor.writeMasterKey(0, hexStringToBytes(sessionKey), null))
    }

    @Test
    fun refusalsAndErrorsShowOnTheScreen() {
        // A screen started with no payload refuses with a dialog.
        start(null)
        assertEquals("Invalid emv details passed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        start(payload(tmsIp = "tms.unknown.test"))
        assertEquals("Unknown tms ip and port passed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A payload without tmsIp and tmsPort is refused the same way as an unknown host.
        val noHost = Intent(app, EmvEntryActivity::class.java).putExtra(EmvEntryActivity.DATA_KEY, """{"amount":5,"terminalId":"2033ABCD"}""")
        Robolectric.buildActivity(EmvEntryActivity::class.java, noHost).setup()
        assertEquals("Unknown tms ip and port passed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        val cases = listOf<Pair<() -> Unit, String>>(
            { DeviceService.presentSwipe(TrackData("5399831234567890", "53998312=2512", null, "2512")) } to "Couldn't read card properly",
            { DeviceService.presentSwipe(TrackData("5399831234567890", "5399831234567890=25122011234567890", null, "2512")) } to "Search card error",
            { DeviceService.presentBadSwipe() } to "Card swipe error",
            { DeviceService.presentChipCard(chipCard("A0000000651010")) } to "Error code: -2",
            { DeviceService.keyInPin(null); DeviceService.presentSwipe(TrackData("5399831234567890", "5399831234567890=25121011234567890", null, "2512")) } to "Process cancelled",
            { DeviceService.presentChipCard(DeviceService.ChipCard(emptyList(), emptyMap())) } to "Fallback",
            { DeviceService.keyInPin(null); DeviceService.presentChipCard(chipCard("A0000000041010")) } to "Process cancelled",
        )
        // Each case presents its card or PIN, opens a new screen and runs it until the status
        // equals the expected text.
        for ((present, error) in cases) {
            present()
            assertEquals(error, run(start(payload()).second) { it == error })
            // Two cases key in null, so the PIN is reset after each case.
            DeviceService.keyInPin("1234")
        }
        // The cancelled chip case must not leave a thread named emv-kernel behind; the thread gets
        // about a second to end.
        val kernelWaits = { Thread.getAllStackTraces().keys.any { it.name == "emv-kernel" } }
        repeat(100) { if (kernelWaits()) Thread.sleep(10) }
        assertFalse("the cancelled chip card's kernel still waits for the PIN", kernelWaits())

        // With no card presented the screen waits, and idling the looper for 61 seconds passes the
        // 60-second card timeout.
        DeviceService.removeCard()
        val waiting = start(payload()).second
        run(waiting) { it == "Insert or swipe card" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Timeout error", run(waiting) { it == "Timeout error" })

        // Using the port of a host that is already closed makes the key exchange fail, so the
        // status carries startEmv's "Key exchange failed" message.
        val closed = TmsHostStandIn(0).apply { close() }.port()
        val unreachable = run(start(EmvPayload(BigDecimal("5"), "2033ABCD", "tms.medusa.test", closed)).second) { it.contains("failed") }
        assertTrue(unreachable, unreachable.startsWith("Key exchange failed"))
    }

    companion object {
        /**
         * Shared by all tests; set in startHost and closed in stopHost.
         */
        private lateinit var host: TmsHostStandIn

        /**
         * Builds a chip card from one AID and a fixed tag map, so the cases differ only by AID.
         */
        fun chipCard(aid: String) = DeviceService.ChipCard(listOf(aid), mapOf(
            "5A" to "5399831234567890", "57" to "5399831234567890D25122011234567890F", "5F24" to "251231",
            "5F34" to "01", "82" to "3900", "9F36" to "0027", "9F10" to "0110A00003220000000000000000000000FF", "8F" to "05"))

        @BeforeClass @JvmStatic
        fun startHost() {
            host = TmsHostStandIn(0)
        }

        @AfterClass @JvmStatic
        fun stopHost() = host.close()
    }
}
