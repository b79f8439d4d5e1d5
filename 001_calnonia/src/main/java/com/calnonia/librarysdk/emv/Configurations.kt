/*
 * Supplies EMV terminal parameters. buildAidList holds fixed application records for three card
 * brands, and buildAllCapks loads key records from a JSON asset. convertAIDtoTLV and
 * convertCapkToTlv turn one record into a hex tag-length-value string through the shared
 * buildTlvFromMap.
 */
package com.calnonia.librarysdk.emv

import android.content.Context
import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.calnonia.librarysdk.helper.asciiToHex
import com.calnonia.librarysdk.helper.bytesToHexString
import com.calnonia.librarysdk.helper.format
import com.calnonia.librarysdk.model.AID
import com.calnonia.librarysdk.model.AidTags
import com.calnonia.librarysdk.model.Capk
import com.calnonia.librarysdk.model.CapkTags

import java.io.InputStreamReader
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.apache.commons.lang3.time.DateUtils

@Suppress("PrivatePropertyName")
internal class Configurations {
    private val CAPK_CONFIG_FILE = "capks.json"

    /**
     * Field rather than local, so each buildAidList call appends the 17 records again and returns
     * this same growing list.
     */
    private val aidList: ArrayList<AID> = ArrayList()

    /**
     * Every record for a brand shares the same parameters and differs only in its AID string and
     * its length.
     */
    fun buildAidList(): List<AID>{

        val visaAids = arrayListOf<String>()
        visaAids.add("A0000000031010") //VISA Credit or Debit
        visaAids.add("A0000000031020")
        visaAids.add("A0000000032020")
        visaAids.add("A0000000038010") //Visa Plus
        visaAids.add("A0000000999090")
        visaAids.add("A00000999901")
        visaAids.add("A000000003101003")
        visaAids.add("A0000000032010")
        visaAids.add("A000000003101004")
        visaAids.add("A000000003101005")
        visaAids.add("A000000003101006")
        visaAids.add("A000000003101007")

        // it.length counts hex characters, so "A0000000031010" passes 14.
        visaAids.forEach {
            val aid = AID(
                    it, 0x00, null, "0140", "D84000A800", "D84004F800", "0010000000", 0L, 500L, 30, 10,
                    "9F3704", 1, null, null, null, null, null, 0x02, null, "0566", "0566", "02", 0x22, "E0F8C8",
                    null, null, it.length, null, null, null, null
            )
            aidList.add(aid)
        }

        val masterCardAids = ArrayList<String>()
        masterCardAids.add("A0000000044010")
        masterCardAids.add("A0000000041010")
        masterCardAids.add("A0000000046000")
        masterCardAids.add("A0000000043060")

        masterCardAids.forEach {
            val aid = AID(
                    it, 0x00, null, "0002", "FC5080A000", "F85080F800", "0400000000", 0L, 500L, 30, 10,
                    "9F3704", 1, null, null, null, null, null, 0x02, null, "0566", "0566", "02", 0x22, "E0F8C8",
                    null, null, it.length, null, null, null, null
            )
            aidList.add(aid)
        }


        val verveCardAids = arrayListOf<String>()
        verveCardAids.add("A0000003710001")
        verveCardAids.forEach {
            aidList.add(
                    AID(
                            it, 0x00, null, "0001", "D84000A812", "D84000F800", "0010000000", 10000L, 500L, 30, 10,
                            "9f3704", 1, null, null, null, null, null, 0x02, null, "0566", "0566", "02", 0x22, "E0F8C8",
                            null, null, it.length, null, null, null, null
                    )
            )
        }

        return aidList
    }

