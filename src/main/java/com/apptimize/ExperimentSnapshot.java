/*
 * Holds one fixed view of experiment state: the spec store plus active and pending value maps,
 * bucket ids, enrolled ids, excluded keys and identity records. Every map, set and list is copied
 * into an unmodifiable collection at construction. diffAndNotify compares an old snapshot with a
 * current one and reports unenrollments, then enrollments, to an EnrollmentNotifier. To do so it
 * resolves ids through selectExperiments, which searches the MetadataDocument returned by
 * getExperimentSet, and uses getMatchingKeys to find event groups whose configs are among the
 * pending values. Either snapshot may be null, and neither is modified.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentSnapshot {
    public static final String TAG = ExperimentSnapshot.class.getSimpleName();

    private final List<Identity> records;
    private final ExperimentSpec store;
    private final Map<String, StoredValue> activeExperiments;
    private final Map<String, StoredValue> pendingExperiments;
    private final Set<String> excludedKeys;
    private final Map<String, Long> bucketIds;
    private final Set<Long> enrolledIds;
    /**
     * Table read by the Preconditions calls in the constructor and in getRecords, filled by the
     * static block below.
     */
    private static final String[] STRINGS;

    // Decodes the masked string table.
    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int mask;
                // The mask cycles with period five, as in the other tables but with its own
                // values, so position 5 reuses the mask of position 0 (80).
                switch (pos % 5) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public ExperimentSnapshot(ExperimentSpec store,
                              Map<String, StoredValue> activeExperiments,
                              Map<String, StoredValue> pendingExperiments,
                              Map<String, Long> bucketIds,
                              Set<Long> enrolledIds,
                              Set<String> excludedKeys,
                              List<Identity> records)
    {
        // flag copies AttributeBase.counter; a nonzero value ends the loops in this class after
        // their first pass.
        int flag = AttributeBase.counter;
        this.store = store;
        // Each collection is copied before it is wrapped, so later changes to the caller's
        // collections do not show through this snapshot.
        this.activeExperiments = Collections.unmodifiableMap(new HashMap<String, StoredValue>(activeExperiments));
        this.pendingExperiments = Collections.unmodifiableMap(new HashMap<String, StoredValue>(pendingExperiments));
        this.bucketIds = Collections.unmodifiableMap(new HashMap<String, Long>(bucketIds));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<Long>(enrolledIds));
        this.excludedKeys = Collections.unmodifiableSet(new HashSet<String>(excludedKeys));
        this.records = Collections.unmodifiableList(new ArrayList<Identity>(records));

        Preconditions.check(STRINGS[0], this.records);
        // A null collection argument already throws NullPointerException from the copy
        // constructors above; this check also rejects a null store.
        if (store == null || activeExperiments == null || pendingExperiments == null || bucketIds == null || enrolledIds == null || excludedKeys == null) {
            throw new NullPointerException();
        }
        // When RuntimeFlags.enabled is set, each construction raises the shared
        // AttributeBase.counter by one.
        if (RuntimeFlags.enabled) {
            flag++;
            AttributeBase.counter = flag;
        }
    }

    public List<Identity> getRecords() {
        Preconditions.checkState(STRINGS[1]);
        return records;
    }

    public ExperimentSpec getStore()
    {
        return store;
    }

    public Map<String, StoredValue> getActiveExperiments()
    {
        return activeExperiments;
    }

    public Map<String, StoredValue> getPendingExperiments()
    {
        return pendingExperiments;
    }

    public Set<String> getExcludedKeys()
    {
        return excludedKeys;
    }

    public Map<String, Long> getBucketIds()
    {
        return bucketIds;
    }

    public Set<Long> getEnrolledIds()
    {
        return enrolledIds;
    }

    static public void diffAndNotify(ExperimentSnapshot old, ExperimentSnapshot current, EnrollmentNotifier notifier)
    {
        int flag = AttributeBase.counter;
        // With no notifier there is nothing to report, so no work is done.
        if (notifier == null)
            return;

        // A null old snapshot counts as having no prior enrollments, so every current experiment
        // is then reported as enrolled.
        Set<Long> previousEnrolledIds = new HashSet<Long>();
        if (old != null)
            previousEnrolledIds.addAll(old.getEnrolledIds());
        Set<Long> currentEnrolledIds = new HashSet<Long>();
        Set<Long> unenrolledIds = new HashSet<Long>();
        Set<Long> noLongerRunningIds = new HashSet<Long>();
        if (current != null) {
            currentEnrolledIds.addAll(current.getEnrolledIds());
            MetadataDocument snap = current.getExperimentSet();
            if (snap != null) {
                // noLongerRunningIds ends up holding the enrollment id of each experiment in the
                // current document; a previous experiment missing from it is reported as
                // EXPERIMENT_STOPPED below.
                for (Experiment experiment : snap.getExperiments()) {
                    noLongerRunningIds.add(experiment.getEnrollmentId());
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }

        List<Experiment> previousExperiments = (old != null) ? old.selectExperiments(previousEnrolledIds) : new ArrayList<Experiment>();
        Set<String> matchingKeys = (current != null) ? current.getMatchingKeys() : new HashSet<String>();
        List<Experiment> currentExperiments = (current != null) ? current.selectExperiments(currentEnrolledIds) : new ArrayList<Experiment>();

        Set<Long> enrolledInBoth = new HashSet<Long>(previousEnrolledIds);
        enrolledInBoth.removeAll(currentEnrolledIds);
        // unenrolledIds holds the enrollment ids of the currently enrolled experiments; a previous
        // experiment found there goes through the variant check below.
        for (Experiment exp : currentExperiments) {
            unenrolledIds.add(exp.getEnrollmentId());
            if (flag != 0) {
                break;
            }
        }

        Set<Long> changedVariants = new HashSet<Long>();
        Set<Long> examined = new HashSet<Long>();
        // With flag zero, each previous experiment gets at most one reason, tested in this order:
        // winner selected when its name is a matching key, stopped, variant changed, else OTHER.
        // Breaking out of the handled block skips the later checks once a reason is sent.
        for (Experiment exp : previousExperiments) {
            examined.add(exp.getEnrollmentId());
            handled: {
                if (matchingKeys.contains(exp.getName())) {
                    notifier.onUnenrolled(exp, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
                    if (flag == 0) {
                        break handled;
                    }
                }
                if (!noLongerRunningIds.contains(exp.getEnrollmentId())) {
                    notifier.onUnenrolled(exp, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
                    if (flag == 0) {
                        break handled;
                    }
                }
                // Example: a previous experiment has enrollment id 7 and experiment id 3, and 7 is
                // also enrolled now. If currentEnrolledIds holds 3, nothing is sent; otherwise
                // VARIANT_CHANGED is sent and 7 is recorded in changedVariants, so the matching
                // current experiment is enrolled again below.
                if (unenrolledIds.contains(exp.getEnrollmentId())) {
                    if (currentEnrolledIds.contains(exp.getExperimentId())) {
                        break handled;
                    }
                    notifier.onUnenrolled(exp, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    changedVariants.add(exp.getEnrollmentId());
                    if (flag == 0) {
                        break handled;
                    }
                }
                // Reached only when no earlier check fired, for example a previous experiment that
                // has no matching key, is still in the document and whose enrollment id is not
                // among the current experiments.
                notifier.onUnenrolled(exp, Apptimize.UnenrollmentReason.OTHER);
            }
            if (flag != 0) {
                break;
            }
        }

        Set<Long> enrolledExperiments = new HashSet<Long>();
        // Collects the enrollment ids of the previously enrolled experiments, for the
        // new-enrollment test below.
        for (Experiment exp : previousExperiments) {
            enrolledExperiments.add(exp.getEnrollmentId());
            if (flag != 0) {
                break;
            }
        }

        // A current experiment is reported enrolled when it was not enrolled before or its variant
        // changed above, so a variant change produces an unenroll followed by an enroll.
        for (Experiment exp : currentExperiments) {
            if (!enrolledExperiments.contains(exp.getEnrollmentId()) || changedVariants.contains(exp.getEnrollmentId())) {
                notifier.onEnrolled(exp);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public MetadataDocument getExperimentSet() {
        ExperimentSpec store = getStore();
        if (store == null) {
            return null;
        }

        ExperimentMetaData metadata = store.getMetaData();
        // Any other metadata type gives null, which callers treat as having no experiments.
        if (metadata instanceof MetadataDocument) {
            return (MetadataDocument)metadata;
        }

        return null;
    }

    public List<Experiment> selectExperiments(Set<Long> ids)
    {
        int flag = AttributeBase.counter;
        List<Experiment> result = new ArrayList<Experiment>();
        if (ids == null) {
            return result;
        }

        MetadataDocument experimentSet = getExperimentSet();
        if (experimentSet == null) {
            return result;
        }

        // Ids with no experiment in the document are dropped, so the result can be shorter than
        // ids; its order follows the iteration order of the set.
        for (Long id : ids) {
            Experiment exp = experimentSet.findExperiment(id);
            if (exp != null) {
                result.add(exp);
            }
            if (flag != 0) {
                break;
            }
        }

        return result;
    }

    public Set<String> getMatchingKeys()
    {
        int flag = AttributeBase.counter;
        Set<String> result = new HashSet<String>();
        MetadataDocument experimentSet = getExperimentSet();
        if (experimentSet == null) {
            return result;
        }

        // active holds the pending map's values, and contains compares by equals, so a config
        // counts only if it equals one of the pending StoredValue entries.
        Collection<StoredValue> active = getPendingExperiments().values();
        for (ValueGroup e : experimentSet.getEventDataList()) {
            // While flag is zero, groups whose config list is null are skipped.
            if (e.getConfigs() == null && flag == 0) {
                continue;
            }

            for (TargetedValue config : e.getConfigs()) {
                if (active.contains(config)) {
                    result.add(e.getName());
                    // One matching config is enough to add the group's name, so the remaining
                    // configs are not checked.
                    if (flag == 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                return result;
            }
        }

        return result;
    }

}
