package com.melvelia.basesdk.device.rfcardreader;

import com.melvelia.basesdk.card.CPUCardHandler;
import com.melvelia.basesdk.card.MifareCardHandler;
import com.melvelia.basesdk.device.rfcardreader.OnRFCardSearchListener;

interface RFCardReaderDeviceDriver {
    int getMode();
    void setSpeed(int value);
    int getSpeed();
    void listenForCard(OnRFCardSearchListener listener, int searchType);
    boolean isCardExist();
    void cancel();
    void cancelWithoutCallback();
    CPUCardHandler getCPUCardHandler();
    MifareCardHandler getMifareCardHandler();
    boolean isRemovable();
    int[] getSupportedModes();
}
