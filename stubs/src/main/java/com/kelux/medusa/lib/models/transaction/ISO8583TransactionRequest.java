/*
 * REPLACEMENT for the NIBSS client library's purchase request, which no registry serves: the
 * fields a card purchase (ISO 8583 0200) carries. Amounts are in minor units.
 */
package com.kelux.medusa.lib.models.transaction;

public class ISO8583TransactionRequest {
    public String pan;
    public String accountType;
    public String amount;
    public String transmissionDateTime;
    public String localTime;
    public String localDate;
    public String expiryDate;
    public String posEntryMode;
    public String cardSequenceNumber;
    public String track2Data;
    public String rrn;
    public String terminalId;
    public String pinBlock;
    public String iccData;
}
