package com.syrira.syriraSDK.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Generates a UUID in a deterministic way from the passed bytes.
 */
public final class UuidGenerator {

    /**
     * The same bytes always give the same UUID. No namespace is mixed in.
     */
    public static UUID nameUuid(byte[] name) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new Error("SHA-1 not supported", e);
        }
        byte[] bytes = Arrays.copyOfRange(md.digest(name), 0, 16);
        // For example, byte 6 of 0xAB becomes 0x5B, and byte 8 of 0xFF becomes 0xBF.
        bytes[6] &= 0x0f; /* clear version        */
        bytes[6] |= 0x50; /* set to version 5     */
        bytes[8] &= 0x3f; /* clear variant        */
        bytes[8] |= 0x80; /* set to IETF variant  */
        return fromBytes(bytes);
    }

    /**
     * Big-endian: bytes 0-7 become the high long and bytes 8-15 the low long.
     */
    private static UUID fromBytes(byte[] data) {
        long msb = 0;
        long lsb = 0;
        for (int i = 0; i < 8; i++)
            msb = (msb << 8) | (data[i] & 0xff);
        for (int i = 8; i < 16; i++)
            lsb = (lsb << 8) | (data[i] & 0xff);
        return new UUID(msb, lsb);
    }
}
