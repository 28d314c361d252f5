/*
 * Models one experiment: its audience and targeting rule lists, ids, name, test type, variant
 * name, variants, expiration, version and priority. fromJson reads these from a JSON object,
 * passing the rule lists and each variant to their own fromJson methods, then calls the
 * constructor, which stamps the experiment id onto the changes of each ObservedVariant's apply
 * group. toJson writes the fields back, leaving out the enrollment id and expiration when null,
 * and the name and variant name when they equal certain table entries. The rule methods filter the
 * audience conditions against an EvalContext, and getChildren exposes the variants as child nodes
 * for visitors.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment implements RuleSource, ExperimentReport, RuleNode {
    private RuleLists m_audience;
    private TargetingRules m_rules;
    private final long m_experimentId;
    /**
     * Null when the source JSON had no enrollment id or held -1 (see fromJson).
     */
    private final Long m_enrollmentId;
    private String m_name;
    private ApptimizeTestType m_testType;
    private List<TargetedValue> m_variants;
    /**
     * Null under the same -1 rule as the enrollment id.
     */
    private Long m_expiration;
    private String m_variantName;
    /**
     * Both version and priority are -1 when the JSON omits them.
     */
    private final int m_version;
    private final int m_priority;
    /**
     * Key and default-value table filled once by the static block below; fromJson and toJson index
     * into it.
     */
    private static final String[] STRINGS;

    // Decodes the masked string table.
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int mask;
                // The XOR mask repeats every five characters, so position 7 uses the same mask as
                // position 2 (42).
                switch (pos % 5) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            // Interning lets equal decoded entries share one instance.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public Experiment(RuleLists audience, TargetingRules rules, long experimentId, Long enrollmentId, String name, ApptimizeTestType testType, String variantName, List<TargetedValue> variants, Long expiration, int version, int priority)
    {
        // stop is read once from TargetedValue.flag; when true, both loops end after their first
        // pass.
        boolean stop = TargetedValue.flag;
        m_audience = audience;
        m_rules = rules;
        m_experimentId = experimentId;
        m_enrollmentId = enrollmentId;
        m_name = name;
        m_testType = testType;
        m_variantName = variantName;
        m_variants = variants;
        m_expiration = expiration;
        m_version = version;
        m_priority = priority;
        // Only ObservedVariant entries are touched: each change in the variant's apply group is
        // tagged with this experiment's id, and other TargetedValue types are left as they are.
        for (TargetedValue variant : variants)
        {
            if (variant instanceof ObservedVariant)
            {
                ObservedVariant ovariant = (ObservedVariant)variant;
                for (VariantChange apply : ovariant.getApplyGroup().applies)
                {
                    apply.setExperimentId(experimentId);
                    if (stop) {
                        break;
                    }
                }
            }
            if (stop) {
                break;
            }
        }
    }

    public static Experiment fromJson(JSONObject data, AppAgent context) throws JSONException
    {
        boolean stop = TargetedValue.flag;
        RuleLists audience = RuleLists.fromJson(data, context);
        TargetingRules rules = TargetingRules.fromJson(data, context);
        // getLong throws JSONException when the id key is missing or not numeric, so among the
        // scalar fields only the id is required; the rest fall back through opt* defaults.
        long experimentId = data.getLong(STRINGS[0]);
        int version = data.optInt(STRINGS[9], -1);
        int priority = data.optInt(STRINGS[1], -1);
        // optLong returns -1 for an absent key, and -1 is then mapped to null: a missing key gives
        // -1 and then null, while 42 stays 42.
        Long enrollmentId = data.optLong(STRINGS[3], -1);
        if (enrollmentId == -1) {
            enrollmentId = null;
        }

        String name = data.optString(STRINGS[7]);
        // An empty or missing name is replaced by a table entry, so m_name is never null when
        // built here.
        if (name == null || "".equals(name)) {
            name = STRINGS[8];
        }
        ApptimizeTestType testType = ApptimizeTestType.ParseName(data.optString(STRINGS[4]));

        String variantName = data.optString(STRINGS[11]);
        if (variantName == null || "".equals(variantName)) {
            variantName = STRINGS[6];
        }
        ArrayList<TargetedValue> variants = new ArrayList<TargetedValue>();
        // Two sibling arrays are merged into one list, with the first array's entries ahead of the
        // second's.
        addVariants(variants, data, STRINGS[5], context);
        addVariants(variants, data, STRINGS[10], context);

        Long expiration = data.optLong(STRINGS[2], -1);
        if (expiration == -1) {
            expiration = null;
        }

        Experiment experiment = new Experiment(audience, rules,
                experimentId,
                enrollmentId,
                name,
                testType,
                variantName,
                variants,
                expiration,
                version,
                priority
        );
        // When RuntimeFlags.enabled is set, TargetedValue.flag becomes the negation of the value
        // read at entry; every loop in this class reads that flag.
        if (RuntimeFlags.enabled) {
            TargetedValue.flag = !stop;
        }
        return experiment;
    }

    /**
     * Appends one TargetedValue per element of the named array; a missing or non-array key adds
     * nothing, but an element that is not an object makes getJSONObject throw JSONException.
     */
    private static void addVariants(List<TargetedValue> variants, JSONObject data, String subTree, AppAgent context) throws JSONException {
        boolean stop = TargetedValue.flag;
        JSONArray arr = data.optJSONArray(subTree);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                TargetedValue config = TargetedValue.fromJson(json, context);
                variants.add(config);
                if (stop) {
                    break;
                }
            }
        }
    }

    public JSONObject toJson() throws JSONException
    {
        boolean stop = TargetedValue.flag;
        JSONObject out = new JSONObject();
        // The rule lists write their own keys into this same object before the scalar fields are
        // added.
        m_audience.toJson(out);
        m_rules.toJson(out);
        out.put(STRINGS[15], m_experimentId);
        out.put(STRINGS[21], m_version);
        out.put(STRINGS[17], m_priority);
        if (m_enrollmentId != null)
            out.put(STRINGS[13], m_enrollmentId);
        // equals is called on m_name and m_variantName, so both must be non-null here; each is
        // written only when it differs from its table entry.
        if (!m_name.equals(STRINGS[20]))
            out.put(STRINGS[16], m_name);
        if (m_testType != null && m_testType.getTypeName() != null)
            out.put(STRINGS[22], m_testType.getTypeName());
        if (!m_variantName.equals(STRINGS[19]))
            out.put(STRINGS[12], m_variantName);
        // The variants key is left out for an empty list rather than written as an empty array.
        if (!m_variants.isEmpty()) {
            JSONArray array = new JSONArray();
            for (TargetedValue variant : m_variants) {
                array.put(variant.toJson());
                if (stop) {
                    break;
                }
            }
            out.put(STRINGS[18], array);
        }
        if (m_expiration != null)
            out.put(STRINGS[14], m_expiration);
        return out;
    }

    public String getName()
    {
        return m_name;
    }

    public Long getEnrollmentId()
    {
        return m_enrollmentId;
    }

    public ApptimizeTestType getTestType() { return m_testType; }

    public List<TargetedValue> getVariants()
    {
        return m_variants;
    }

    @Override
    public List<Condition> getAudienceRules()
    {
        return m_audience.getAllRules();
    }

    @Override
    public List<Condition> getTargetingRules()
    {
        return m_rules.getAllRules();
    }

    @Override
    public Long getId()
    {
        return m_experimentId;
    }

    public long getExperimentId() { return m_experimentId; }

    public int getVersion() { return m_version; }
    public int getPriority() { return m_priority; }

    public String getVariantName()
    {
        return m_variantName;
    }

    public Long getExpiration() { return m_expiration; }

    @Override
    public JSONArray getMatchingRulesJson(EvalContext context) {
        // Only audience rules are evaluated here; targeting rules do not affect either array.
        java.util.Set<Condition> active = Condition.filterMatching(getAudienceRules(), context);
        return Condition.toJsonArrayFor(active, context);
    }

    @Override
    public JSONArray getNonMatchingRulesJson(EvalContext context) {
        java.util.Set<Condition> inactive = Condition.filterNotMatching(getAudienceRules(), context);
        return Condition.toJsonArrayFor(inactive, context);
    }

    @Override
    public boolean matches(ExperimentVisitor visitor) {
        // Double dispatch: the visitor's answer for this experiment is returned as the match
        // result.
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Returns a read-only copy, so callers cannot change m_variants through it, whereas
        // getVariants returns the live list.
        return Collections.unmodifiableList(new ArrayList<RuleNode>(getVariants()));
    }
}
