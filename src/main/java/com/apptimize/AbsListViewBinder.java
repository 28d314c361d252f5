/*
 * Registers one boolean property of Android's AbsListView with a ViewBinder. The value key is
 * built from the decoded name strings[1], the LIST_VIEW property kind and a Boolean type
 * converter. It is paired with a reflective accessor on AbsListView for a boolean member named by
 * strings[0]. Both names come from the strings table, which the static initializer fills during
 * class initialization, before registerBooleanProperty can run.
 */
package com.apptimize;

import android.widget.AbsListView;

public class AbsListViewBinder {
    public static void registerBooleanProperty(ViewBinder binder) {
        // strings[1] names the key and strings[0] names the reflected member, so swapping the
        // indices would bind the wrong names.
        binder.registerAndBind(ValueKey.create(strings[1], Property.LIST_VIEW, TypeConverters.forClass(Boolean.class), ReflectivePropertyAccessor.create(AbsListView.class, boolean.class, strings[0])));
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // An empty entry is stored directly, because the do-while would otherwise touch
            // chars[0] on an empty array.
            if (chars.length == 0) { decoded[n] = ""; continue; }
            // each character is XORed with a repeating five-value key
            do {
                int key;
                // The key depends only on position mod 5, so position 7 takes the case 2 key, as
                // position 2 does.
                switch (index % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