    /**
     * Formats numeric fields as zero-padded decimal text, so a value of 5 under "%02d" becomes
     * "05". Limits, merchant category code and qualifier are fixed strings, not taken from the
     * AID.
     */
    fun convertAIDtoTLV(aid: AID): String {
        val map = HashMap<String, String?>()
        map[AidTags.appSelectorIndicator] = String.format("%02d", aid.appSelectIndicator)
        map[AidTags.tacDefault] = aid.tacDefault
        map[AidTags.tacOnline] = aid.tacOnLine
        map[AidTags.tacDenial] = aid.tacDenial
        map[AidTags.tacDefaultDDOL] = aid.defaultDDOL
        map[AidTags.threshHoldBiasedRandomSelection] = String.format("%08d", aid.thresholdValueForBiasedRandomSelection)
        map[AidTags.maxTargetPercentageBiasedRandomSelection] = String.format("%02d", aid.maxTargetPercentageForBiasedRandomSelection)
        map[AidTags.targetPercentageRandomSelection] = String.format("%02d", aid.targetPercentageForRandomSelection)
        map[AidTags.onlinePinCapability] = String.format("%02d", aid.onLinePinCapability)
        map[AidTags.terminalContactLessOfflineFloorLimit] = "000000100000"
        map[AidTags.terminalContactlessTransactionLimit] = "000000100000"
        map[AidTags.terminalExecutiveCvmLimit] = "000000000000"
        // A null acquirer becomes an empty string, which buildTlvFromMap then leaves out.
        map[AidTags.acquirerIdentifier] = aid.acquirerIdentifier ?: ""
        map[AidTags.aid] = aid.aid
        map[AidTags.appVersionNumberCard] = aid.appVersionNumberCard
        map[AidTags.merchantCategoryCode] = "0000"
        map[AidTags.terminalDefaultTransactionQualifier] = "36C04000"
        map[AidTags.electronicCashTransactionLimit] = "000000100000"
        map[AidTags.terminalFloorLimit] = String.format("%08d", aid.terminalFloorLimit)
        return buildTlvFromMap(map)
    }

    /**
     * Writes each entry as tag, length, value, where the length is half the value's hex character
     * count. For example, "9F3704" with tag T gives T + "03" + "9F3704".
     */
    private fun buildTlvFromMap(map: HashMap<String, String?>): String {
        val tlvBuilder = StringBuilder()
        // HashMap iteration order, not insertion order, sets the order of tags in the output.
        for (tag in map.keys) {
            val value = map[tag] ?: ""
            // Null and empty values drop out, so that tag is missing from the string.
            if (TextUtils.isEmpty(value)) continue
            tlvBuilder.apply {
                append(tag)
                // The "81" prefix is added only when the value has 128 or more hex characters. For
                // example, a 256-character modulus gives "81" then "80".
                append(if (value.length < 128) "" else "81")
                val bs = ByteArray(1)
                bs[0] = (value.length / 2).toByte()
                append(bytesToHexString(bs))
                append(value)
            }
        }
        return tlvBuilder.toString()
    }

    /**
     * Parses the asset into Capk objects with Gson and a custom Date adapter, so a date needs the
     * "yyyy/MM/dd" form.
     */
    fun buildAllCapks(context: Context): List<Capk> {

        val jsonBuilder = GsonBuilder().registerTypeAdapter(Date::class.java, object : JsonDeserializer<Date> {
            val simpleFormatter = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
            override fun deserialize(json: JsonElement?, typeOfT: Type?,
                                     context: JsonDeserializationContext?): Date {
                return try {
                    // A null element, a null parse result or a parse exception all produce a date
                    // one year from now instead of failing the load.
                    simpleFormatter.parse(json?.asString ?: return DateUtils.addYears(Date(), 1))
                            ?: DateUtils.addYears(Date(), 1)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    DateUtils.addYears(Date(), 1)
                }
            }
        })

        val gson = jsonBuilder.create()
        try {
            val listOfCapkType = object : TypeToken<List<Capk>>() {}.type


            // use closes the reader and the asset stream, even when parsing throws.
            return JsonReader(InputStreamReader(context.assets.open(CAPK_CONFIG_FILE))).use { gson.fromJson(it, listOfCapkType) }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // Missing assets or malformed JSON are rethrown unchecked, so callers get an exception
            // and never an empty list.
            throw IllegalStateException(exception)
        }
    }

    /**
     * Hash and key algorithm indicators are always "01", whatever the record holds.
     */
    fun convertCapkToTlv(capk: Capk): String {
        val map = HashMap<String, String?>()
        map[CapkTags.rid] = capk.rid
        map[CapkTags.keyIndex] = capk.keyIndex
        // The date is rendered as eight digits in yyyyMMdd form, then passed through asciiToHex
        // before encoding.
        map[CapkTags.expirationDate] = asciiToHex(format(capk.expirationDate, "yyyyMMdd"))
        map[CapkTags.algorithmIndicatorHash] = "01"
        map[CapkTags.algorithmIndicatorKey] = "01"
        map[CapkTags.modulus] = capk.modulus
        map[CapkTags.exponent] = capk.exponent
        map[CapkTags.sha1Checksum] = capk.sha1CheckSum
        return buildTlvFromMap(map)
    }
}
