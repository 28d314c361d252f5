/*
 * Hooks a set of single-View ViewGroup methods with one ChildChangeHook as soon as an instance is
 * built, and the set depends on the running Android API level. The constructor stores the host
 * context and its disk store before hooking, so both fields are set when the listener is given
 * this object. Methods are found by reflection on ViewGroup's declared methods. A failed lookup is
 * logged and stops any remaining hooks in that branch.
 */
package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupHooks {
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    final static String TAG = ViewGroupHooks.class.getSimpleName();

    /**
     * Both fields are package-private and are assigned before hookViewGroup runs.
     */
    DiskStore settings;
    ApptimizeContext host;

    public ViewGroupHooks(ApptimizeContext host) {
        this.host = host;
        this.settings = host.getDiskStore();
        // Hooking must come after the field assignments, because the listener is created from this
        // object.
        hookViewGroup();
    }

    // Strings are stored XOR-ed with a five-char key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private void hookViewGroup() {
        try {
            // One listener instance is shared by every method hooked below.
            ChildChangeHook listener = new ChildChangeHook(this);
            // Which ViewGroup methods get hooked depends on the API level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 (M) and higher, only these two methods are hooked. Below API 14,
                // nothing is hooked.
                ApptimizeHooks.addListenerOnce(ViewGroup.class.getDeclaredMethod(STRINGS[1], View.class), listener);
                ApptimizeHooks.addListenerOnce(ViewGroup.class.getDeclaredMethod(STRINGS[2], View.class), listener);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ApptimizeHooks.addListenerOnce(ViewGroup.class.getDeclaredMethod(STRINGS[4], View.class), listener);
                ApptimizeHooks.addListenerOnce(ViewGroup.class.getDeclaredMethod(STRINGS[0], View.class), listener);
                // controlFlag is read only here, during construction. Setting it later does not
                // add these two hooks to this instance.
                if (ApptimizeContext.controlFlag) {
                    ApptimizeHooks.addListenerOnce(ViewGroup.class.getDeclaredMethod(STRINGS[1], View.class), listener);
                    ApptimizeHooks.addListenerOnce(ViewGroup.class.getDeclaredMethod(STRINGS[2], View.class), listener);
                }
            }
        } catch (NoSuchMethodException e) {
            // Hooks added before the failed lookup are not removed here, and the methods after it
            // are skipped.
            Logger.error(TAG, STRINGS[3], e);
        }
    }

}
