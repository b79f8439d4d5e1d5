package com.melvelia.basesdk.device.emv;

import com.melvelia.basesdk.device.emv.Balance;
import com.melvelia.basesdk.device.emv.EMVCardLog;
import com.melvelia.basesdk.device.emv.EMVTermConfig;
import com.melvelia.basesdk.device.emv.EMVTransData;
import com.melvelia.basesdk.device.emv.IEMVTransListener;

interface EMVDeviceDriver {
    boolean setTermConfig(in EMVTermConfig config);
    EMVTermConfig getTermConfig();
    void process(in EMVTransData transData, IEMVTransListener listener);
    boolean setTLV(int tag, in byte[] data);
    byte[] getTLVList(in int[] tagList);
    byte[] getTLV(int tag);
    Balance queryECBalance(int accountType);
    List<EMVCardLog> queryLogRecord(int accountType);
    boolean setAIDParam(in byte[] data);
    boolean removeAIDParam(in byte[] data);
    List<String> getAIDParam();
    boolean clearAIDParam();
    boolean setCAPKParam(in byte[] data);
    boolean removeCAPKParam(in byte[] data);
    List<String> getCAPKParam();
    boolean clearCAPKParam();
}
