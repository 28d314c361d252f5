/*
 * Collects device, package, process and clipboard facts for the rest of the SDK, and caches the
 * answers that need a package-manager lookup. Version state and the debuggable answer are worked
 * out on first use into static Booleans and then served from them, and the CPU ABI is cached the
 * same way. Stored values go through the ComponentRegistry singleton under keys taken from the
 * static strings table, which the static initializer fills when the class loads. Work that must
 * reach the main thread uses a Handler built on the main looper, and falls back to the background
 * executor or a helper thread otherwise.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class keeps no per-instance state and is used only through its
 * static methods.
 */
public class StorageLocator {
    /**
     * Used as the log tag by every Logger call in this class.
     */
    public static final String tag = StorageLocator.class.getSimpleName();

    /**
     * Null means version state has not been worked out yet; updateVersionState sets this field and
     * versionChanged together.
     */
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;
    /**
     * Filled in the static initializer from the last three table entries; computeDebuggable needs
     * a signing certificate subject that yields all of them.
     */
    private static final Set<String> requiredPrincipalParts;
    /**
     * Null only when no main looper existed at class load, in which case runOnMainThread falls
     * back to the background executor.
     */
    private static final Handler mainHandler;
    /**
     * Cache for isDebuggable; reads and writes happen only inside that synchronized method.
     */
    private static Boolean debuggable = null;

    /**
     * Reads the value from the registry first, and only when it is absent submits a
     * ResultCallback2 that shares the same reference. The result is whatever the reference holds
     * once submit returns, so a callback that fills it later does not change what this call
     * returns.
     */
    public static String getStoredString(Context context, AppAgent appAgent) {
        Context applicationContext = context.getApplicationContext();
        AtomicReference atomicReference = new AtomicReference(null);
        atomicReference.set(ComponentRegistry.getInstance().getString(applicationContext, strings[16], null));
        if (atomicReference.get() == null) {
            ComponentRegistry.getInstance().submit(applicationContext, new ResultCallback2(atomicReference));
        }
        return (String) atomicReference.get();
    }

    /**
     * The first call to either isFirstRun or isVersionChanged runs updateVersionState, which fills
     * both fields, so neither getter can unbox a null afterwards.
     */
    public static boolean isFirstRun(Context context, AppAgent appAgent) {
        if (firstRun == null) {
            updateVersionState(context, appAgent);
        }
        return firstRun.booleanValue();
    }

    public static boolean isVersionChanged(Context context, AppAgent appAgent) {
        if (versionChanged == null) {
            updateVersionState(context, appAgent);
        }
        return versionChanged.booleanValue();
    }

