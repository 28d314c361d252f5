/*
 * Task whose execute step writes one verbose log entry. The static initializer builds a two-entry
 * string table, and that entry pair supplies both the tag and the message.
 */
package com.apptimize;

public class LogSendTask implements Task {
    /**
     * Public, static and mutable, so one counter is shared by every caller in the program.
     */
    public static int flushCount = 0;
    private static final String[] stringTable;

    static {
        String[] encoded = {"", ""};
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // XOR every character with a rotating five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 95;
                        break;
                    case 1:
                        key = 105;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 12;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            table[index] = new String(chars).intern();
        }
        stringTable = table;
    }

    @Override
    public void execute() {
        // The tag comes first, so entry 1 serves as the tag and entry 0 as the message.
        Logger.verbose(stringTable[1], stringTable[0]);
    }
}
