/*
 * STAND-IN for the terminal maker's EMV transaction data: what the kernel is started with.
 */
package com.topwise.sdk.emv;

public class EmvTransData {
    public int cardType;
    public byte transType;
    /** In minor units. */
    public int amount;
    public boolean forceOnline;
}
