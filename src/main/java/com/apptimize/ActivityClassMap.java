/*
 * Records an activity-related class as attribute entries: the class name goes under the caller's
 * key, and the parent activity's class name and a page adapter position go under fixed keys when
 * they are given.
 */
package com.apptimize;

final class ActivityClassMap extends AttributeItem {
    final String classKey;
    final Class classValue;
    final Class parentActivityClass;
    final Integer pageAdapterPosition;

    private static final String[] STRINGS = {
            decode(""), decode("")
    };


    ActivityClassMap(String classKey, Class classValue, Class parentActivityClass, Integer pageAdapterPosition) {
        this.classKey = classKey;
        this.classValue = classValue;
        this.parentActivityClass = parentActivityClass;
        this.pageAdapterPosition = pageAdapterPosition;

        // classValue must be non-null, because getName() on null throws NullPointerException; a
        // null parent or position just leaves its entry out.
        this.put(classKey,classValue.getName());
        if (parentActivityClass != null) {
            this.put(STRINGS[1],parentActivityClass.getName());
        }
        if (pageAdapterPosition != null) {
            this.put(STRINGS[0],pageAdapterPosition);
        }
    }

    /**
     * Reverses the XOR encoding of the string constants.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with the character's position modulo 5, so index 7 gives 7 % 5 = 2
            // and mask 52; applying the same XOR twice restores the input.
            switch (i % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
