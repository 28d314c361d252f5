/*
 * Wraps an output stream and converts bytes to or from Base64 as they are written, one group at a
 * time. Option bit 1 selects the path that encodes three bytes at a time; otherwise four input
 * characters are decoded together. Bit 8 adds a line feed after each 76 encoded characters.
 * Partial groups wait in buffer until full, and flushBuffer or close must be called to emit the
 * last one.
 */
package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean breakLines;
    private byte[] buffer;
    private int bufferLength;
    /**
     * Encoded characters written since the last line feed.
     */
    private int lineLength;
    private boolean urlSafe;
    private int bufferPos;
    /**
     * While set, bytes pass to the wrapped stream unchanged.
     */
    private boolean suspended;
    private byte[] outputBuffer;
    private int options;
    private byte[] alphabet;
    private static final String[] messages = {decodeString(""), decodeString("")};

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public Base64OutputStream(OutputStream outputStream, int options) {
        super(outputStream);
        boolean flag = ControlFlags.toggle;
        // Example: options 9 sets both bits, giving three-byte groups, encoding and line breaks;
        // options 0 gives four-byte groups and decoding.
        this.breakLines = (options & 8) != 0;
        this.urlSafe = (options & 1) != 0;
        this.bufferLength = this.urlSafe ? 3 : 4;
        this.buffer = new byte[this.bufferLength];
        this.bufferPos = 0;
        this.lineLength = 0;
        this.suspended = false;
        this.outputBuffer = new byte[4];
        this.options = options;
        // The table is chosen from the same options and is read on the decoding path to classify
        // each input byte.
        this.alphabet = Base64Decoder.getAlphabet(options);
        if (BaseTask.flag) {
            ControlFlags.toggle = !flag;
        }
    }

    @Override
    public void write(int i) throws IOException {
        boolean flag = ControlFlags.toggle;
        if (this.suspended) {
            this.out.write(i);
            return;
        }
        // Each full group of three bytes becomes four characters.
        if (this.urlSafe) {
            byte[] bytes = this.buffer;
            int position = this.bufferPos;
            this.bufferPos = position + 1;
            bytes[position] = (byte) i;
            if (this.bufferPos < this.bufferLength) {
                return;
            }
            this.out.write(Base64Decoder.encode(this.outputBuffer, this.buffer, this.bufferLength, this.options));
            this.lineLength += 4;
            // After 19 groups, or 57 input bytes, lineLength reaches 76 and a line feed (10) is
            // written.
            if (this.breakLines && this.lineLength >= 76) {
                this.out.write(10);
                this.lineLength = 0;
            }
            this.bufferPos = 0;
            if (!flag) {
                return;
            }
        }
        // Bytes whose alphabet entry is above -5 are buffered; a full group of four is decoded,
        // and only the returned number of bytes is written.
        if (this.alphabet[i & 127] > (byte) -5) {
            byte[] bytes = this.buffer;
            int position = this.bufferPos;
            this.bufferPos = position + 1;
            bytes[position] = (byte) i;
            if (this.bufferPos < this.bufferLength) {
                return;
            }
            int length = Base64Decoder.decode(this.buffer, 0, this.outputBuffer, 0, this.options);
            this.out.write(this.outputBuffer, 0, length);
            this.bufferPos = 0;
            if (!flag) {
                return;
            }
        }
        // Entries equal to -5 are dropped without output; any other value ends the write with an
        // IOException.
        if (this.alphabet[i & 127] != (byte) -5) {
            throw new IOException(messages[1]);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        boolean flag = ControlFlags.toggle;
        if (this.suspended) {
            this.out.write(bytes, offset, length);
            return;
        }
        int index = 0;
        while (index < length) {
            write(bytes[offset + index]);
            index++;
            if (flag) {
                break;
            }
        }
    }

    /**
     * Does nothing when the buffer is empty. On the encoding path a group of one or two bytes is
     * encoded with bufferPos as its length; on the decoding path leftover bytes raise an
     * IOException.
     */
    public void flushBuffer() throws IOException {
        if (this.bufferPos > 0) {
            if (this.urlSafe) {
                this.out.write(Base64Decoder.encode(this.outputBuffer, this.buffer, this.bufferPos, this.options));
                this.bufferPos = 0;
                if (!ControlFlags.toggle) {
                    return;
                }
            }
            throw new IOException(messages[0]);
        }
    }

    /**
     * The last group is flushed before the wrapped stream closes; references to the buffer and
     * wrapped stream are then dropped.
     */
    @Override
    public void close() throws IOException {
        flushBuffer();
        super.close();
        this.buffer = null;
        this.out = null;
    }
}
