package com.melvelia.basesdk.device.terminal;

import com.melvelia.basesdk.device.terminal.TerminalSpec;

interface TerminalDeviceDriver {
    TerminalSpec getTerminalSpec();
    boolean setDeviceTime(long time);
    long getDeviceTime();
    boolean resetDeviceSP();
    String getBaseSDKPackageName();
    String getBaseSDKVersionCode();
    String getBaseSDKVersionName();
}
