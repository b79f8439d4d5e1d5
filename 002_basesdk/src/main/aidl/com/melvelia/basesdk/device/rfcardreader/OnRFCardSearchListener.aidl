package com.melvelia.basesdk.device.rfcardreader;

import com.melvelia.basesdk.device.rfcardreader.RFCardSearchResult;

interface OnRFCardSearchListener {
    void handleCardReaderResult(int ret, in RFCardSearchResult cardData);
}
