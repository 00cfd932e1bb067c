package org.altavo.java.util;

import java.util.UUID;

/**
 * 短UUID
 * 
 */
public class ShortUUID {

    private ShortUUID() {
    }

    // Encodes the low hexCount hex digits of segment in base 62; a leading marker bit keeps
    // leading zeros and is stripped again by substring(1).
    private static String encodeSegment(long segment, int hexCount) {
        // For hexCount 4, msb is 0x10000, and the segment is cut to its low 16 bits with the
        // marker bit above them. The masking also removes sign bits left by >>.
        long msb = 1L << hexCount * 4;
        long value = (msb | segment & msb - 1L);
        String segmentStr = SixtyTwoDigit.toString(value, SixtyTwoDigit.MAX_RADIX).substring(1);
        return segmentStr;
    }

    public static String uuid(UUID uuid) {
        // The five segments follow the 8-4-4-4-12 hex groups of the UUID string form, and each
        // group is encoded on its own.
        return encodeSegment(uuid.getMostSignificantBits() >> 32, 8) + //
                encodeSegment(uuid.getMostSignificantBits() >> 16, 4) + //
                encodeSegment(uuid.getMostSignificantBits(), 4) + //
                encodeSegment(uuid.getLeastSignificantBits() >> 48, 4) + //
                encodeSegment(uuid.getLeastSignificantBits(), 12);
    }

    public static String uuid(String uuid) {
        return uuid(UUID.fromString(uuid));
    }

}
