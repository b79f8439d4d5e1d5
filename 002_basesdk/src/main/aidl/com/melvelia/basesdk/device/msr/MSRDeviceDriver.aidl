package com.melvelia.basesdk.device.msr;

interface MSRDeviceDriver {
}
