/*
 * REPLACEMENT for the NIBSS client library's purchase response, which no registry serves: the
 * host's answer (ISO 8583 0210) and the text of its response code.
 */
package com.kelux.medusa.lib.models.transaction;

public class ISO8583TransactionResponse {
    public String pan;
    public String processingCode;
    public String amount;
    public String transmissionDateTime;
    public String stan;
    public String localTime;
    public String localDate;
    public String expiryDate;
    public String posEntryMode;
    public String cardSequenceNumber;
    public String track2Data;
    public String rrn;
    public String authorizationId;
    public String responseCode;
    public String terminalId;
    public String iccData;
    public String responseMessage;
}
