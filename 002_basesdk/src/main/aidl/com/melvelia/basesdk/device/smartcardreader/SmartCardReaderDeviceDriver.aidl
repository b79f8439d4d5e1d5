package com.melvelia.basesdk.device.smartcardreader;

import com.melvelia.basesdk.card.CPUCardHandler;
import com.melvelia.basesdk.device.smartcardreader.OnICCardSearchListener;

interface SmartCardReaderDeviceDriver {
    void listenForCard(OnICCardSearchListener listener, int time);
    boolean isCardExist();
    void cancel();
    void cancelWithoutCallback();
    CPUCardHandler getCPUCardHandler();
    int getCounts();
    boolean canRemovable();
}
