package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.zip.Adler32;

// Checksums of state, equal in every process that holds the same state.
final class CryptoUtils {
    // Checksum of a set, independent of its iteration order.
    static long checksum(Set<?> values) {
        List<String> sorted = new ArrayList<>();
        for (Object value : values) {
            sorted.add(String.valueOf(value));
        }
        Collections.sort(sorted);
        Adler32 sum = new Adler32();
        for (String value : sorted) {
            sum.update(value.getBytes(StandardCharsets.UTF_8));
            sum.update(0);
        }
        return sum.getValue();
    }

    static void updateChecksum(Adler32 sum, long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            sum.update((int) (value >>> shift));
        }
    }
}
