/*
 * Holds the card and transaction details for one withdrawal: amount, card and account type, track
 * data, PIN block and chip data, plus the ISO 8583 request and response. Each property is read
 * from and written to JSON under the name in its SerializedName. Three properties are byte arrays,
 * so the class overrides toString, hashCode and equals to print, hash and compare those arrays by
 * content. A data class would otherwise handle arrays by reference. All three overrides visit the
 * properties in constructor order.
 */
package com.calnonia.librarysdk.model

import com.google.gson.annotations.SerializedName
import com.kelux.medusa.lib.models.transaction.ISO8583TransactionRequest
import com.kelux.medusa.lib.models.transaction.ISO8583TransactionResponse

import java.util.Arrays

/**
 * Every property has a default, so an instance can be built with no arguments and filled in later
 * through the var properties. With no arguments, consumeType starts as CONSUME_TYPE_CARD and
 * accountType as Savings ("10"). The cardType default of 0 matches none of the CardType constants.
 */
data class EmvData(
    @SerializedName(value = "withdrawalReference") val withdrawalReference: String = "",
    @SerializedName(value = "amount") var amount: String = "",
    @SerializedName(value = "consumeType") @ConsumeType var consumeType: Int = CONSUME_TYPE_CARD,
    @SerializedName(value = "cardType") @CardTypeAnnotation var cardType: Int = 0,
    @SerializedName(value = "cardNumber") var cardNumber: String = "",
    @SerializedName(value = "cardHolderName") var cardHolderName: String = "",
    @SerializedName(value = "serialNumber") var serialNumber: String = "",
    @SerializedName(value = "expiringDate") var expiringDate: String = "",
    @SerializedName(value = "secondTrackData") var secondTrackData: String = "",
    @SerializedName(value = "thirdTrackData") var thirdTrackData: String = "",
    @SerializedName(value = "cpDebug") var cpDebug: String = "",
    @SerializedName(value = "accountType") @AccountTypeAnnotation val accountType: String = AccountType.Savings,
    @SerializedName(value = "pinBlock") var pinBlock: ByteArray? = null,
    @SerializedName(value = "icData") var icData: ByteArray? = null,
    @SerializedName(value = "iccData") var iccData: String = "",
    @SerializedName(value = "icPositiveData") var icPositiveData: ByteArray? = null,
    @SerializedName(value = "amountWithoutFee") val amountWithoutFee: String = "",
    @SerializedName(value = "nibssTransactionRequest") val nibssTransactionRequest: ISO8583TransactionRequest? = null,
    @SerializedName(value = "nibssTransactionResponse") val nibssTransactionResponse: ISO8583TransactionResponse? = null) {

    companion object {

        /**
         * Codes for consumeType.
         */
        const val CONSUME_TYPE_NONE = 0
        const val CONSUME_TYPE_CARD = 1
        const val CONSUME_TYPE_SCAN = 2
        const val CONSUME_TYPE_CASHBACK = 3

        const val pinKeyIndex = 2

        /**
         * Codes for cardType. They start at 100, so they never collide with the default of 0.
         */
        object CardType {
            const val MAG = 100
            const val IC = 101
            const val RF = 102
        }

        /**
         * Account codes are strings, not ints, because accountType is declared as a String.
         */
        object AccountType {
            const val Savings = "10"
            const val Current = "20"
        }
    }


    // Arrays.toString prints each byte array's contents, for example "[1, 2]", or "null" when
    // unset. Without it, the default would print only the array's identity.
    override fun toString(): String {
        return "EmvData(withdrawalReference=$withdrawalReference, amount=$amount, consumeType=$consumeType, cardType=$cardType, cardNumber=$cardNumber, cardHolderName=$cardHolderName, serialNumber=$serialNumber, expiringDate=$expiringDate, secondTrackData=$secondTrackData, thirdTrackData=$thirdTrackData, cpDebug=$cpDebug, accountType=$accountType, pinBlock=${Arrays.toString(pinBlock)}, icData=${Arrays.toString(icData)}, iccData=$iccData, icPositiveData=${Arrays.toString(icPositiveData)}, amountWithoutFee=$amountWithoutFee, nibssTransactionRequest=$nibssTransactionRequest, nibssTransactionResponse=$nibssTransactionResponse)"
    }

    // Combines the properties with the usual multiply-by-31 fold, and a null property adds 0.
    // Arrays.hashCode hashes by content, so two separate arrays holding byteArrayOf(1, 2) give the
    // same value. This keeps hashCode consistent with equals.
    override fun hashCode(): Int {
        var result = withdrawalReference.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + consumeType.hashCode()
        result = 31 * result + cardType.hashCode()
        result = 31 * result + cardNumber.hashCode()
        result = 31 * result + cardHolderName.hashCode()
        result = 31 * result + serialNumber.hashCode()
        result = 31 * result + expiringDate.hashCode()
        result = 31 * result + secondTrackData.hashCode()
        result = 31 * result + thirdTrackData.hashCode()
        result = 31 * result + cpDebug.hashCode()
        result = 31 * result + accountType.hashCode()
        result = 31 * result + (pinBlock?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + (icData?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + iccData.hashCode()
        result = 31 * result + (icPositiveData?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + amountWithoutFee.hashCode()
        result = 31 * result + (nibssTransactionRequest?.hashCode() ?: 0)
        result = 31 * result + (nibssTransactionResponse?.hashCode() ?: 0)
        return result
    }

    // Returns at the first property that differs. Arrays.equals treats two null arrays as equal
    // and a null array and a non-null array as unequal. The request and response objects are
    // compared with their own equals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmvData) return false

        if (withdrawalReference != other.withdrawalReference) return false
        if (amount != other.amount) return false
        if (consumeType != other.consumeType) return false
        if (cardType != other.cardType) return false
        if (cardNumber != other.cardNumber) return false
        if (cardHolderName != other.cardHolderName) return false
        if (serialNumber != other.serialNumber) return false
        if (expiringDate != other.expiringDate) return false
        if (secondTrackData != other.secondTrackData) return false
        if (thirdTrackData != other.thirdTrackData) return false
        if (cpDebug != other.cpDebug) return false
        if (accountType != other.accountType) return false
        if (!Arrays.equals(pinBlock, other.pinBlock)) return false
        if (!Arrays.equals(icData, other.icData)) return false
        if (iccData != other.iccData) return false
        if (!Arrays.equals(icPositiveData, other.icPositiveData)) return false
        if (amountWithoutFee != other.amountWithoutFee) return false
        if (nibssTransactionRequest != other.nibssTransactionRequest) return false
        if (nibssTransactionResponse != other.nibssTransactionResponse) return false

        return true
    }
}
