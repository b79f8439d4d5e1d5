/*
 * Holds one application's terminal configuration as an immutable value with no logic of its own:
 * identifier, action codes, floor and transaction limits, random-selection settings, data object
 * lists and terminal capabilities.
 */
package com.calnonia.librarysdk.model

/**
 * As a data class, equality, hashing and copy() cover every constructor field; no field has a
 * default, so callers pass null explicitly for optional ones, and aidLength, ddolLength and
 * tdolLength are stored as given, unchecked against the strings.
 */
data class AID(
    val aid: String,
    val appSelectIndicator: Int,
    val appVersionNumberTerminal: String?,
    val appVersionNumberCard: String,
    val tacDefault: String,
    val tacOnLine: String,
    val tacDenial: String,
    val terminalFloorLimit: Long,
    val thresholdValueForBiasedRandomSelection: Long,
    val maxTargetPercentageForBiasedRandomSelection: Int,
    val targetPercentageForRandomSelection: Int,
    val defaultDDOL: String,
    /**
     * 是否支持联机PIN
     */
    val onLinePinCapability: Int,
    val ecTransLimit: String?,//电子现金
    val nciccOffLineFloorLimit: String?,
    val nciccTransLimit: String?,
    val nciccCVMLimit: String?,
    val ecCapability: Int?,
    val coreConfigType: Int,
    val merchantCategryCode: String?,
    val transactionCurrencyCode: String,
    val terminalCountryCode: String,
    val transactionCurrencyExp: String,
    val terminalType: Int,
    val terminalCapabilities: String,
    val additionalTerminalCapabilities: String?,
    val terminalTransProp: String?,
    val aidLength: Int,
    val ddolLength: Int?,//ddol 长度
    val tdolLength: Int?,//tdol 长度
    val tdol: String?,
    val acquirerIdentifier: String?
)