    /**
     * Derives both flags from the installed version, stored as "versionName versionCode". For
     * example, a stored value of "2.0 36" against an installed "2.1 37" gives firstRun false and
     * versionChanged true. No stored value gives true for both.
     */
    private static void updateVersionState(Context context, AppAgent appAgent) {
        // Both flags are set to false before the lookup, so a failed lookup still leaves them
        // non-null and is not retried on later calls.
        firstRun = false;
        versionChanged = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.error(tag, strings[24], e2);
        }
        if (packageInfo != null) {
            String str = packageInfo.versionName + " " + packageInfo.versionCode;
            String storedVersion = ComponentRegistry.getInstance().getString(context, strings[25], null);
            // Only a missing stored value counts as a first run; a stored value that differs
            // counts as a version change and not a first run.
            firstRun = Boolean.valueOf(storedVersion == null);
            if (storedVersion == null || !str.equals(storedVersion)) {
                versionChanged = true;
                // The new version string is written only when it differs, so repeated launches of
                // the same version cause no writes.
                ComponentRegistry.getInstance().putString(context, strings[26], str);
            }
        }
    }

    /**
     * Passes null as the default, so callers must handle a missing id.
     */
    public static String loadStoredId(Context context) {
        return ComponentRegistry.getInstance().getString(context, strings[6], null);
    }

    /**
     * The write goes out as a StringCallback through submit, and this method does not wait for it.
     */
    public static void saveString(Context context, String str) {
        ComponentRegistry.getInstance().submit(context, new StringCallback(str));
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so it compares unequal and reports
        // false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasWindowFocus(Context context) {
        // False when no Activity can be found from the context, as well as when the activity lacks
        // focus.
        Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Tries the context itself, then one level of ContextWrapper base context, and only then
     * reflection. A wrapper nested inside another wrapper is not unwrapped further before the
     * reflective path is tried.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        // Fall back to reflection: pick the first tracked record whose flag field is not set.
        try {
            Class<?> cls = Class.forName(strings[29]);
            // The method is invoked with a null receiver, so it must be static on the loaded
            // class.
            Object invoke = cls.getMethod(strings[27]).invoke(null);
            Field declaredField = cls.getDeclaredField(strings[39]);
            // setAccessible lets the read succeed even when the field is not public.
            declaredField.setAccessible(true);
            Object obj = declaredField.get(invoke);
            // A null map means no records to scan, so there is no activity to return.
            if (obj == null) {
                return null;
            }
            Map map = (Map) obj;
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                Object next = it.next();
                Class<?> cls2 = next.getClass();
                Field declaredField2 = cls2.getDeclaredField(strings[33]);
                declaredField2.setAccessible(true);
                if (!declaredField2.getBoolean(next)) {
                    Field declaredField3 = cls2.getDeclaredField(strings[32]);
                    declaredField3.setAccessible(true);
                    // If the field holds something other than an Activity, the cast throws and the
                    // ClassCastException handler returns null.
                    Activity activity = (Activity) declaredField3.get(next);
                    return activity;
                } else if (Apptimize.flag != 0) {
                    return null;
                }
            }
            return null;
        } catch (ClassCastException e2) {
            Logger.severe(tag, strings[36], e2);
            return null;
        } catch (ClassNotFoundException e3) {
            Logger.severe(tag, strings[34], e3);
            return null;
        } catch (IllegalAccessException e4) {
            Logger.severe(tag, strings[38], e4);
            return null;
        } catch (NoSuchFieldException e5) {
            Logger.severe(tag, strings[35], e5);
            return null;
        } catch (NoSuchMethodException e6) {
            Logger.severe(tag, strings[37], e6);
            return null;
        } catch (NullPointerException e7) {
            Logger.severe(tag, strings[31], e7);
            return null;
        } catch (InvocationTargetException e8) {
            Logger.severe(tag, strings[28], e8);
            return null;
        } catch (Exception e9) {
            Logger.severe(tag, strings[30], e9);
            return null;
        }
    }

    /**
     * Synchronized so the answer is computed at most once per process. A false from a failed
     * lookup is cached too, and only the appAgent of the first call can receive certificate
     * events.
     */
    public static synchronized boolean isDebuggable(Context context, AppAgent appAgent) {
        if (debuggable == null) {
            debuggable = Boolean.valueOf(computeDebuggable(context, appAgent));
        }
        return debuggable.booleanValue();
    }

    private static boolean computeDebuggable(Context context, AppAgent appAgent) {
        CertificateFactory certificateFactory;
        // The value 2 is ApplicationInfo.FLAG_DEBUGGABLE, so a debuggable build returns true
        // without inspecting signatures.
        if ((context.getApplicationInfo().flags & 2) != 0) {
            return true;
        }
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES is needed for packageInfo.signatures to be filled.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.debug(tag, strings[10], e2);
        }
        if (packageInfo == null) {
            return false;
        }
        try {
            // The certificate type comes from the string table. If no factory can be created, the
            // method answers false.
            certificateFactory = CertificateFactory.getInstance(strings[12]);
        } catch (CertificateException e3) {
            Logger.debug(tag, strings[11], e3);
            certificateFactory = null;
        }
        if (certificateFactory == null) {
            return false;
        }
        // Accept the app when a signing certificate's subject contains all required parts.
        for (Signature signature : packageInfo.signatures) {
            try {
                // Each signature's raw bytes are parsed as an X.509 certificate.
                X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // The subject name is split with the pattern passed to split, and the pieces go
                // into a set so that the check below ignores order and duplicates.
                HashSet hashSet = new HashSet(Arrays.asList(x509Certificate.getSubjectX500Principal().getName().split("")));
                if (hashSet.containsAll(requiredPrincipalParts)) {
                    return true;
                }
                // A signature that fails to match is reported on the event bus as a CERTIFICATE
                // event, but only for a non-debuggable package and only when an agent was
                // supplied.
                if ((packageInfo.applicationInfo.flags & 2) == 0 && appAgent != null) {
                    appAgent.getEventBus().post(EventType.CERTIFICATE, new CertificateEvent(x509Certificate));
                }
            } catch (CertificateException e4) {
                // A signature that cannot be parsed is logged at trace level, and the loop goes on
                // to the next signature.
                Logger.trace(tag, strings[9], e4);
            }
            if (Apptimize.flag != 0) {
                break;
            }
        }
        return false;
    }

    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String str) {
        // A configured device name wins. Otherwise the result is Build.MODEL, a space and the
        // first six characters of str. For example, "Pixel 7" with "a1b2c3d4" gives "Pixel 7
        // a1b2c3". On this path str must be non-null with at least six characters, or substring
        // throws.
        return apptimizeOptions.getDeviceName() != null ? apptimizeOptions.getDeviceName() : Build.MODEL + " " + str.substring(0, 6);
    }

    /**
     * Builds a five-key object: two fixed values from the string table, the OS release, the
     * caller's flag and the app version name. put declares JSONException, which is passed on to
     * the caller.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean z) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(strings[42], strings[41]);
        jSONObject.put(strings[40], strings[46]);
        jSONObject.put(strings[44], Build.VERSION.RELEASE);
        jSONObject.put(strings[43], z);
        jSONObject.put(strings[45], getAppVersionName(context));
        return jSONObject;
    }

    /**
     * The result is cached after the first call, so later calls skip the Build lookups.
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        // Below Lollipop only the older Build.CPU_ABI field is read. Newer releases take
        // SUPPORTED_ABIS[0], which the platform lists as the most preferred ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
            if (Apptimize.flag == 0) {
                return cpuAbi;
            }
        }
        cpuAbi = Build.SUPPORTED_ABIS[0];
        return cpuAbi;
    }

    public static boolean isArm() {
        String abi = getCpuAbi();
        // True only when the ABI has the expected prefix, is not the one excluded value and isX86
        // reports false.
        return (!abi.startsWith(strings[4]) || abi.equals(strings[5]) || isX86()) ? false : true;
    }

    public static boolean isX86() {
        String abi = getCpuAbi();
        // Matches either one exact ABI name or any ABI starting with a given prefix.
        return abi.equals(strings[19]) || abi.startsWith(strings[18]);
    }

    public static boolean is64BitAbi() {
        // Decided purely by the ABI string's suffix.
        return getCpuAbi().endsWith(strings[8]);
    }

    public static boolean isMips() {
        return getCpuAbi().equals(strings[50]);
    }

    /**
     * On the main thread the clipboard is read directly. From any other thread the read runs on a
     * ClipboardReader thread that stores its result in the shared reference, and this thread waits
     * for it to finish.
     */
    private static ClipData readClipData(Context context) {
        if (isMainThread()) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(strings[3]);
                if (clipboardManager == null) {
                    Logger.warn(tag, strings[2]);
                    return null;
                }
                return clipboardManager.getPrimaryClip();
            } catch (SecurityException e2) {
                Logger.warn(tag, strings[1]);
                return null;
            } catch (NullPointerException e3) {
                return null;
            }
        }
        AtomicReference atomicReference = new AtomicReference(null);
        Thread clipboardReader = new ClipboardReader(context, atomicReference);
        clipboardReader.start();
        try {
            clipboardReader.join();
        } catch (InterruptedException e4) {
            Logger.info(tag, strings[0]);
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        // Null when the reader thread stored nothing.
        return (ClipData) atomicReference.get();
    }

    /**
     * Only the first clip item is used. A missing clip, an empty clip and a first item with no
     * text all return null.
     */
    public static String getClipboardText(Context context) {
        ClipData clipData = readClipData(context);
        if (clipData == null || clipData.getItemCount() == 0) {
            Logger.verbose(tag, strings[23]);
            return null;
        }
        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) {
            return null;
        }
        return text.toString();
    }

    /**
     * Compares the process name declared for the application with the name of the running process.
     * getCurrentProcessName returns an empty string when it cannot find the process, and that
     * fails the comparison unless the declared name is also empty. A failed lookup returns false.
     */
    public static boolean isMainProcess(Context context) {
        String currentProcessName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentProcessName = getCurrentProcessName(context);
            return packageInfo.applicationInfo.processName.equals(currentProcessName);
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.severe(tag, strings[20]);
            return false;
        }
    }

    /**
     * GET_ACTIVITIES is needed for packageInfo.activities to be filled. The method returns true at
     * the first activity declared with a process name other than the application's.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfoArr = packageInfo.activities;
            int length = activityInfoArr.length;
            for (int i = 0; i < length; i++) {
                if (!activityInfoArr[i].processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
                if (Apptimize.flag != 0) {
                    break;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.severe(tag, strings[17]);
            // A failed package lookup reports true, which is the more cautious answer.
            return true;
        }
    }

    /**
     * Finds the entry in the running-process list whose pid equals this process's pid. It returns
     * an empty string, with a warning, when the service or list is missing or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[49]);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            Logger.warn(tag, strings[47]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                return runningAppProcessInfo.processName;
            }
            if (Apptimize.flag != 0) {
                break;
            }
        }
        Logger.warn(tag, strings[48]);
        return "";
    }

    /**
     * Looks for a declared service whose class name equals str exactly and returns that service's
     * process name. A missing service or a failed lookup gives an empty string, logged at warn and
     * severe level respectively.
     */
    public static String getServiceProcessName(Context context, String str) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (!(packageInfo == null || packageInfo.services == null)) {
                ServiceInfo[] serviceInfoArr = packageInfo.services;
                int length = serviceInfoArr.length;
                for (int i = 0; i < length; i++) {
                    ServiceInfo serviceInfo = serviceInfoArr[i];
                    if (serviceInfo.name != null && serviceInfo.name.equals(str)) {
                        return serviceInfo.processName;
                    }
                    if (Apptimize.flag != 0) {
                        break;
                    }
                }
            }
            Logger.warn(tag, strings[15] + str + strings[14]);
            return "";
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.severe(tag, strings[13]);
            return "";
        }
    }

    /**
     * Falls back to a fixed table string when the package lookup fails. The versionName itself may
     * still be null if the package declares none.
     */
    public static String getAppVersionName(Context context) {
        String str;
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.error(tag, strings[22], e2);
            str = strings[21];
        }
        return str;
    }

    /**
     * Upper-cases only the first letter of the manufacturer. For example, "samsung" and model
     * "SM-G991B" give "Samsung SM-G991B".
     */
    public static String getManufacturerAndModel() {
        String str = Build.MANUFACTURER;
        if (Character.isLowerCase(str.charAt(0))) {
            str = Character.toUpperCase(str.charAt(0)) + str.substring(1);
        }
        return str + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        // The API level is returned as a decimal string, for example 33 becomes "33".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        // Null activities answer false. Otherwise the check uses the activity's runtime class.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * The task is wrapped in a MainThreadTask and posted to the main looper's handler. When no
     * handler exists, it is submitted to the background executor instead.
     */
    public static void runOnMainThread(BaseTask globalFlags) {
        MainThreadTask mainThreadTask = new MainThreadTask(globalFlags);
        if (mainHandler != null) {
            mainHandler.post(mainThreadTask);
            if (Apptimize.flag == 0) {
                return;
            }
        }
        Schedulers.backgroundExecutor.submit(mainThreadTask);
    }

    public static File getExternalDir() {
        // allowThreadDiskWrites relaxes this thread's policy and returns the previous one, which
        // the finally block restores even if building the File throws.
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            // Only a File path under external storage is built; nothing is created on disk here.
            File file = new File(Environment.getExternalStorageDirectory(), strings[7]);
            return file;
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    public static void setTrafficStatsTag() {
        // The thread id is narrowed to int before the range check.
        int id = (int) Thread.currentThread().getId();
        // Tags -256..-1 are reserved by the platform, so move the tag out of that range.
        do {
            // Values outside -256..-1 pass unchanged, for example 17 stays 17. Values inside it
            // move up by 100 per step, so -200 becomes -100 and then 0, and -50 becomes 50. At
            // most three steps are needed.
            if (id < -256 || id > -1) {
                break;
            }
            id += 100;
        } while (Apptimize.flag == 0);
        TrafficStats.setThreadStatsTag(id);
    }

    /**
     * Holds 54 entries, filled in the static initializer below before any method uses them.
     * Callers index into it directly, so the positions must stay in step with the order in which
     * the initializer stores entries.
     */
    static final String[] strings = new String[54];
    /**
     * Null until the first getCpuAbi call caches the ABI.
     */
    private static String cpuAbi;

    static {
        // Decode the string table: each entry is XORed with a repeating five-value key.
        String[] strArr = strings;
        // i starts at -1, so the first pass takes the default branch and stores entry 0. Each
        // later case stores the decoded text at index i + 1, loads the next source text and moves
        // i on. Case 52 stores entry 53 and leaves the labelled loop.
        String str = "";
        int i = -1;
        decode:
        while (true) {
            char[] charArray = str.toCharArray();
            int length = charArray.length;
            for (int i3 = 0; i3 < length; i3++) {
                char c3;
                // The key character is chosen by position modulo 5, so for example positions 2 and
                // 7 use the same key.
                switch (i3 % 5) {
                    case 0:
                        c3 = '\'';
                        break;
                    case 1:
                        c3 = 't';
                        break;
                    case 2:
                        c3 = '\037';
                        break;
                    case 3:
                        c3 = '\027';
                        break;
                    default:
                        c3 = 'q';
                        break;
                }
                charArray[i3] = (char) (charArray[i3] ^ c3);
            }
            // Interned so that equal strings share one instance.
            String intern = new String(charArray).intern();
            switch (i) {
                case 0:
                    strArr[1] = intern;
                    str = "";
                    i = 1;
                    strArr = strings;
                    break;
                case 1:
                    strArr[2] = intern;
                    str = "";
                    i = 2;
                    strArr = strings;
                    break;
                case 2:
                    strArr[3] = intern;
                    str = "";
                    i = 3;
                    strArr = strings;
                    break;
                case 3:
                    strArr[4] = intern;
                    str = "";
                    i = 4;
                    strArr = strings;
                    break;
                case 4:
                    strArr[5] = intern;
                    str = "";
                    i = 5;
                    strArr = strings;
                    break;
                case 5:
                    strArr[6] = intern;
                    str = "";
                    i = 6;
                    strArr = strings;
                    break;
                case 6:
                    strArr[7] = intern;
                    str = "";
                    i = 7;
                    strArr = strings;
                    break;
                case 7:
                    strArr[8] = intern;
                    str = "";
                    i = 8;
                    strArr = strings;
                    break;
                case 8:
                    strArr[9] = intern;
                    str = "";
                    i = 9;
                    strArr = strings;
                    break;
                case 9:
                    strArr[10] = intern;
                    str = "";
                    i = 10;
                    strArr = strings;
                    break;
                case 10:
                    strArr[11] = intern;
                    str = "";
                    i = 11;
                    strArr = strings;
                    break;
                case 11:
                    strArr[12] = intern;
                    str = "";
                    i = 12;
                    strArr = strings;
                    break;
                case 12:
                    strArr[13] = intern;
                    str = "";
                    i = 13;
                    strArr = strings;
                    break;
                case 13:
                    strArr[14] = intern;
                    str = "";
                    i = 14;
                    strArr = strings;
                    break;
                case 14:
                    strArr[15] = intern;
                    str = "";
                    i = 15;
                    strArr = strings;
                    break;
                case 15:
                    strArr[16] = intern;
                    str = "";
                    i = 16;
                    strArr = strings;
                    break;
                case 16:
                    strArr[17] = intern;
                    str = "";
                    i = 17;
                    strArr = strings;
                    break;
                case 17:
                    strArr[18] = intern;
                    str = "";
                    i = 18;
                    strArr = strings;
                    break;
                case 18:
                    strArr[19] = intern;
                    str = "";
                    i = 19;
                    strArr = strings;
                    break;
                case 19:
                    strArr[20] = intern;
                    str = "";
                    i = 20;
                    strArr = strings;
                    break;
                case 20:
                    strArr[21] = intern;
                    str = "";
                    i = 21;
                    strArr = strings;
                    break;
                case 21:
                    strArr[22] = intern;
                    str = "";
                    i = 22;
                    strArr = strings;
                    break;
                case 22:
                    strArr[23] = intern;
                    str = "";
                    i = 23;
                    strArr = strings;
                    break;
                case 23:
                    strArr[24] = intern;
                    str = "";
                    i = 24;
                    strArr = strings;
                    break;
                case 24:
                    strArr[25] = intern;
                    str = "";
                    i = 25;
                    strArr = strings;
                    break;
                case 25:
                    strArr[26] = intern;
                    str = "";
                    i = 26;
                    strArr = strings;
                    break;
                case 26:
                    strArr[27] = intern;
                    str = "";
                    i = 27;
                    strArr = strings;
                    break;
                case 27:
                    strArr[28] = intern;
                    str = "";
                    i = 28;
                    strArr = strings;
                    break;
                case 28:
                    strArr[29] = intern;
                    str = "";
                    i = 29;
                    strArr = strings;
                    break;
                case 29:
                    strArr[30] = intern;
                    str = "";
                    i = 30;
                    strArr = strings;
                    break;
                case 30:
                    strArr[31] = intern;
                    str = "";
                    i = 31;
                    strArr = strings;
                    break;
                case 31:
                    strArr[32] = intern;
                    str = "";
                    i = 32;
                    strArr = strings;
                    break;
                case 32:
                    strArr[33] = intern;
                    str = "";
                    i = 33;
                    strArr = strings;
                    break;
                case 33:
                    strArr[34] = intern;
                    str = "";
                    i = 34;
                    strArr = strings;
                    break;
                case 34:
                    strArr[35] = intern;
                    str = "";
                    i = 35;
                    strArr = strings;
                    break;
                case 35:
                    strArr[36] = intern;
                    str = "";
                    i = 36;
                    strArr = strings;
                    break;
                case 36:
                    strArr[37] = intern;
                    str = "";
                    i = 37;
                    strArr = strings;
                    break;
                case 37:
                    strArr[38] = intern;
                    str = "";
                    i = 38;
                    strArr = strings;
                    break;
                case 38:
                    strArr[39] = intern;
                    str = "";
                    i = 39;
                    strArr = strings;
                    break;
                case 39:
                    strArr[40] = intern;
                    str = "";
                    i = 40;
                    strArr = strings;
                    break;
                case 40:
                    strArr[41] = intern;
                    str = "";
                    i = 41;
                    strArr = strings;
                    break;
                case 41:
                    strArr[42] = intern;
                    str = "";
                    i = 42;
                    strArr = strings;
                    break;
                case 42:
                    strArr[43] = intern;
                    str = "";
                    i = 43;
                    strArr = strings;
                    break;
                case 43:
                    strArr[44] = intern;
                    str = "";
                    i = 44;
                    strArr = strings;
                    break;
                case 44:
                    strArr[45] = intern;
                    str = "";
                    i = 45;
                    strArr = strings;
                    break;
                case 45:
                    strArr[46] = intern;
                    str = "";
                    i = 46;
                    strArr = strings;
                    break;
                case 46:
                    strArr[47] = intern;
                    str = "";
                    i = 47;
                    strArr = strings;
                    break;
                case 47:
                    strArr[48] = intern;
                    str = "";
                    i = 48;
                    strArr = strings;
                    break;
                case 48:
                    strArr[49] = intern;
                    str = "";
                    i = 49;
                    strArr = strings;
                    break;
                case 49:
                    strArr[50] = intern;
                    str = "";
                    i = 50;
                    strArr = strings;
                    break;
                case 50:
                    strArr[51] = intern;
                    str = "";
                    i = 51;
                    strArr = strings;
                    break;
                case 51:
                    strArr[52] = intern;
                    str = "";
                    i = 52;
                    strArr = strings;
                    break;
                case 52:
                    strArr[53] = intern;
                    break decode;
                default:
                    strArr[0] = intern;
                    str = "";
                    i = 0;
                    strArr = strings;
                    break;
            }
        }
        // This must run after the loop, because it reads entries 51 to 53 of the completed table.
        requiredPrincipalParts = new HashSet<>(Arrays.asList(strings[52], strings[53], strings[51]));
        // Binds a handler to the main looper when one exists; otherwise runOnMainThread sees null
        // and uses the background executor.
        mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        // Resets both caches as the last step of class setup, so the first isDebuggable and
        // getCpuAbi calls compute their values afresh.
        debuggable = null;
        cpuAbi = null;
    }
}
