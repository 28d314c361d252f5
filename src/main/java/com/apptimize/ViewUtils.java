/*
 * Static helpers for Android views: finding the root view of an Activity, Dialog or PopupWindow,
 * reading a root view's screen position, and testing visibility. getRootViewOf accepts any object
 * and returns null, after a debug log, for anything that is not a Dialog or a PopupWindow.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {
    /**
     * Prefix for the debug log written when getRootViewOf receives an unsupported object.
     */
    private static final String logPrefix = decode("");
    private static final String simpleName = ViewUtils.class.getSimpleName();
    public static boolean debugEnabled = false;

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static View getRootView(Activity _activity) {
        return _activity.getWindow().getDecorView().getRootView();
    }

    public static View getRootViewOf(Object _view) {
        View retVal = null;
        // A Dialog's root comes from its window's decor view, and a PopupWindow's from its content
        // view. A null argument fails both instanceof tests and falls through to the log branch.
        if (_view instanceof Dialog) {
            retVal = ((Dialog) _view).getWindow().getDecorView().getRootView();
        } else if (_view instanceof PopupWindow) {
            retVal = ((PopupWindow) _view).getContentView().getRootView();
        } else {
            Logger.debug(simpleName, logPrefix + _view);
        }

        return retVal;
    }

    public static Point getViewLocation(View _view) {
        // Only a view that is its own root gets real screen coordinates, and any child view
        // reports (0, 0). For example, a decor view drawn at screen offset (0, 63) gives Point(0,
        // 63), while a button inside it gives Point(0, 0).
        if (_view == _view.getRootView()) {
            int[] location = new int[2];
            _view.getLocationOnScreen(location);

            return new Point(location[0], location[1]);
        }
        return new Point(0, 0);
    }

    /**
     * True for INVISIBLE or GONE, so only VISIBLE returns false.
     */
    public static boolean isInvisible(View view) {
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }

}
