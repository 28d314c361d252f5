/*
 * Holds an experiment's bucketing rules, two rule sets and its variants, which are read from and
 * written back to JSON. fromJson builds an instance whose lists cannot be changed. computeBucket
 * hashes the rules, feeding either the recipient UUID or the hex-decoded artifact id into salt
 * rules, and turns the last four digest bytes into a non-negative bucket number. The rule-set
 * accessors and getChildren expose the rule sets and variants to a visitor, which is entered
 * through matches. Message and JSON key texts come from the strings table built in the static
 * block.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueSource implements ExperimentReport, RuleNode {
    private static final String tag = ValueSource.class.getSimpleName();

    /**
     * The order of this list sets the order of digest updates, so reordering the rules changes
     * every bucket.
     */
    private final List<Rule> rules;
    private final List<Variant> variants;
    /**
     * tracking backs getTargetingRules and targeting backs getAudienceRules, and both write
     * themselves into toJson's output.
     */
    private final TargetingRules tracking;
    private final RuleLists targeting;

    private ValueSource(List<Rule> rules, RuleLists targeting, TargetingRules tracking, List<Variant> variants) {
        // Read-only views, so code holding this instance cannot add or remove rules or variants.
        this.rules = Collections.unmodifiableList(rules);
        this.targeting = targeting;
        this.tracking = tracking;
        this.variants = Collections.unmodifiableList(variants);
    }

    public static ValueSource fromJson(JSONObject json, AppAgent context) throws JSONException {
        List<Rule> rules = new ArrayList<Rule>();
        // A missing array leaves the list empty. An element that is not an object makes
        // getJSONObject throw JSONException.
        JSONArray valueArray = json.optJSONArray(strings[4]);
        if (valueArray != null) {
            for (int i=0; i<valueArray.length(); i++) rules.add(Rule.fromJson(valueArray.getJSONObject(i)));
        }
        // Both rule sets are parsed from the same top-level object, not from a nested key.
        RuleLists targeting = RuleLists.fromJson(json, context);
        TargetingRules tracking = TargetingRules.fromJson(json, context);
        List<Variant> variants = new ArrayList<Variant>();
        JSONArray variantArray = json.optJSONArray(strings[5]);
        if (variantArray != null) {
            for (int i=0; i<variantArray.length(); i++) variants.add(Variant.fromJson(variantArray.getJSONObject(i), context));
        }
        return new ValueSource(rules, targeting, tracking, variants);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject();
        // Empty lists are left out of the output entirely, so an instance with no rules writes no
        // rules key.
        if (!rules.isEmpty()) {
            JSONArray valueArray = new JSONArray();
            for (Rule rule : rules) valueArray.put(rule.toJson());
            out.put(strings[0], valueArray);
        }
        targeting.toJson(out);
        tracking.toJson(out);
        if (!variants.isEmpty()) {
            JSONArray variantArray = new JSONArray();
            for (Variant variant : variants) variantArray.put(variant.toJson());
            out.put(strings[1], variantArray);
        }
        return out;
    }

    public Integer computeBucket(String artifactId, String recipientUUID) {
        // With no rules there is nothing to hash, so the result is null, the same as for any
        // caught failure below.
        if (rules.isEmpty()) {
            Logger.log(tag, strings[17]);
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(strings[15]);
            String hexSaltUsed = null;
            // With a UUID, salt rules hash its encoded bytes. Without one, they hash the artifact
            // id decoded from hex, which throws IllegalArgumentException for an odd length or a
            // non-hex character.
            if (recipientUUID != null) {
                hexSaltUsed = buildDigest(strings[14], recipientUUID.getBytes(strings[20]), digest);
                // When the flag is set, both passes update the same digest, so the bucket depends
                // on both the UUID and the artifact id, and the logged salt text is that of the
                // second pass.
                if (TargetedValue.flag) {
                    hexSaltUsed = buildDigest(artifactId, hexToBytes(artifactId), digest);
                }
            } else {
                hexSaltUsed = buildDigest(artifactId, hexToBytes(artifactId), digest);
            }
            byte[] result = digest.digest();
            // The last 4 bytes
            int offset = result.length-4;
            // Reads the last four bytes big-endian. For example, ending bytes FF 00 00 01 give
            // 0xFF000001, and the mask below keeps the low 30 bits, 0x3F000001 = 1056964609, so
            // results always lie in 0 to 1073741823.
            int bucket = (result[offset+3] & 0xFF) << 0 |
                    (result[offset+2] & 0xFF) << 8 |
                    (result[offset+1] & 0xFF) << 16 |
                    (result[offset+0] & 0xFF) << 24;
            // Only positive values
            bucket &= 0x3FFFFFFF;
            Logger.log(tag, strings[18]+hexSaltUsed+strings[19]+String.valueOf(bucket));
            return bucket;
        } catch (NoSuchAlgorithmException e) {
            // Each failure is logged and falls through to return null instead of propagating.
            Logger.logException(tag, strings[13], e);
        } catch (UnsupportedEncodingException e) {
            Logger.logException(tag, strings[12], e);
        } catch (IllegalArgumentException e) {
            Logger.log(tag, strings[11]+e.getMessage());
        } catch (RuleException e) {
            Logger.log(tag, strings[16]+e.getMessage());
        }
        return null;
    }

    private String buildDigest(String appArtifactId, byte[] appArtifactIdBytes, MessageDigest segment)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, RuleException {
        String hexSaltUsed = "";
        // digest() resets sub, so each rule is hashed on its own and only that hash enters
        // segment.
        MessageDigest sub = MessageDigest.getInstance(strings[6]);
        for (Rule r : rules) {
            // Literal rules hash their own value and salt rules hash the caller's bytes. Any other
            // rule kind throws RuleException, which aborts the whole bucket.
            if (r instanceof LiteralRule) {
                String asString = ((LiteralRule)r).getValue();
                sub.update(asString.getBytes(strings[7]));
                segment.update(sub.digest());
                hexSaltUsed += asString + strings[10];
            } else if (r instanceof SaltRule) {
                sub.update(appArtifactIdBytes);
                segment.update(sub.digest());
                hexSaltUsed += appArtifactId + strings[9];
            } else throw new RuleException(strings[8]+r);
        }
        return hexSaltUsed;
    }

    private static byte[] hexToBytes(String hex) {
        hex = hex.replace("", "");
        int len = hex.length();
        if (len % 2 != 0) throw new IllegalArgumentException(strings[3]+hex);
        byte[] data = new byte[len / 2];
        // Takes two characters per byte, high nibble first. For example, "aF" gives 10 and 15, so
        // (10 << 4) + 15 = 175, stored as byte -81.
        for (int i = 0; i < len; i += 2) {
            int ishf = hexDigit(hex.charAt(i));
            int jshf = hexDigit(hex.charAt(i + 1));
            // Character.digit returns -1 for anything that is not a base-16 digit, in either case.
            if (ishf == -1 || jshf == -1) throw new IllegalArgumentException(strings[2]+hex);
            data[i / 2] = (byte) ((ishf << 4) + jshf);
        }
        return data;
    }

    private static int hexDigit(char c) {
        return Character.digit(c, 16);
    }

    @Override
    public List<Condition> getAudienceRules() {
        return targeting.getAllRules();
    }

    @Override
    public List<Condition> getTargetingRules() {
        return tracking.getAllRules();
    }

    @Override
    public boolean matches(ExperimentVisitor visitor) {
        // The visitor decides whether this node matches.
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Copies the variants into a fresh list so the returned read-only list is typed as
        // RuleNode.
        List<RuleNode> children = new ArrayList<RuleNode>(variants);
        return Collections.unmodifiableList(children);
    }

    //region Obfuscated strings
    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] strs = new String[21];
        // Each character is XORed with one of five keys chosen by its position mod 5. For example,
        // position 7 uses 7 % 5 = 2, which is key 122.
        for (int n = 0; n < strs.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            for (int k = 0; k < charArray.length; k++) {
                int j;
                switch (k % 5) {
                    case 0: {
                        j = 90;
                        break;
                    }
                    case 1: {
                        j = 108;
                        break;
                    }
                    case 2: {
                        j = 122;
                        break;
                    }
                    case 3: {
                        j = 105;
                        break;
                    }
                    default: {
                        j = 70;
                        break;
                    }
                }
                charArray[k] = (char)(charArray[k] ^ j);
            }
            // The interned results fill indexes 0 to 20, matching the encoded array's length.
            strs[n] = new String(charArray).intern();
        }
        strings = strs;
    }
    //endregion
}
