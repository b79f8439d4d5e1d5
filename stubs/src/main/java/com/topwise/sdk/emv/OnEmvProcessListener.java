/*
 * STAND-IN for the terminal maker's EMV kernel callbacks. Each request... callback waits for the
 * matching EmvManager.import... answer.
 */
package com.topwise.sdk.emv;

import com.topwise.cloudpos.aidl.emv.PCardLoadLog;
import com.topwise.cloudpos.aidl.emv.PCardTransLog;

public interface OnEmvProcessListener {
    void finalAidSelect();

    void requestImportAmount(int type);

    void requestTipsConfirm(String tips);

    void requestAidSelect(int times, String[] aids);

    void requestEcashTipsConfirm();

    void onConfirmCardInfo(String cardNo);

    void requestImportPin(int type, boolean lastTimeFlag, String amount);

    void requestUserAuth(int certType, String certNumber);

    void onRequestOnline();

    void onReadCardOffLineBalance(String moneyCode, String balance, String secondMoneyCode, String secondBalance);

    void onReadCardTransLog(PCardTransLog[] transLogs);

    void onReadCardLoadLog(String atcCode, String checkCode, PCardLoadLog[] loadLogs);

    void onTransResult(int result);

    void onError(int errorCode);
}
