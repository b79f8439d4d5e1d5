/*
 * Checks the payment parts one at a time under Robolectric, with no card or host involved. It
 * covers Configurations turning its AID and CAPK lists into kernel TLV, and SharePreference
 * keeping the TMS settings under fixed keys. It also covers CryptoUtils and PinBlockEncrypt, the
 * hex and date helpers, and BaseProcessor's TLV, ICC, RRN and date fields. Each test builds its
 * own objects from the Robolectric application.
 */
package com.calnonia.librarysdk

import com.calnonia.librarysdk.data.SharePreference
import com.calnonia.librarysdk.di.getInjector
import com.calnonia.librarysdk.emv.BaseProcessor
import com.calnonia.librarysdk.emv.Configurations
import com.calnonia.librarysdk.emv.CryptoUtils
import com.calnonia.librarysdk.emv.PinBlockEncrypt
import com.calnonia.librarysdk.helper.IsoFields
import com.calnonia.librarysdk.helper.asciiToHex
import com.calnonia.librarysdk.helper.bytesToHexString
import com.calnonia.librarysdk.helper.format
import com.calnonia.librarysdk.helper.hexStringToBytes

import java.security.MessageDigest
import java.util.Date
import java.util.GregorianCalendar

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aidsAndCapksBecomeTlvThatTheKernelTakes() {
        val config = Configurations()
        val aids = config.buildAidList()
        assertEquals(17, aids.size)
        val visa = config.convertAIDtoTLV(aids.first())
        assertTrue(visa, visa.contains("9F0607A0000000031010") && visa.contains("DF010100") && visa.contains("9F1B0400000000"))

        val capks = config.buildAllCapks(app)
        assertEquals(4, capks.size)
        for (capk in capks) {
            // SHA-1 is recomputed over the hex of RID, key index, modulus and exponent, joined in
            // that order, so any CAPK whose stored checksum disagrees fails here.
            val sha1 = MessageDigest.getInstance("SHA-1").digest(hexStringToBytes(capk.rid + capk.keyIndex + capk.modulus + capk.exponent))
            assertEquals(capk.sha1CheckSum, bytesToHexString(sha1))
        }
        val tlv = config.convertCapkToTlv(capks.first())
        assertTrue(tlv, tlv.contains("9F220192") && tlv.contains("DF0281B0996AF56F") && tlv.contains("DF05083230333031323331"))
    }

    @Test
    fun tmsSettingsAreStoredUnderTheNamesTheFactoryReads() {
        val store = SharePreference(app)
        // A fresh store starts from these defaults. The values written below are read back through
        // the raw keys and through a second SharePreference, which shows they do not live only in
        // one instance.
        assertEquals("tms-host.example", store.tmsIp)
        assertEquals(0, store.tmsPort)
        assertEquals("", store.sessionKey)
        store.tmsIp = "tms.medusa.test"
        store.tmsPort = 5003
        store.sessionKey = "0123"
        assertEquals("tms.medusa.test", store.getString("PREF_NIBSS_IP"))
        assertEquals(5003, store.getInt("PREF_NIBSS_PORT"))
        assertEquals("0123", SharePreference(app).getString("PREF_SESSION_KEY"))
    }

    @Test
    fun tripleDesShaAndPinBlocks() {
        // K1 = K2, so triple DES gives the classic single-DES answer.
        val key = "0123456789ABCDEF0123456789ABCDEF"
        assertEquals("3FA40E8A984D4815", CryptoUtils.encrypt("4E6F772069732074", key))
        assertEquals("4E6F772069732074", CryptoUtils.decrypt("3FA40E8A984D4815", key))
        val keyBytes = hexStringToBytes(key)
        assertArrayEquals(hexStringToBytes("3FA40E8A984D4815"), CryptoUtils.encrypt(hexStringToBytes("4E6F772069732074"), keyBytes))
        assertArrayEquals(hexStringToBytes("4E6F772069732074"), CryptoUtils.decrypt(hexStringToBytes("3FA40E8A984D4815"), keyBytes))
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", CryptoUtils().generateSHA("abc"))

        // The PIN field is 041234FFFFFFFFFF and the PAN field is 0000111111111111, the twelve
        // digits before the check digit. XOR digit by digit gives 041225EEEEEEEEEE, which decrypt
        // must return.
        val pinBlock = PinBlockEncrypt.encryptPinBlock("4111111111111111", "1234", key, 168)
        assertEquals("041225EEEEEEEEEE", CryptoUtils.decrypt(pinBlock, key))
        // The hidden PIN key stays as given, so generatePinblock fails with it.
        assertEquals("", getInjector().provideEmvProcessor(app, "2033ABCD").generatePinblock("4111111111111111", "1234"))
    }

    @Test
    fun hexAsciiDateTlvAndTransactionFieldHelpers() {
        assertEquals("1FA0", bytesToHexString(byteArrayOf(0x1F, 0xA0.toByte())))
        // The space in the input is skipped.
        assertArrayEquals(byteArrayOf(0x12, 0x34), hexStringToBytes("12 34"))
        assertEquals("4142", asciiToHex("AB"))
        // Calendar months count from zero, so month 11 is December.
        assertEquals("20261217", format(GregorianCalendar(2026, 11, 17).time, "yyyyMMdd"))

        val processor = object : BaseProcessor(app) {
            fun fields(date: Date) = listOf(transmissionDateAndTime(date), timeLocalDate(date), dateLocalTransaction(date))
        }
        processor.loadTerminalConfigurations()
        // Only two of the three requested tags appear in the expected bytes, so getTlv leaves out
        // a tag that has no loaded value.
        assertEquals("9F1A059F1A0205669F35049F350122", bytesToHexString(processor.getTlv(arrayOf("9F1A", "9F7F", "9F35"))))
        val icc = processor.generateIccData()
        assertTrue(icc, listOf("9F3303E0F8C8", "9F350122", "9F1A020566", "5F2A020566").all { icc.contains(it) })
        assertTrue(processor.generateRRN()!!.matches(Regex("\\d{12}")))
        // All three helpers get the same Date, so the transmission stamp can be compared with the
        // local date.
        val (transmission, time, date) = processor.fields(Date())
        assertTrue(transmission, transmission.matches(Regex("\\d{10}")) && transmission.startsWith(date) && time.length == 6)
        val keys = IsoFields::class.java.declaredFields.filter { it.type == String::class.java }.map { it.get(null) }
        // Every IsoFields string key must differ, because sendPurchase puts all response fields
        // into one Bundle and a shared key would overwrite one field with another.
        assertEquals(keys.toString(), keys.size, keys.toSet().size)
    }
}
