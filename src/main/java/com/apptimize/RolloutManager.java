/*
 * Assigns the app a rollout tier held in static state that every caller shares. initialize first
 * reads an override tier from a file, then parses the given string as a UUID. From the options and
 * the override it then picks the current tier, sampling by UUID bits when sampling is on. The
 * query methods only read currentTier, so they report NOT_SET before initialize runs, and INITIAL
 * when the string is not a valid UUID.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {
    private static final String TAG = RolloutManager.class.getSimpleName();
    /**
     * Set by loadOverride from the override file; NOT_SET means no override applies.
     */
    private static RolloutTier overrideTier;
    private static RolloutTier currentTier;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // XOR every character with a rotating five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            table[index] = new String(chars).intern();
        }
        STRINGS = table;
        // Both tiers start as NOT_SET until initialize replaces them.
        currentTier = RolloutTier.NOT_SET;
        overrideTier = RolloutTier.NOT_SET;
    }

    public static void initialize(Context context, String str, RolloutOptions options) {
        // Set before the UUID parse, so an early return leaves INITIAL rather than NOT_SET.
        currentTier = RolloutTier.INITIAL;
        loadOverride(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(str);
        } catch (Exception e) {
            // Any parse failure returns here without the debug log, but the override has already
            // been loaded.
            return;
        }
        if (options.isSamplingDisabled()) {
            // No sampling: only an override or the standard flag change the tier
            if (overrideTier != RolloutTier.NOT_SET) {
                currentTier = overrideTier;
            } else if (options.isStandardEnabled()) {
                currentTier = RolloutTier.STANDARD;
            } else {
                currentTier = RolloutTier.INITIAL;
            }
        } else if (overrideTier != RolloutTier.NOT_SET) {
            currentTier = overrideTier;
        } else if (options.isStandardEnabled()) {
            // A UUID outside the standard share becomes EXCLUDED; one inside it is promoted to
            // EXTENDED if it also falls in the extended share. For example, with position 0.3, a
            // standard fraction of 0.5 and an extended fraction of 0.2, the result is STANDARD.
            currentTier = isInTier(uuid, RolloutTier.STANDARD) ? RolloutTier.STANDARD : RolloutTier.EXCLUDED;
            if (currentTier == RolloutTier.STANDARD && isInTier(uuid, RolloutTier.EXTENDED)) {
                currentTier = RolloutTier.EXTENDED;
            }
        } else if (isInTier(uuid, RolloutTier.ALTERNATE)) {
            currentTier = RolloutTier.ALTERNATE;
        } else if (isInTier(uuid, RolloutTier.EXTENDED)) {
            currentTier = RolloutTier.EXTENDED;
        }
        Logger.debug(TAG, STRINGS[0] + currentTier.getValue());
    }

    public static int getTierValue() {
        return currentTier.getValue();
    }

    public static boolean isStandardOrExtended() {
        return currentTier == RolloutTier.STANDARD || currentTier == RolloutTier.EXTENDED;
    }

    public static boolean isAlternate() {
        return currentTier == RolloutTier.ALTERNATE;
    }

    public static boolean isExtended() {
        return currentTier == RolloutTier.EXTENDED;
    }

    /**
     * An override equal to the requested tier counts as membership. Otherwise, masking with
     * 268435455 keeps the low 28 bits; for example, 67108863 gives about 0.25, which is inside a
     * tier with fraction 0.3 but not 0.2. Because the test is strict, all bits set gives 1.0,
     * which passes only for fractions above 1.
     */
    private static boolean isInTier(UUID uuid, RolloutTier tier) {
        if (overrideTier == tier) {
            return true;
        }
        // Maps the low 28 bits of the UUID onto [0, 1] and compares with the tier's share
        return ((double) (uuid.getLeastSignificantBits() & 268435455)) / ((double) 268435455) < tier.getFraction();
    }

    private static void loadOverride(Context context) {
        // Reset first, so a missing or unparsable file leaves NOT_SET.
        overrideTier = RolloutTier.NOT_SET;
        // Starts at NOT_SET's value, so the lookup below maps back to NOT_SET when the file
        // supplies nothing.
        long value = overrideTier.getValue();
        File file = new File(STRINGS[4], STRINGS[2]);
        String contents = FileUtil.readFile(file);
        if (contents != null) {
            try {
                // On a parse failure, the raw contents are logged and value keeps NOT_SET's value.
                value = Long.parseLong(contents);
            } catch (Exception e) {
                Logger.error(TAG, STRINGS[3] + contents, e);
            }
        }
        // The first tier whose value equals the number wins; a number that matches no tier leaves
        // NOT_SET.
        for (RolloutTier tier : RolloutTier.values()) {
            if (tier.getValue() == value) {
                overrideTier = tier;
                break;
            }
        }
        // Logged only when the file had contents, whether or not they parsed.
        if (contents != null) {
            Logger.debug(TAG, STRINGS[1] + overrideTier.getValue());
        }
    }
}
