/*
 * Holds string keys named after ISO 8583 data elements, and each constant's value spells out its
 * own name exactly. The number that ends each name is the element number, so renaming a constant
 * without changing its string makes the two disagree.
 */
package com.calnonia.librarysdk.helper

object IsoFields {
    /**
     * panField2 stands for data element 2, the primary account number; the other keys follow the
     * same pattern.
     */
    const val panField2 = "panField2"
    const val processingCodeField3 = "processingCodeField3"
    const val transactionAmountField4 = "transactionAmountField4"
    const val transactionSettlementAmountField7="transactionSettlementAmountField7"
    const val stanField11 = "stanField11"
    const val localTransactionTimeField12 = "localTransactionTimeField12"
    const val localTransactionDateField13 = "localTransactionDateField13"
    const val cardExpirationDateField14 = "cardExpirationDateField14"
    const val settlementDateField15 = "settlementDateField15"
    const val merchantTypeField18 = "merchantTypeField18"
    const val posEntryModeField22 = "posEntryModeField22"
    const val cardSequenceNumberField23 = "cardSequenceNumberField23"
    const val posConditionCodeField25 = "posConditionCodeField25"
    const val transactionFeeAmountField28 = "transactionFeeAmountField28"
    const val transactionProcessingFeeAmountField30 = "transactionProcessingFeeAmountField30"
    const val acquiringInstitutionIdCodeField32 = "acquiringInstitutionIdCodeField32"
    const val forwardingInstitutionIdCodeField33 = "forwardingInstitutionIdCodeField33"
    /**
     * Field 35 carries track 2 data from the card's magnetic stripe.
     */
    const val track2DataField35 = "track2DataField35"
    const val retrievalReferenceNumberField37 = "retrievalReferenceNumberField37"
    const val authorizationIdResponseField38 = "authorizationIdResponseField38"
    const val responseCodeField39 = "responseCodeField39"
    const val serviceRestrictionCodeField40 = "serviceRestrictionCodeField40"
    const val terminalIdField41 = "terminalIdField41"
    const val cardAcceptorIdCodeField42 = "cardAcceptorIdCodeField42"
    const val cardAcceptorNameOrLocationField43 = "cardAcceptorNameOrLocationField43"
    const val transactionCurrencyCodeField49 = "transactionCurrencyCodeField49"
    const val additionalAmountsField54 = "additionalAmountsField54"
    /**
     * The strings keep their casing as written, with iCCDataField55 starting in lowercase and the
     * keys for 123 and 124 in uppercase, so any lookup by these keys must match case exactly.
     */
    const val iCCDataField55 = "iCCDataField55"
    const val messageReasonCodeField56 = "messageReasonCodeField56"
    const val transportDataField59 = "transportDataField59"
    const val originalDataElementsField90 = "originalDataElementsField90"
    const val replacementAmountsField95 = "replacementAmountsField95"
    const val accountIdentification1Field102 = "accountIdentification1Field102"
    const val accountIdentification2Field103 = "accountIdentification2Field103"
    const val POSDataCodeField123 = "POSDataCodeField123"
    const val NFCDataField124 = "NFCDataField124"
    const val secondaryMessageHashValueField128 = "secondaryMessageHashValueField128"
    /**
     * This is the only key without a field number, so it names no numbered data element.
     */
    const val responseMessage = "responseMessage"

}
