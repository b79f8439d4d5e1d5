/*
 * Gives readable names to the tag strings used to configure AID settings. 9F-prefixed entries are
 * standard EMV tags, and DF-prefixed ones run DF01 and then DF11 to DF21.
 */
package com.calnonia.librarysdk.model

object AidTags {
    /**
     * Defines the tags that can be present in an AID card for configuring its settings
     */

    const val appSelectorIndicator = "DF01"

    /**
     * The terminal action codes for default, online and denial take consecutive tags DF11 to DF13.
     */
    const val tacDefault = "DF11"

    const val tacOnline = "DF12"

    const val tacDenial = "DF13"

    const val tacDefaultDDOL = "DF14"

    const val threshHoldBiasedRandomSelection = "DF15"

    const val maxTargetPercentageBiasedRandomSelection = "DF16"

    const val targetPercentageRandomSelection = "DF17"

    const val onlinePinCapability = "DF18"

    const val terminalContactLessOfflineFloorLimit = "DF19"

    const val terminalContactlessTransactionLimit = "DF20"

    const val terminalExecutiveCvmLimit = "DF21"

    const val acquirerIdentifier = "9F01"

    /**
     * CapkTags.rid holds the same string, 9F06, so that tag means the AID here and the RID in CAPK
     * data.
     */
    const val aid = "9F06"

    const val appVersionNumberCard = "9F08"

    const val merchantCategoryCode = "9F15"

    const val terminalDefaultTransactionQualifier = "9F66"

    const val electronicCashTransactionLimit = "9F7B"

    const val terminalFloorLimit = "9F1B"


}
