package com.melvelia.basesdk.device.emv;

import java.util.List;

/**
 * Callbacks invoked during EmvDevice.process. Every method except onInputAmount has to be
 * implemented.
 */
public abstract class EMVTransListener {

    /**
     * 等待应用选择
     *
     * @param appList
     * @param isFirstSelect
     * @return
     */
    public abstract int onWaitAppSelect(List<String> appList, boolean isFirstSelect);

    /**
     * 确认电子现金
     *
     * @return
     */
    public abstract int onConfirmEC();

    /**
     * 确认卡号
     *
     * @param cardNO
     * @return
     */
    public abstract int onConfirmCardNo(String cardNO);

    /**
     * 证件验证
     *
     * @param certType
     * @param certValue
     * @return
     */
    public abstract int onCertVerfiy(String certType, String certValue);

    /**
     * 持卡人密码
     *
     * @param isOnlinePin
     * @param offlinePinLeftTimes
     * @return
     */
    public abstract PINResult onCardHolderPwd(boolean isOnlinePin, int offlinePinLeftTimes);

    /**
     * 联机处理
     *
     * @return
     */
    public abstract OnlineResult onOnlineProc();

    /**
     * 交易完成
     *
     * @param code
     * @param desc
     * @return
     */
    public abstract int onTransResult(int code, String desc);

    /**
     * 输入金额
     *
     * @return
     */
    public InputAmountResult onInputAmount() {
        // Default used when a subclass does not override: a freshly constructed result with its
        // default field values.
        return new InputAmountResult();
    }
}
