/*
 * Decides, as each process starts, whether this process's extra diagnostic logging is on, and
 * keeps the per-device id lists behind that decision. The constructor reads two stored configs, a
 * cache file and two JSON id lists held by ComponentRegistry, then sets the blocked and enabled
 * flags from whether the current client id appears in those lists. When it finds a trigger, it
 * adds the client id to a stored list. Later, applyRemoteConfig can switch logging on, log writes
 * only while enabled, and flushTo turns the stored config and trigger content into events. The
 * enabled flag is read and written under the instance monitor.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bootstrapper {
    private final Context appContext;
    /**
     * Null whenever the constructor takes either of its first two branches, because only the third
     * branch builds the file.
     */
    private final File cacheFile;
    private final boolean isBlocked;
    private final boolean verbose;
    private final static String TAG;
    private final static String[] STRINGS;
    /**
     * Stays empty unless the main-process lookup finds this pid, and empty selects the default
     * storage and cache names in the name helpers.
     */
    private String processName = "";
    Store cachedConfig = null;
    Store fallbackConfig = null;
    /**
     * Non-null marks a diagnostic trigger. It is set from the cache file, the stored config marker
     * or the timestamp comparison, and flushTo reports it.
     */
    private String cachedContent = null;
    private boolean enabled = false;
    private boolean inOverrideList = false;

    /**
     * Each of the three branches must assign every final field. A secondary, non-verbose process
     * and a pre-KitKat device are both enabled at once without touching storage. Every other case
     * goes through the full storage path below.
     */
    public Bootstrapper(Context context, AppAgent agent, boolean isMainProcess, boolean verbose) {
        appContext = context.getApplicationContext();
        this.verbose = verbose;
        if (!verbose && !isMainProcess) {
            cacheFile = null;
            isBlocked = false;
            cachedContent = null;
            inOverrideList = false;
            enabled = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            isBlocked = false;
            cachedContent = null;
            inOverrideList = false;
            enabled = true;
            Apptimize.printMessage(STRINGS[16]);
        } else {
            if (isMainProcess) {
                try {
                    // Finds this process's name by matching its pid in the running-process list.
                    // Any exception is swallowed, which leaves the name empty so the default file
                    // names are used.
                    int myPid = android.os.Process.myPid();
                    ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[11]);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                        if (procInfo.pid == myPid) {
                            processName = procInfo.processName;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Must run after the process-name lookup, since getConfigName depends on processName.
            cachedConfig = StorageUtils.openStore(context, agent, getConfigName());
            if (cachedConfig != null) {
                Logger.trace(TAG, STRINGS[10] + cachedConfig.getTimestamp().getTime() + " "
                      + cachedConfig.getTimestamp() + STRINGS[7] + cachedConfig.getContent());
            }

            fallbackConfig = StorageUtils.createStore(context, agent, getSecondaryName());
            if (fallbackConfig != null) {
                Logger.trace(TAG, STRINGS[12] + fallbackConfig.getTimestamp().getTime() + " "
                      + fallbackConfig.getTimestamp());
            }

            // allowThreadDiskReads returns the previous policy, and the finally block restores it
            // so the relaxation lasts only for the cache-file read.
            StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
            try {
                cacheFile = new File(context.getCacheDir(), getCacheFileName());
                cachedContent = readCacheFile();
            } finally {
                StrictMode.setThreadPolicy(originalPolicy);
            }

            // An existing cache file counts as a trigger. The file is deleted after the id is
            // recorded, so a later start finds it again only if writeCache recreates it.
            if (cachedContent != null) {
                addDeviceToList();
                cacheFile.delete();
            }

            if (cachedConfig != null && cachedConfig.getContent() != null
                  && cachedConfig.getContent().length() > 0) {
                String[] pieces = cachedConfig.getContent().split("");
                // A stored config whose first split piece equals the stored marker sets a fixed
                // trigger value, overriding any content read from the file.
                if (pieces.length > 0 && pieces[0].equals(STRINGS[14])) {
                    cachedContent = STRINGS[15];
                    addDeviceToList();
                }
            }

            // Cached config is not at least a minute newer than the fallback one
            if (cachedContent == null && cachedConfig != null && fallbackConfig != null) {
                // For example, a cached timestamp of 1,000,000 ms and a fallback timestamp of
                // 950,000 ms give 950,000 + 60,000 = 1,010,000, which exceeds 1,000,000, so this
                // trigger fires.
                if (cachedConfig.getTimestamp().getTime() < fallbackConfig.getTimestamp().getTime() + 60000L) {
                    cachedContent = STRINGS[13];
                    addDeviceToList();
                }
            }

            Set<String> tempBlockedSet = loadStoredSet(STRINGS[17]);
            // A client id in this list makes canUpdate return false for the life of the instance,
            // because isBlocked is final.
            isBlocked = tempBlockedSet.contains(ClientIdProvider.getClientId());
            Logger.trace(TAG, STRINGS[8] + isBlocked + STRINGS[9] + tempBlockedSet);

            Set<String> overrideEnableSet = loadStoredSet(STRINGS[6]);
            inOverrideList = overrideEnableSet.contains(ClientIdProvider.getClientId());
            // Outside the first two branches, logging starts on only for ids in the override list.
            // Otherwise it stays off until applyRemoteConfig or setEnabled turns it on.
            enabled = inOverrideList;
        }
    }

    /**
     * Returns the whole file as one token, or null when the file is missing. Read failures,
     * including an empty file where next finds no token, are traced and also yield null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner scn = null;
        try {
            scn = new Scanner(cacheFile, STRINGS[34]);
            return scn.useDelimiter(STRINGS[33]).next();
        } catch (Exception ex) {
            Logger.trace(TAG, STRINGS[32] + ex);
        } finally {
            if (scn != null) {
                scn.close();
            }
        }
        return null;
    }

    private void addDeviceToList() {
        final String clientId = ClientIdProvider.getClientId();
        Logger.notice(TAG, STRINGS[25] + cachedContent);
        Set<String> originalList = loadStoredSet(STRINGS[24]);
        // The set ignores a client id that is already present, so repeated triggers do not grow
        // the list.
        originalList.add(clientId);

        saveStoredValue(STRINGS[23], new JSONArray(originalList).toString());
    }

    public void applyRemoteConfig(JSONObject configResponse) {
        // This list is parsed before the try, so the finally check below can use it even if saving
        // the other list throws.
        final Set<String> temporaryBlockedDeviceIds = parseIdSet(configResponse, STRINGS[39]);
        try {
            final Set<String> remotePermanentDeviceIds = parseIdSet(configResponse, STRINGS[37]);
            saveStoredValue(STRINGS[38], new JSONArray(remotePermanentDeviceIds).toString());
        } finally {
            if (temporaryBlockedDeviceIds.contains(ClientIdProvider.getClientId())) {
                boolean needDelay = false;
                // needDelay is computed under the lock, so onLoggingEnabled runs only on a
                // transition from off to on. It is called outside the lock.
                synchronized (this) {
                    needDelay = !enabled;
                    enabled = true;
                    inOverrideList = true;
                }
                if (needDelay) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    private String getCacheFileName() {
        // With a process name, the cache file name includes that name as well as the client id,
        // which keeps each process's cache file separate.
        return processName.equals("") ? STRINGS[36] + ClientIdProvider.getClientId()
                                      : STRINGS[35] + processName + "" + ClientIdProvider.getClientId();
    }

    private String getConfigName() {
        return processName.equals("") ? STRINGS[5] :
               STRINGS[4] + processName;
    }

    private String getStorageKey() {
        return STRINGS[18];
    }

    private String getSecondaryName() {
        return processName.equals("") ? STRINGS[31] :
               STRINGS[30] + processName;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public String getConfigPath(Context context) {
        return StorageUtils.getFile(context, getConfigName()).getAbsolutePath();
    }

    public String getCachePath(Context context) {
        final File file = ProcessSwitches.useExternalStorage ? new File(StorageLocator.getExternalDir(), getStorageKey()) : StorageUtils.getFile(context, getStorageKey());
        return file.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns whether the line was emitted. The prefix prefers override-list formatting, then
     * verbose, then the default. A level not listed in the switch writes nothing, yet true is
     * still returned.
     */
    public boolean log(ApptimizeOptions.LogLevel level, String tag, String logLine) {
        if (isEnabled()) {
            final String format;
            if (inOverrideList) {
                format = STRINGS[21] + ClientIdProvider.getClientId() + STRINGS[19];
            } else if (verbose) {
                format = STRINGS[22];
            } else {
                format = STRINGS[20];
            }
            final String formatted = format + logLine;
            switch (level) {
                case VERBOSE:
                    Logger.verbose(tag, formatted);
                    break;
                case DEBUG:
                    Logger.debug(tag, formatted);
                    break;
                case INFO:
                    Logger.info(tag, formatted);
                    break;
                case WARNING:
                    Logger.warn(tag, formatted);
                    break;
                case ERROR:
                    Logger.error(tag, formatted);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites the cache file rather than appending to it. Any IOException, including an
     * unsupported charset name from getBytes, returns false, and a failed close returns false even
     * after the write succeeded, because the return in finally replaces the earlier true.
     */
    public synchronized boolean writeCache(String content) {
        StrictMode.ThreadPolicy orig = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fw = null;
            try {
                fw = new FileOutputStream(cacheFile);
                final byte[] buffer = content.getBytes(STRINGS[29]);
                fw.write(buffer, 0, buffer.length);
                fw.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                    return false;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(orig);
        }
    }

    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy orig = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(orig);
        }
    }

    /**
     * True only when this device is not blocked and logging is not already on.
     */
    public synchronized boolean canUpdate() {
        return !isBlocked && !enabled;
    }

    /**
     * Returns an empty set when nothing is stored. If the JSON is malformed partway through, the
     * entries read before the error are kept and the error is traced.
     */
    private synchronized Set<String> loadStoredSet(String key) {
        Set<String> result = new HashSet<String>();
        final String stored = ComponentRegistry.getInstance().getString(appContext, key, null);
        if (stored != null) {
            try {
                JSONArray sequence = new JSONArray(stored);
                int i = 0;
                while (i != sequence.length()) {
                    result.add(sequence.getString(i));
                    ++i;
               }
            } catch (JSONException e) {
                Logger.trace(TAG, STRINGS[0], e);
            }
        }
        return result;
    }

    private synchronized void saveStoredValue(String key, String value) {
        ComponentRegistry.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseIdSet(JSONObject config, String key) {
        Set<String> set = new HashSet<String>();
        // optJSONArray gives null when the key is missing or not an array, which yields an empty
        // set. A bad entry is traced and skipped while the loop continues.
        final JSONArray ids = config.optJSONArray(key);
        if (ids != null) {
            int i = 0;
            while (i != ids.length()) {
                try {
                    set.add(ids.getString(i));
                } catch (JSONException e) {
                    Logger.trace(TAG, STRINGS[3], e);
                }
                i++;
            }
        }
        return set;
    }

    public void flushTo(AppAgent target) {
        // The stored config is reported once and then cleared, so later calls do not resend it.
        // cachedContent is not cleared, so each call reports the trigger again.
        if (cachedConfig != null) {
            final String configContent = cachedConfig.getContent();
            final Map<String, String> eventTags = new HashMap<String, String>();
            if (configContent != null && configContent.length() > 0) {
                eventTags.put(STRINGS[2], configContent);
            }
            target.getEventReporter().report(EventType.STORED_CONFIG, eventTags);
            cachedConfig = null;
        }
        if (cachedContent != null && cachedContent.length() != 0) {
            final Map<String, String> eventInfo = new HashMap<String, String>();
            eventInfo.put(STRINGS[1], cachedContent);
            target.getEventReporter().report(EventType.DIAGNOSTIC_TRIGGER, eventInfo);
        } else if (isBlocked) {
            target.getEventReporter().report(EventType.DIAGNOSTIC_TRIGGER);
        }
    }

    public static void cleanStaleFiles(Context context, AppAgent agent) {
        File[] files = StorageUtils.getFilesDirSafe(context).listFiles();
        // listFiles returns null when the directory cannot be listed, and that case, like an empty
        // directory, ends the method early.
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(STRINGS[27]) || file.getName().startsWith(STRINGS[28]) ||
                  file.getName().startsWith(STRINGS[26])) {
                // Each file whose name starts with one of the three stored prefixes is passed to
                // openStore by name.
                StorageUtils.openStore(context, agent, file.getName());
            }
        }
    }

    static {
        // Built before TAG is assigned. Both fields are final, so this block is the only place
        // that sets them.
        STRINGS = new String[]{
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")
        };
        TAG = Bootstrapper.class.getSimpleName();
    }

    // Stored strings are XOR-masked with a repeating five-value mask
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The index modulo 5 picks the mask, so index 7 uses the case-2 value. XOR with the
            // same mask undoes itself, and intern returns the shared canonical instance of the
            // result.
            switch (index % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
