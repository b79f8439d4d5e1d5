package com.melvelia.basesdk.device.smartcardreader;

import com.melvelia.basesdk.device.smartcardreader.ICCardSearchResult;

interface OnICCardSearchListener {
    void handleCardReaderResult(int ret, in ICCardSearchResult cardData);
}
