package com.melvelia.basesdk.device.emv;

import com.melvelia.basesdk.device.emv.InputAmountResult;
import com.melvelia.basesdk.device.emv.OnlineResult;
import com.melvelia.basesdk.device.emv.PINResult;

interface IEMVTransListener {
    int onWaitAppSelect(in List<String> appList, boolean isFirstSelect);
    int onConfirmEC();
    int onConfirmCardNo(String cardNO);
    int onCertVerfiy(String certType, String certValue);
    PINResult onCardHolderPwd(boolean isOnlinePin, int offlinePinLeftTimes);
    OnlineResult onOnlineProc();
    int onTransResult(int code, String desc);
    InputAmountResult onInputAmount();
}
