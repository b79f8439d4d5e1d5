package com.melvelia.basesdk.device.rfcardreader;

/**
 * Receives the result of RFCardDevice.listenForCard, relayed unchanged from the service callback
 * stub.
 */
public interface OnRFCardHandleListener {
    /**
     * after searching Card, By the listener to return search result
     */
    void handleCardReaderResult(int ret, RFCardSearchResult cardData);
}
