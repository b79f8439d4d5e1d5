/*
 * STAND-IN for the terminal maker's record of one transaction logged on an electronic cash card. The
 * project only names it, so it carries nothing.
 */
package com.topwise.cloudpos.aidl.emv;

public class PCardTransLog {
}
