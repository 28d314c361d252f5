/*
 * Encodes and decodes Base64 one block at a time. encode turns up to three bytes into four
 * characters. decode turns four characters back into one to three bytes, using a 128-entry lookup
 * table built for the standard or URL-safe alphabet. decode(String) runs a whole string through
 * Base64OutputStream.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Base64 block codecs for Base64OutputStream (after public-domain iHarder Base64); option 1 encodes, 16 URL-safe. */
final class Base64Decoder {
    static final int URL_SAFE = 16;
    private static final byte EQUALS = (byte) '=';
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final byte[] STANDARD = (LETTERS + "+/").getBytes(StandardCharsets.US_ASCII);
    private static final byte[] URL = (LETTERS + "-_").getBytes(StandardCharsets.US_ASCII);
    private static final byte[] STANDARD_DECODABET = decodabet(STANDARD);
    private static final byte[] URL_DECODABET = decodabet(URL);

    private Base64Decoder() {
    }

    /** Value of each ASCII character: 0..63, -1 for '=', -5 for white space, -9 for anything else. */
    private static byte[] decodabet(byte[] alphabet) {
        byte[] table = new byte[128];
        java.util.Arrays.fill(table, (byte) -9);
        // White space and '=' get distinct negative markers, but the block decoder below rejects
        // every negative value.
        table['\t'] = table['\n'] = table['\r'] = table[' '] = -5;
        table[EQUALS] = -1;
        for (int i = 0; i < alphabet.length; i++) {
            table[alphabet[i]] = (byte) i;
        }
        return table;
    }

    static byte[] getAlphabet(int options) {
        return (options & URL_SAFE) != 0 ? URL_DECODABET : STANDARD_DECODABET;
    }

    /** Encodes the first numSigBytes (1..3) of src into b4, padding with '='. */
    static byte[] encode(byte[] b4, byte[] src, int numSigBytes, int options) {
        byte[] alphabet = (options & URL_SAFE) != 0 ? URL : STANDARD;
        int bits = 0;
        for (int i = 0; i < numSigBytes; i++) {
            // Packs the bytes into a 24-bit value, first byte highest; each output character then
            // takes 6 bits from the top.
            bits |= (src[i] & 0xff) << (16 - 8 * i);
        }
        for (int i = 0; i < 4; i++) {
            // numSigBytes bytes need numSigBytes + 1 characters, so one byte gives two letters and
            // "==", and two bytes give three letters and "=".
            b4[i] = i <= numSigBytes ? alphabet[(bits >>> (18 - 6 * i)) & 0x3f] : EQUALS;
        }
        return b4;
    }

    /** Decodes four Base64 characters at src[srcOff] into dest; returns the number of bytes written. */
    static int decode(byte[] src, int srcOff, byte[] dest, int destOff, int options) {
        byte[] decodabet = getAlphabet(options);
        // Padding sets the byte count: '=' in the third place means 1 byte, '=' in the fourth
        // means 2, and no '=' means 3; count + 1 characters are then decoded.
        int count = src[srcOff + 2] == EQUALS ? 1 : src[srcOff + 3] == EQUALS ? 2 : 3;
        int bits = 0;
        for (int i = 0; i <= count; i++) {
            // Masking with 127 keeps the index inside the 128-entry table; white space or unknown
            // characters among the decoded ones map below zero and fail the block.
            byte value = decodabet[src[srcOff + i] & 127];
            if (value < 0) {
                throw new IllegalArgumentException("Bad Base64 block");
            }
            bits |= value << (18 - 6 * i);
        }
        for (int i = 0; i < count; i++) {
            dest[destOff + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return count;
    }

    /** Decodes a whole Base64 string (white space allowed). */
    static byte[] decode(String base64) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Base64OutputStream out = new Base64OutputStream(bytes, 0);
        try {
            out.write(base64.getBytes(StandardCharsets.US_ASCII));
            out.close();
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        return bytes.toByteArray();
    }
}
