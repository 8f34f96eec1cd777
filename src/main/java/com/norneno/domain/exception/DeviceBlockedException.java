package com.norneno.domain.exception;

import androidx.annotation.Nullable;

/**
 * The device or user is blocked by the shop. The block time (hours, as sent by the server) and the
 * shop phone are shown to the user when both are known.
 */
public class DeviceBlockedException extends Exception {

    @Nullable
    private final String blockTime;
    @Nullable
    private final String phone;

    /**
     * Either value may be null. The fixed message is only for logs, and the block time stays a
     * string, exactly as received.
     */
    public DeviceBlockedException(@Nullable String blockTime, @Nullable String phone) {
        super("Device blocked");
        this.blockTime = blockTime;
        this.phone = phone;
    }

    @Nullable
    public String getBlockTime() {
        return blockTime;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }
}
