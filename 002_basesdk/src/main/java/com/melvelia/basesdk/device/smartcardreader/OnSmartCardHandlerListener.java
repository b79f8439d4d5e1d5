package com.melvelia.basesdk.device.smartcardreader;

/**
 * Receives the result of SmartCardDevice.listenForCard, relayed unchanged from the service
 * callback stub.
 */
public interface OnSmartCardHandlerListener {
    /**
     * after searching Card, by the listener to return search result
     */
    void handleCardReaderResult(int ret, ICCardSearchResult cardData);
}
