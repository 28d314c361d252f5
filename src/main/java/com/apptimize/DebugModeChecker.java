/*
 * Looks up a class by a name held in a private string table, calls a public static no-argument
 * method on it by reflection, and treats the result as a Boolean debug flag. isDebugBuild returns
 * that flag and lets reflection exceptions escape unchecked through Lombok's @SneakyThrows.
 * checkDebugMode instead dispatches EventType.DEBUG_BUILD when the flag is true, and logs each of
 * the four checked reflection failures as a warning rather than throwing.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

/**
 * Queries the debug state of the running app through reflection.
 */
public class DebugModeChecker {
    /**
     * Index 4 is the class name and index 5 the method name, while indexes 0 to 3 are the warning
     * messages, one for each caught reflection exception type.
     */
    private static final String reflectionNames[] = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private static final String tag = DebugModeChecker.class.getSimpleName();

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static public Class<?> getTargetClass() throws ClassNotFoundException {
        return Class.forName(reflectionNames[4]);
    }

    @SneakyThrows
    static public boolean isDebugBuild() {
        Method method = getTargetClass().getMethod(reflectionNames[5]);

        // invoke(null) needs no receiver only because the target method is static, and its result
        // must be a Boolean for the cast and unboxing to work.
        return (Boolean) method.invoke(null);
    }

    public static void checkDebugMode(AppAgent appAgent) {

        try {
            final Class<?> debugCL = getTargetClass();
            final Method method = debugCL.getMethod(reflectionNames[5]);
            // The same lookup as isDebugBuild is repeated here, so that each failure can be caught
            // and logged separately.
            Boolean debug = (Boolean)method.invoke(null);
            if (debug) {
                appAgent.getEventDispatcher().dispatch(EventType.DEBUG_BUILD);
            }
        } catch (ClassNotFoundException e) {
            Logger.warn(tag, reflectionNames[0], e);
        } catch (NoSuchMethodException e) {
            Logger.warn(tag, reflectionNames[3], e);
        } catch (IllegalAccessException e) {
            Logger.warn(tag, reflectionNames[2], e);
        } catch (InvocationTargetException e) {
            Logger.warn(tag, reflectionNames[1], e);
        }
    }
}
