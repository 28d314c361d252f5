/*
 * Evaluates Condition objects against one fixed EvalContext, whose device map holds api 35 and
 * whose user map holds plan "Gold". The tests cover number and text comparison, lists, null checks
 * and composites, with three-valued results in which null means unknown. condition builds each
 * Condition through its non-public constructor by reflection, and device, plan and composite wrap
 * it around a LiteralSource, a ScopedSource or a list of child conditions. The last test reads a
 * ValueSource from an empty document and checks that a KeyedFilter does not match it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Targeting and bucketing as StateManager's walk uses them. Documents name a condition's operand and operator by
 * hidden (empty) keys, so Condition.fromJson gives either an operator-less condition or an error; conditions with
 * an operator are made here with Condition's own constructor, as fromJson makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
    private static final Map<String, Object> DEVICE = new HashMap<>();
    private static final Map<String, Object> USER = new HashMap<>();

    static {
        DEVICE.put("api", 35);
        USER.put("plan", "Gold");
    }

    /**
     * Every condition below is evaluated against this one context: device properties come through
     * the Accessor, user properties from USER.
     */
    private final EvalContext context = new EvalContext(new Accessor(DEVICE, Collections.<String>emptySet()), USER,
            null, null, null, null, null, 0);

    private static Condition condition(Operator operator, Operand source, Object value) throws Exception {
        // The constructor is not public, so it is looked up by its exact parameter types and
        // opened with setAccessible.
        Constructor<Condition> make = Condition.class.getDeclaredConstructor(ValueType.class, Operand.class,
                Operator.class, Object.class, AppAgent.class);
        make.setAccessible(true);
        return make.newInstance(Condition.typeOf(operator), source, operator, value, null);
    }

    private Boolean device(Operator operator, Object value) throws Exception {
        return condition(operator, new LiteralSource("api"), value).evaluate(context);
    }

    private Boolean plan(Operator operator, Object value) throws Exception {
        return condition(operator, new ScopedSource("plan", null), value).evaluate(context);
    }

    private Boolean composite(Operator operator, Boolean... parts) throws Exception {
        Condition[] conditions = new Condition[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // a known part compares the device's api level with itself or another number; an unknown one reads a missing property
            conditions[i] = parts[i] == null ? condition(Operator.EQUALS, new LiteralSource("none"), "1")
                    : condition(Operator.EQUALS, new LiteralSource("api"), parts[i] ? "35" : "34");
        }
        // A composite has no operand; its child conditions travel as the value.
        return condition(operator, null, Arrays.asList(conditions)).evaluate(context);
    }

    @Test
    public void conditionsOfADocument() throws Exception {
        // An empty object yields a condition whose result is unknown.
        assertNull(Condition.fromJson(new JSONObject(), null).evaluate(context));
        Condition sourceless = condition(Operator.EQUALS, null, "1");
        assertNull(sourceless.evaluate(context));
        assertEquals(1, Condition.toJsonArrayFor(Collections.singleton(sourceless), context).length());
        try {
            Condition.fromJson(new JSONObject().put("", "plan"), null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void numbersAndTextCompare() throws Exception {
        // The text "30" compares as a number: 35 > 30.
        assertTrue(device(Operator.GREATER_THAN, "30"));
        assertFalse(device(Operator.LESS_OR_EQUAL, 34.5));
        // Equality on numbers tolerates the tiny difference, so 35.000000001 equals 35.
        assertTrue(device(Operator.EQUALS, 35.000000001));
        // Text that is not a number, compared with a number, gives unknown rather than false.
        assertNull(device(Operator.EQUALS, "high"));
        // Text compares without case: "gold" equals "Gold", "GOLD" is not unequal to it, and the
        // pattern also matches the capital G.
        assertTrue(plan(Operator.EQUALS, "gold"));
        assertTrue(plan(Operator.MATCHES, "g[aeiou]ld"));
        assertFalse(plan(Operator.NOT_EQUALS, "GOLD"));
        assertNull(plan(Operator.GREATER_THAN, "silver"));
        // A user property that is not set gives unknown.
        assertNull(condition(Operator.EQUALS, new ScopedSource("age", null), "1").evaluate(context));
    }

    @Test
    public void listsAndPropertyChecks() throws Exception {
        assertTrue(plan(Operator.IN_LIST, Arrays.asList("silver", "gold")));
        assertFalse(plan(Operator.NOT_IN_LIST, Arrays.asList("silver", "gold")));
        // "gold" is not among the listed values, but the null element makes the answer unknown
        // rather than false.
        assertNull(plan(Operator.IN_LIST, Arrays.asList("silver", null)));
        // Without a source, the value names the property to test; api is set and none is not.
        assertTrue(condition(Operator.IS_NOT_NULL, null, "api").evaluate(context));
        assertTrue(condition(Operator.IS_NULL, null, "none").evaluate(context));
        assertFalse(condition(Operator.IS_ACCEPTED, null, "none").evaluate(context));
    }

    @Test
    public void compositesTreatUnknownsAsTheyMustBe() throws Exception {
        // A false part decides AND even beside an unknown one, while true with unknown stays
        // unknown; OR mirrors this with true.
        assertFalse(composite(Operator.AND, true, null, false));
        assertNull(composite(Operator.AND, true, null));
        assertTrue(composite(Operator.OR, null, true));
        assertNull(composite(Operator.OR, false, null));
        assertFalse(composite(Operator.NOT, true));
        assertNull(composite(Operator.NOT, true, false));
        // IS_UNKNOWN of an unknown part and IS_KNOWN of a false one are both true.
        assertTrue(composite(Operator.IS_UNKNOWN, (Boolean) null));
        assertTrue(composite(Operator.IS_KNOWN, false));
    }

    @Test
    public void aSeedGroupWithoutABucketIsNotEntered() throws Exception {
        ValueSource group = ValueSource.fromJson(new JSONObject(), null);
        // An empty document gives a group with no bucket for this key and user, and the filter
        // then does not match it.
        assertNull(group.computeBucket("app-key", "user"));
        assertFalse(new KeyedFilter("app-key", "user", new NodeVisitor() {
        }).matches(group));
    }
}
