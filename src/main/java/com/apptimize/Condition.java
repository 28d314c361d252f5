/*
 * Turns JSON condition trees into Condition objects, writes them back to JSON, and evaluates them
 * against an EvalContext with three-valued logic in which null means unknown. fromJson maps the
 * operator to a ValueType through OPERATOR_TYPES. That type decides which JSON key holds the
 * operand, what shape the stored value takes, and which branch evaluate takes. Scalar, list, set
 * and map conditions first resolve their Operand against the context and then compare. Composite
 * conditions recurse into child Conditions, and accessor conditions query the context's Accessor.
 * For StringMapAttribute sources, getKeys expands a template into a URL through fillTemplate and
 * appendQuery.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    /**
     * Text table filled once when the class loads, by passing each entry through decode. The rest
     * of the class reads JSON keys, log texts, charsets and patterns from it only by index.
     */
    static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    static final String TAG = Condition.class.getSimpleName();
    /**
     * Fixed mapping from each supported operator to the kind of operand it takes, filled by the
     * static block below. fromJson and evaluate both branch on the looked-up type. An operator
     * left out of this map, INVALID included, gets ValueType.INVALID from typeOf.
     */
    private static final Map<Operator, ValueType> OPERATOR_TYPES = new HashMap<>();
    public static boolean debugMode = false;
    private AppAgent scope;
    /**
     * The shape depends on type: a list of child Conditions (null for children that failed to
     * parse) for COMPOSITE, a list of String, Number or null for LIST, a set of String or null for
     * SET, a map for MAP, and a String, Number or null for SCALAR and ACCESSOR.
     */
    private Object value;
    /**
     * Where the left-hand value comes from at evaluation time; stays null when the JSON named no
     * source.
     */
    private Operand source = null;
    private ValueType type = null;
    private Operator operator = null;

    static {
        OPERATOR_TYPES.put(Operator.EQUALS, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.MATCHES, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.GREATER_THAN, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.GREATER_OR_EQUAL, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.LESS_THAN, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.LESS_OR_EQUAL, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.IS_TRUE, ValueType.SCALAR);
        OPERATOR_TYPES.put(Operator.MATCHES_MAP, ValueType.MAP);
        OPERATOR_TYPES.put(Operator.IN_LIST, ValueType.LIST);
        OPERATOR_TYPES.put(Operator.NOT_IN_LIST, ValueType.LIST);
        OPERATOR_TYPES.put(Operator.INTERSECTS, ValueType.SET);
        OPERATOR_TYPES.put(Operator.AND, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.OR, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.NOT, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.IS_UNKNOWN, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.IS_KNOWN, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.IS_NULL, ValueType.ACCESSOR);
        OPERATOR_TYPES.put(Operator.IS_NOT_NULL, ValueType.ACCESSOR);
        OPERATOR_TYPES.put(Operator.IS_ACCEPTED, ValueType.ACCESSOR);
        OPERATOR_TYPES.put(Operator.IS_NOT_ACCEPTED, ValueType.ACCESSOR);
        OPERATOR_TYPES.put(Operator.IS_OPERATOR, ValueType.ACCESSOR);
        OPERATOR_TYPES.put(Operator.IS_NOT_OPERATOR, ValueType.ACCESSOR);
    }

    /**
     * Compiled once and shared; compareVersions creates a fresh Matcher per call, so concurrent
     * calls do not share matcher state.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(decode(""));

    /**
     * Private; within this class only fromJson builds instances, so type always comes from
     * typeOf(operator).
     */
    private Condition(ValueType type, Operand source, Operator operator, Object value, AppAgent scope) {
        this.type = type;
        this.source = source;
        this.operator = operator;
        this.value = value;
        this.scope = scope;
    }

    /** Reverses the XOR obfuscation applied to the string table. */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so index 0
        // uses 23 and index 6 uses 120. Running it twice returns the input. The result is
        // interned, so equal table entries share one String instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds one Condition, recursing for composite children. Any failure, checked JSONException
     * included, leaves through sneakyThrow without being wrapped.
     */
    public static Condition fromJson(JSONObject jsonCond, AppAgent scope) {
        try {
            Operand source = null;
            // The source keys are checked in a fixed order, and each one present replaces the
            // Operand set before it, so the last key found in this sequence wins.
            String name = jsonCond.optString(STRINGS[84], null);
            if (name != null) {
                source = new LiteralSource(name);
            }
            String literal = jsonCond.optString(STRINGS[81], null);
            if (literal != null) {
                source = new ConstantSource(literal);
            }
            String number = jsonCond.optString(STRINGS[75], null);
            if (number != null) {
                source = new NumberSource(number);
            }
            String reference = jsonCond.optString(STRINGS[79], null);
            if (reference != null) {
                source = new ScopedSource(reference, scope);
            }
            String expression = jsonCond.optString(STRINGS[85], null);
            if (expression != null) {
                source = new StringMapAttribute(expression);
            }
            // optString without a default gives an empty string when the key is absent, which
            // parseOperator then resolves like any other name.
            Operator operator = parseOperator(jsonCond.optString(STRINGS[73]));
            ValueType conditionType = typeOf(operator);
            Object value;
            if (conditionType == ValueType.COMPOSITE) {
                JSONArray subConditions = jsonCond.optJSONArray(STRINGS[83]);
                if (subConditions == null) {
                    value = null;
                } else {
                    List<Condition> subList = new ArrayList<>();
                    // A child that throws while parsing is kept as a null slot instead of aborting
                    // the parent, so list positions still line up with the JSON array, and
                    // composite evaluation treats the slot as unknown.
                    for (int subName = 0; subName != subConditions.length(); subName++) {
                        try {
                            subList.add(fromJson(subConditions.getJSONObject(subName), scope));
                        } catch (Exception e) {
                            subList.add(null);
                        }
                        if (debugMode) {
                            break;
                        }
                    }
                    // The stored lists, sets and maps are wrapped unmodifiable, so evaluation code
                    // can hand them around without copying.
                    value = Collections.unmodifiableList(subList);
                }
            } else if (conditionType == ValueType.LIST) {
                JSONArray subConditions2 = jsonCond.optJSONArray(STRINGS[72]);
                if (subConditions2 == null) {
                    value = null;
                } else {
                    List<Object> subList2 = new ArrayList<>();
                    for (int subName2 = 0; subName2 != subConditions2.length(); subName2++) {
                        if (subConditions2.isNull(subName2)) {
                            subList2.add(null);
                        } else {
                            Object subObject = subConditions2.get(subName2);
                            // Only String and Number items are kept as they are; objects, arrays
                            // and booleans become null items, which evaluateList later counts as
                            // unknown.
                            if ((subObject instanceof String) || (subObject instanceof Number)) {
                                subList2.add(subConditions2.get(subName2));
                            } else {
                                subList2.add(null);
                            }
                        }
                        if (debugMode) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(subList2);
                }
            } else if (conditionType == ValueType.SET && operator == Operator.INTERSECTS) {
                JSONArray subConditions3 = jsonCond.optJSONArray(STRINGS[86]);
                if (subConditions3 == null) {
                    value = null;
                } else {
                    Set<String> subList3 = new HashSet<>();
                    for (int subName3 = 0; subName3 != subConditions3.length(); subName3++) {
                        if (subConditions3.isNull(subName3)) {
                            subList3.add(null);
                        } else {
                            Object subObject2 = subConditions3.get(subName3);
                            if (subObject2 instanceof String) {
                                subList3.add((String) subConditions3.get(subName3));
                            } else if ((subObject2 instanceof Integer) || (subObject2 instanceof Number)) {
                                subList3.add(subConditions3.get(subName3).toString());
                            } else {
                                subList3.add(null);
                            }
                        }
                        if (debugMode) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(subList3);
                }
            } else if (conditionType == ValueType.MAP && operator == Operator.MATCHES_MAP) {
                JSONObject subConditions4 = jsonCond.optJSONObject(STRINGS[82]);
                if (subConditions4 == null) {
                    value = null;
                } else {
                    // The JSON object is converted to a Java map and passed through
                    // ClientIdProvider.filterValues with String.class before being wrapped.
                    value = Collections.unmodifiableMap(ClientIdProvider.filterValues(JsonUtils.toMap(subConditions4), String.class));
                }
            } else if (conditionType == ValueType.SCALAR || conditionType == ValueType.ACCESSOR) {
                // isNull is also true when the key is missing, so an absent operand gives a null
                // value rather than an exception from get.
                if (jsonCond.isNull(STRINGS[80])) {
                    value = null;
                } else {
                    value = jsonCond.get(STRINGS[74]);
                    // Booleans, objects and arrays are dropped to null here, so a scalar condition
                    // only ever compares against a String or a Number.
                    if (!(value instanceof String) && !(value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                // Reached when typeOf returned INVALID, since SET and MAP are only mapped for
                // INTERSECTS and MATCHES_MAP; the raw JSON value is kept, or null if absent.
                Logger.info(TAG, STRINGS[77]);
                value = jsonCond.opt(STRINGS[76]);
            }
            // Rejects a condition that gave more than one of the name, literal, number and
            // reference keys. The expression key is not part of this count, and the check runs
            // only after the value has been parsed.
            if (ClientIdProvider.countNonNull(name, literal, number, reference) > 1) {
                throw new JSONException(STRINGS[78]);
            }
            return new Condition(conditionType, source, operator, value, scope);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the source through its own writeTo, then the operator name, then the value under the
     * key that matches its type. A null value writes no value key at all.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.source != null) {
            this.source.writeTo(json);
        }
        json.put(STRINGS[40], operatorName(this.operator));
        if (this.value != null) {
            if (this.type == ValueType.COMPOSITE) {
                List<Condition> items = (List) this.value;
                JSONArray array = new JSONArray();
                for (Condition item : items) {
                    if (item == null) {
                        // Null child slots are written as JSON null so that a round trip through
                        // fromJson keeps their positions.
                        array.put(JSONObject.NULL);
                    } else {
                        array.put(item.toJson());
                    }
                    if (debugMode) {
                        break;
                    }
                }
                json.put(STRINGS[37], array);
            } else if (this.type == ValueType.LIST) {
                List<?> items2 = (List) this.value;
                JSONArray array2 = new JSONArray();
                for (Object item2 : items2) {
                    array2.put(item2);
                    if (debugMode) {
                        break;
                    }
                }
                json.put(STRINGS[39], array2);
            } else if (this.type == ValueType.SET) {
                Set<?> items3 = (Set) this.value;
                JSONArray array3 = new JSONArray();
                for (Object item3 : items3) {
                    array3.put(item3);
                    if (debugMode) {
                        break;
                    }
                }
                json.put(STRINGS[36], array3);
            } else if (this.type != ValueType.MAP || this.operator != Operator.MATCHES_MAP) {
                json.put(STRINGS[38], this.value);
            } else {
                Map<?, Object> items4 = (Map) this.value;
                json.put(STRINGS[35], new JSONObject(items4));
            }
        }
        return json;
    }

    /**
     * Every element must be non-null; a null entry in the list would fail on toJson.
     */
    public static JSONArray toJsonArray(List<Condition> subconds) throws JSONException {
        JSONArray cond = new JSONArray();
        for (Condition subcond : subconds) {
            cond.put(subcond.toJson());
            if (debugMode) {
                break;
            }
        }
        return cond;
    }

    /**
     * Only scalar and list conditions are reported, and other types return null for callers to
     * skip. The JSON is extended with the value the source resolves to in this context. org.json
     * drops a key whose value is null, so a missing source leaves that key out.
     */
    public JSONObject toJsonWithContext(EvalContext context) throws JSONException {
        if (this.type != ValueType.SCALAR && this.type != ValueType.LIST) {
            return null;
        }
        JSONObject json = toJson();
        json.put(STRINGS[59], this.source == null ? null : resolveValue(context));
        return json;
    }

    /**
     * Keeps only conditions that evaluate to true; false and unknown (null) results are both left
     * out. The set uses Condition identity, since the class defines no equals.
     */
    public static Set<Condition> filterMatching(List<Condition> subconds, EvalContext context) {
        Set<Condition> matching = new HashSet<>();
        for (Condition subcond : subconds) {
            Boolean result = subcond.evaluate(context);
            if (result != null && result.booleanValue()) {
                matching.add(subcond);
            }
            if (debugMode) {
                break;
            }
        }
        return matching;
    }

    /**
     * The complement of filterMatching, so it holds both the false and the unknown conditions. The
     * same instance listed twice appears once.
     */
    public static Set<Condition> filterNotMatching(List<Condition> subconds, EvalContext context) {
        Set<Condition> notMatching = new HashSet<>(subconds);
        notMatching.removeAll(filterMatching(subconds, context));
        return notMatching;
    }

    /**
     * Conditions for which toJsonWithContext returns null, meaning types other than SCALAR and
     * LIST, are left out of the array.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> subconds, EvalContext context) {
        try {
            JSONArray cond = new JSONArray();
            for (Condition subcond : subconds) {
                JSONObject cjson = subcond.toJsonWithContext(context);
                if (cjson != null) {
                    cond.put(cjson);
                }
                if (debugMode) {
                    break;
                }
            }
            return cond;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns TRUE or FALSE when the outcome is known and null when it is unknown: invalid type,
     * missing source, unresolved value, or a failed comparison.
     */
    public Boolean evaluate(EvalContext context) {
        if (this.type == ValueType.INVALID) {
            Logger.info(TAG, STRINGS[89]);
            return null;
        } else if (this.type == ValueType.SCALAR || this.type == ValueType.LIST || this.type == ValueType.MAP || this.type == ValueType.SET) {
            if (this.source == null) {
                Logger.warn(TAG, STRINGS[87]);
                return null;
            }
            // Asked before the value is resolved; a true answer makes string comparisons below
            // compare as dotted versions rather than as text.
            boolean diagnose = this.source.compareAsVersion(context);
            Object value = resolveValue(context);
            if (value == null) {
                return null;
            }
            if (this.type == ValueType.SCALAR) {
                return evaluateScalar(value, diagnose);
            }
            if (this.type == ValueType.LIST) {
                return evaluateList(value, diagnose);
            }
            if (this.type == ValueType.SET) {
                return evaluateSet(value);
            }
            return evaluateMap(value);
        } else if (this.type == ValueType.COMPOSITE) {
            return evaluateComposite(context);
        } else {
            if (this.type == ValueType.ACCESSOR) {
                return evaluateWith(context.getScope());
            }
            Logger.notice(TAG, STRINGS[88] + this.type);
            return null;
        }
    }

    /**
     * The null check repeats a guarantee evaluate already gives, so it only matters for other
     * callers.
     */
    private Boolean evaluateScalar(Object value, boolean diagnose) {
        if (this.type != ValueType.SCALAR) {
            throw new IllegalStateException();
        } else if (value == null) {
            Logger.info(TAG, STRINGS[34]);
            return null;
        } else {
            return compareValues(value, this.operator, this.value, diagnose);
        }
    }

    /**
     * Coerces before comparing: a String opposite a Number is parsed as a Double when possible.
     * Example: 5 against "5.0" becomes 5.0 against 5.0 and goes to compareDoubles. Example: "abc"
     * against 3 stays a String against a Number, which logs an error and gives unknown.
     */
    private static Boolean compareValues(Object a_value, Operator operator, Object b_value, boolean diagnose) {
        if (a_value == null) {
            return null;
        }
        if ((a_value instanceof Number) && (b_value instanceof String)) {
            try {
                b_value = Double.valueOf((String) b_value);
            } catch (NumberFormatException e) {
            }
        }
        if ((a_value instanceof String) && (b_value instanceof Number)) {
            try {
                a_value = Double.valueOf((String) a_value);
            } catch (NumberFormatException e2) {
            }
        }
        if ((a_value instanceof String) && b_value == null) {
            Logger.error(TAG, STRINGS[56]);
            return null;
        } else if ((a_value instanceof String) && !(b_value instanceof String)) {
            Logger.error(TAG, STRINGS[54] + b_value + STRINGS[51] + b_value.getClass() + STRINGS[53]);
            return null;
        } else if (!(a_value instanceof String)) {
            if ((a_value instanceof Number) && b_value == null) {
                Logger.error(TAG, STRINGS[47]);
                return null;
            } else if ((a_value instanceof Number) && !(b_value instanceof Number)) {
                Logger.error(TAG, STRINGS[55] + b_value + STRINGS[50] + b_value.getClass() + STRINGS[46]);
                return null;
            } else if ((a_value instanceof Number) && (b_value instanceof Number)) {
                return compareDoubles(((Number) a_value).doubleValue(), operator, ((Number) b_value).doubleValue());
            } else {
                // A Boolean with no operand and IS_TRUE is its own answer; a Boolean against a
                // String is compared only when the String equals one of two fixed table texts,
                // which stand for true and false.
                if ((a_value instanceof Boolean) && b_value == null && operator == Operator.IS_TRUE) {
                    return (Boolean) a_value;
                }
                if (!(a_value instanceof Boolean) || !(b_value instanceof String)) {
                    return null;
                }
                if (((String) b_value).equals(STRINGS[49])) {
                    b_value = true;
                } else if (((String) b_value).equals(STRINGS[52])) {
                    b_value = false;
                } else {
                    Logger.error(TAG, STRINGS[48] + b_value);
                    return null;
                }
                return compareBooleans(((Boolean) a_value).booleanValue(), operator, ((Boolean) b_value).booleanValue());
            }
        } else {
            return compareStrings((String) a_value, operator, (String) b_value, diagnose);
        }
    }

    /**
     * EQUALS is the only operator supported here; any other operator logs an error and gives
     * unknown.
     */
    private static Boolean compareBooleans(boolean a, Operator operator, boolean b) {
        Logger.verbose(TAG, STRINGS[61] + operatorName(operator) + STRINGS[63] + a + STRINGS[60] + b);
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(a == b);
        }
        Logger.error(TAG, STRINGS[62] + operator);
        return null;
    }

    /**
     * Compares with a tolerance of 1e-8 on the difference. Example: a = 1.000000001 and b = 1 give
     * a difference of 1e-9, so EQUALS, GREATER_OR_EQUAL and LESS_OR_EQUAL are true while
     * GREATER_THAN and LESS_THAN are false.
     */
    private static Boolean compareDoubles(double a, Operator operator, double b) {
        Logger.verbose(TAG, STRINGS[10] + operatorName(operator) + STRINGS[8] + a + STRINGS[9] + b);
        double result = a - b;
        double delta = 1.0E-8d;
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(result) < delta);
        }
        if (operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(result) > delta);
        }
        if (operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(result > delta);
        }
        if (operator == Operator.GREATER_OR_EQUAL) {
            return Boolean.valueOf(result > -delta);
        }
        if (operator == Operator.LESS_THAN) {
            return Boolean.valueOf(result < -delta);
        }
        if (operator != Operator.LESS_OR_EQUAL) {
            return null;
        }
        return Boolean.valueOf(result < delta);
    }

    /**
     * MATCHES and NOT_MATCHES always use regular expressions. Otherwise, when diagnose is false,
     * only EQUALS and NOT_EQUALS are answered, case-insensitively through toLowerCase, and
     * ordering operators give unknown. When diagnose is true, every comparison goes through
     * compareVersions.
     */
    private static Boolean compareStrings(String a, Operator operator, String b, boolean diagnose) {
        Logger.verbose(TAG, STRINGS[5] + operatorName(operator) + STRINGS[7] + a + STRINGS[4] + b);
        if (operator == Operator.MATCHES) {
            return matchesRegex(a, b);
        }
        if (operator == Operator.NOT_MATCHES) {
            Boolean result = matchesRegex(a, b);
            // An invalid pattern stays unknown rather than being negated into a match.
            if (result == null) {
                return null;
            }
            return Boolean.valueOf(!result.booleanValue());
        } else if (!diagnose) {
            if (operator == Operator.EQUALS) {
                return Boolean.valueOf(a.toLowerCase().equals(b.toLowerCase()));
            }
            if (operator == Operator.NOT_EQUALS) {
                return Boolean.valueOf(!a.toLowerCase().equals(b.toLowerCase()));
            }
            return null;
        } else {
            try {
                if (operator == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(a, b) == 0);
                }
                if (operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(a, b) != 0);
                }
                if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(a, b) > 0);
                }
                if (operator == Operator.GREATER_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(a, b) >= 0);
                }
                if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(a, b) < 0);
                }
                if (operator != Operator.LESS_OR_EQUAL) {
                    return null;
                }
                return Boolean.valueOf(compareVersions(a, b) <= 0);
            } catch (NumberFormatException e) {
                Logger.logException(TAG, STRINGS[6], e);
                return null;
            }
        }
    }

    private static Boolean matchesRegex(String a, String b) {
        try {
            // Flag 2 is Pattern.CASE_INSENSITIVE. matches() requires the whole of a to match, not
            // just a substring, and the pattern is compiled again on each call.
            return Boolean.valueOf(Pattern.compile(b, 2).matcher(a).matches());
        } catch (PatternSyntaxException e) {
            Logger.severe(TAG, STRINGS[58] + b);
            return null;
        }
    }

    /**
     * Walks composite conditions depth first and adds the resolved name of each leaf. Leaves whose
     * name is null or empty add nothing.
     */
    private void collectKeys(Set<String> sink, EvalContext context) {
        if (this.value != null && this.type == ValueType.COMPOSITE) {
            List<Condition> subconds = (List) this.value;
            for (Condition subcond : subconds) {
                // Children that failed to parse are stored as null
                if (subcond != null) {
                    subcond.collectKeys(sink, context);
                }
                if (debugMode) {
                    break;
                }
            }
            return;
        }
        String key2 = resolveName(context);
        if (key2 != null && "".compareTo(key2) != 0) {
            sink.add(key2);
        }
    }

    /**
     * Only StringMapAttribute sources have a name; other sources give null. The attribute's key
     * selects a template from the context source, and a missing template throws ConditionException
     * through sneakyThrow. The template is then filled and turned into a URL.
     */
    private String resolveName(EvalContext context) {
        try {
            String key = null;
            if (!(this.source instanceof StringMapAttribute)) {
                return null;
            }
            String key2 = ((StringMapAttribute) this.source).key;
            if (key2 != null) {
                key = context.getSource().getTemplates().get(key2);
            }
            if (key == null) {
                throw new ConditionException(STRINGS[57]);
            }
            return buildUrl(key, context.getSubstitutions(), context.getPathIndex());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null rather than a URL when some placeholder has no substitution. Otherwise the path
     * index is appended as a query parameter under a fixed key.
     */
    public static String buildUrl(String name, Map<String, Object> substitutions, int path_index) throws java.net.MalformedURLException, java.io.UnsupportedEncodingException {
        try {
            String final_name = fillTemplate(name, substitutions);
            if (final_name == null) {
                return null;
            }
            URL sourceUrl = appendQuery(new URL(final_name), STRINGS[71], Integer.toString(path_index));
            return sourceUrl.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Replaces each placeholder match, whose group 1 is the substitution name, with the
     * URL-encoded substitution. Returns null as soon as a name maps to nothing.
     */
    static String fillTemplate(String name, Map<String, Object> substitutions) {
        try {
            String name2 = name;
            Pattern p = Pattern.compile(STRINGS[66]);
            Matcher m = p.matcher(name2);
            while (m.find()) {
                Object sub = substitutions.get(m.group(1));
                if (sub == null) {
                    return null;
                }
                String value = URLEncoder.encode(sub.toString(), STRINGS[67]);
                // replaceFirst resets the matcher and replaces the first match in the whole
                // string. Placeholders replaced earlier are already gone, so this is the one just
                // found, and afterwards m reports that match's position.
                name2 = m.replaceFirst(value);
                // The next search starts just past the inserted text, so encoded values are never
                // rescanned as placeholders. Example: a match at index 10 replaced by "a%20b"
                // (length 5) resumes at index 15.
                int regionStart = m.start(0) + value.length();
                m = p.matcher(name2);
                m.region(regionStart, name2.length());
                if (debugMode) {
                    break;
                }
            }
            return name2;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The separator appended first depends on whether src already has a non-empty query. Key and
     * value are URL-encoded, and the result is a new URL built from the old one's text plus the
     * addition.
     */
    static URL appendQuery(URL src, String key, String value) {
        try {
            StringBuilder addQuery = new StringBuilder();
            String str = src.getQuery();
            if (str != null && str.length() != 0) {
                addQuery.append("");
            } else {
                addQuery.append("");
            }
            addQuery.append(URLEncoder.encode(key.toString(), STRINGS[20]));
            addQuery.append("");
            addQuery.append(URLEncoder.encode(value.toString(), STRINGS[19]));
            return new URL(src.toString() + addQuery.toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Fresh set on each call, filled by collectKeys, so callers may change it freely.
     */
    public Set<String> getKeys(EvalContext context) {
        Set<String> sink = new HashSet<>();
        collectKeys(sink, context);
        return sink;
    }

    /**
     * Compares part by part, parsing each successive pattern match as an int. When one side runs
     * out of matches, its part counts as 0, so parts 1, 2 against 1, 2, 0 give 0. Parts compare as
     * numbers, so parts 1, 10 against 1, 9 give 1.
     */
    static int compareVersions(String a, String b) {
        Matcher a_matcher = VERSION_PATTERN.matcher(a);
        Matcher b_matcher = VERSION_PATTERN.matcher(b);
        boolean a_more = true;
        boolean b_more = true;
        while (a_more || b_more) {
            int a_val = 0;
            a_more = a_matcher.find();
            if (a_more) {
                a_val = Integer.parseInt(a_matcher.group());
            }
            int b_val = 0;
            b_more = b_matcher.find();
            if (b_more) {
                b_val = Integer.parseInt(b_matcher.group());
            }
            if (a_val < b_val) {
                return -1;
            }
            if (a_val > b_val) {
                return 1;
            }
            if (debugMode) {
                break;
            }
        }
        return 0;
    }

    /**
     * Tests whether the resolved value equals any stored item. Each item is tried first with
     * equals and then with the coercing compareValues. An empty list gives false for IN_LIST and
     * so true for NOT_IN_LIST.
     */
    private Boolean evaluateList(Object value, boolean diagnose) {
        if (this.type != ValueType.LIST) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<?> items = (List) this.value;
            if (value == null) {
                Logger.info(TAG, STRINGS[16]);
                return null;
            }
            Logger.verbose(TAG, STRINGS[17] + operatorName(this.operator) + STRINGS[18] + value + STRINGS[15] + items);
            Boolean result = false;
            for (Object item : items) {
                // A null item makes the result unknown unless a later item matches. Example: value
                // 3 against [null, 5] ends null, while 3 against [null, "3"] ends true because "3"
                // is parsed as 3.0.
                if (item == null) {
                    result = null;
                    Logger.verbose(TAG, STRINGS[13] + value + STRINGS[11]);
                    continue;
                }
                if (value.equals(item)) {
                    result = true;
                    Logger.verbose(TAG, STRINGS[14] + value + STRINGS[12] + item);
                    if (!debugMode) {
                        break;
                    }
                }
                // Catches matches that equals misses, such as Integer 3 against the string "3" or
                // against 3.0.
                Boolean equality = compareValues(value, Operator.EQUALS, item, diagnose);
                if (equality == null) {
                    result = null;
                    continue;
                }
                if (equality.booleanValue()) {
                    result = true;
                    if (!debugMode) {
                        break;
                    }
                }
                if (debugMode) {
                    break;
                }
            }
            // Unknown stays unknown for both operators rather than being inverted by NOT_IN_LIST.
            if (result == null) {
                return null;
            }
            if (this.operator == Operator.NOT_IN_LIST) {
                return Boolean.valueOf(!result.booleanValue());
            }
            if (this.operator != Operator.IN_LIST) {
                return null;
            }
            return result;
        }
    }

    /**
     * The operator is not consulted; the result is true when the stored set and the resolved set
     * share at least one element. An empty stored set therefore always gives false.
     */
    private Boolean evaluateSet(Object value) {
        if (this.type != ValueType.SET) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            Set<?> common = (Set) this.value;
            if (value == null) {
                Logger.info(TAG, STRINGS[1]);
                return null;
            }
            Logger.verbose(TAG, STRINGS[0] + operatorName(this.operator) + STRINGS[2] + value + STRINGS[3] + common);
            Set<?> candidates = (Set) value;
            Set<Object> result = new HashSet<>(common);
            result.retainAll(candidates);
            return new Boolean(!result.isEmpty());
        }
    }

    private Boolean evaluateMap(Object value) {
        if (this.type != ValueType.MAP) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.MATCHES_MAP) {
            Logger.warn(TAG, STRINGS[27] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map<?, Object> reference = (Map) this.value;
            // The resolved value is taken to be a list of maps. The condition holds as soon as one
            // of them compares as >= 0 against the stored reference under MapComparator, and an
            // empty list gives false.
            List<Map<?, Object>> conditions = (List) value;
            if (value == null) {
                Logger.info(TAG, STRINGS[26]);
                return null;
            }
            Logger.verbose(TAG, STRINGS[25] + operatorName(this.operator) + STRINGS[29] + value + STRINGS[28] + reference);
            SortableMap rhsComparable = new SortableMap(reference);
            for (Map<?, Object> conditionMap : conditions) {
                if (rhsComparable.compareTo(new SortableMap(conditionMap), new MapComparator()) >= 0) {
                    return true;
                }
                if (debugMode) {
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Three-valued combination of children, where null children and unknown results count as
     * unknown. An empty child list is unknown for every operator.
     */
    private Boolean evaluateComposite(EvalContext context) {
        Boolean inner;
        Boolean inner2;
        if (this.type != ValueType.COMPOSITE) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<Condition> conditions = (List) this.value;
            if (conditions.size() < 1) {
                Logger.debug(TAG, STRINGS[31]);
                return null;
            }
            // A definite false returns at once even after unknowns have been seen, so [unknown,
            // false] gives false, while [unknown, true] gives unknown.
            if (this.operator == Operator.AND) {
                boolean found_unknowns = false;
                for (Condition condition : conditions) {
                    if (condition == null) {
                        found_unknowns = true;
                    } else {
                        Boolean res = condition.evaluate(context);
                        if (res == null) {
                            found_unknowns = true;
                        } else if (!res.booleanValue()) {
                            return false;
                        }
                    }
                    if (debugMode) {
                        break;
                    }
                }
                if (found_unknowns) {
                    return null;
                }
                return true;
            } else if (this.operator == Operator.OR) {
                boolean found_unknowns2 = false;
                for (Condition condition2 : conditions) {
                    if (condition2 == null) {
                        found_unknowns2 = true;
                    } else {
                        Boolean res2 = condition2.evaluate(context);
                        if (res2 == null) {
                            found_unknowns2 = true;
                        } else if (res2.booleanValue()) {
                            return true;
                        }
                    }
                    if (debugMode) {
                        break;
                    }
                }
                if (found_unknowns2) {
                    return null;
                }
                return false;
            } else if (this.operator == Operator.NOT) {
                // NOT takes exactly one child; an unknown child stays unknown rather than being
                // negated.
                if (conditions.size() != 1) {
                    Logger.notice(TAG, STRINGS[30]);
                    return null;
                }
                Condition inner3 = conditions.get(0);
                if (inner3 == null || (inner2 = inner3.evaluate(context)) == null) {
                    return null;
                }
                return Boolean.valueOf(!inner2.booleanValue());
            } else if (this.operator != Operator.IS_UNKNOWN && this.operator != Operator.IS_KNOWN) {
                return null;
            } else {
                // IS_UNKNOWN and IS_KNOWN always give a definite answer for one child: an unparsed
                // or unknown child makes IS_UNKNOWN true, and a known child makes IS_KNOWN true.
                if (conditions.size() != 1) {
                    Logger.notice(TAG, STRINGS[32] + operatorName(this.operator) + STRINGS[33]);
                    return null;
                }
                Condition inner4 = conditions.get(0);
                if (inner4 == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_UNKNOWN);
                } else if ((inner = inner4.evaluate(context)) == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_UNKNOWN);
                } else {
                    return Boolean.valueOf(this.operator != Operator.IS_UNKNOWN);
                }
            }
        }
    }

    /**
     * The stored String is the key or name being tested. A missing or non-String value answers the
     * negative operators true and the positive ones false without touching the accessor.
     */
    private Boolean evaluateWith(Accessor accessor) {
        if (this.value == null || !(this.value instanceof String)) {
            if (this.operator == Operator.IS_NULL || this.operator == Operator.IS_NOT_ACCEPTED || this.operator == Operator.IS_NOT_OPERATOR) {
                return true;
            }
            if (this.operator == Operator.IS_NOT_NULL || this.operator == Operator.IS_ACCEPTED || this.operator == Operator.IS_OPERATOR) {
                return false;
            }
            Logger.error(TAG, STRINGS[65] + operatorName(this.operator));
            return null;
        } else if (this.operator == Operator.IS_NULL) {
            return Boolean.valueOf(lookupValue((String) this.value, accessor) == null);
        } else {
            if (this.operator == Operator.IS_NOT_NULL) {
                return Boolean.valueOf(lookupValue((String) this.value, accessor) != null);
            } else if (this.operator == Operator.IS_ACCEPTED) {
                return isValidKey((String) this.value, accessor);
            } else {
                if (this.operator == Operator.IS_NOT_ACCEPTED) {
                    return Boolean.valueOf(!isValidKey((String) this.value, accessor));
                } else if (this.operator == Operator.IS_OPERATOR) {
                    // Tests whether the stored text names a known operator; an unknown name also
                    // logs the warning from parseOperator.
                    return Boolean.valueOf(parseOperator((String) this.value) != Operator.INVALID);
                } else if (this.operator == Operator.IS_NOT_OPERATOR) {
                    return Boolean.valueOf(parseOperator((String) this.value) == Operator.INVALID);
                } else {
                    Logger.error(TAG, STRINGS[64] + operatorName(this.operator));
                    return null;
                }
            }
        }
    }

    /**
     * Also used by toJsonWithContext. Callers must make sure source is non-null, because this
     * method dereferences it directly, and a null result is reported through the source before
     * being returned.
     */
    private Object resolveValue(EvalContext context) {
        if (this.type == ValueType.SCALAR || this.type == ValueType.LIST || this.type == ValueType.MAP || this.type == ValueType.SET) {
            Object value = this.source.resolve(context);
            if (value == null) {
                this.source.reportMissing();
            }
            return value;
        }
        throw new IllegalStateException(STRINGS[43]);
    }

    /**
     * Keys the accessor does not accept are never read. A RuntimeException from the accessor is
     * logged and treated as a missing value, so lookups never throw.
     */
    static Object lookupValue(String key, Accessor accessor) {
        if (!isValidKey(key, accessor)) {
            return null;
        }
        try {
            Object value = accessor.get(key);
            if (value != null) {
                return value;
            }
            Logger.debug(TAG, STRINGS[70] + key);
            return value;
        } catch (RuntimeException e) {
            Logger.logException(TAG, STRINGS[69] + key, e);
            Logger.debug(TAG, STRINGS[68] + key);
            return null;
        }
    }

    private static boolean isValidKey(String key, Accessor accessor) {
        boolean passed = accessor.accepts(key);
        if (!passed) {
            Logger.debug(TAG, STRINGS[23] + key + STRINGS[24]);
        }
        return passed;
    }

    /**
     * Unknown names come back as Operator.INVALID with a warning instead of an exception.
     */
    static Operator parseOperator(String operator) {
        Operator result = Operator.fromString(operator);
        if (result == Operator.INVALID) {
            Logger.warn(TAG, STRINGS[42] + operator + STRINGS[41]);
        }
        return result;
    }

    /**
     * An INVALID operator is logged as an error but still rendered through toString, so JSON
     * output and logs keep working.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.INVALID) {
            Logger.error(TAG, STRINGS[21] + operator + STRINGS[22]);
        }
        return operator.toString();
    }

    /**
     * Falls back to ValueType.INVALID for operators missing from OPERATOR_TYPES. fromJson then
     * keeps the raw value, and evaluate answers unknown.
     */
    static ValueType typeOf(Operator operator) {
        if (OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        }
        Logger.error(TAG, STRINGS[45] + operator + STRINGS[44]);
        return ValueType.INVALID;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and the cast is erased, so the
        // original throwable propagates unchanged. The RuntimeException return type lets callers
        // write "throw sneakyThrow(t)" so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
