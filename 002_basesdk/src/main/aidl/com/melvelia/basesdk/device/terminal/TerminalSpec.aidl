package com.melvelia.basesdk.device.terminal;

parcelable TerminalSpec;
