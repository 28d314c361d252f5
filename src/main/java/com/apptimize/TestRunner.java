/*
 * Runs test code blocks and resolves test variables against a DataStore, and reads SDK settings
 * out of a Properties object. runTest looks up the stored value for a test key, and
 * invokeTestMethod reflectively calls the public no-argument method that value names on an
 * ApptimizeTest. It falls back to baseline when that method cannot be found, declares checked
 * exceptions or cannot be accessed. getVariable checks a stored value's type and optional expected
 * string before activating its key, and attribute setters write to the DataStore and then notify
 * the ChangeListener. Static helpers validate property keys and map aliases through three fixed
 * tables, all built from the string table in the static initializer before any static method can
 * run.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class TestRunner {
	private static final String logTag = TestRunner.class.getSimpleName();

	public static String defaultKeyPrefix;
	/**
	 * Alias-to-value table read by getServerEnvironment through lookupMappedValue; it is
	 * unmodifiable once the static initializer finishes.
	 */
	final static Map<String,String> primaryValues;
	/**
	 * Alias table read by getAppKey through lookupMappedValue.
	 */
	final static Map<String,String> secondaryValues;
	/**
	 * Alias table read by getServerRegion through lookupMappedValue.
	 */
	final static Map<String,String> tertiaryValues;
	/**
	 * validateProperties throws for any key outside this set.
	 */
	final static Set<String> allowedPropertyKeys;
	/**
	 * Entries are read by fixed index throughout the class, so moving an entry changes which log
	 * text or property key a method uses.
	 */
	private static final String[] strings;

	static {
		// Indexes 0 to 73 are all read somewhere, up to strings[73] in validateProperties, so a
		// smaller array would throw ArrayIndexOutOfBoundsException during class loading.
		strings = new String[74];
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[28] = decode(toChars(""));
		strings[29] = decode(toChars(""));
		strings[30] = decode(toChars(""));
		strings[31] = decode(toChars(""));
		strings[32] = decode(toChars(""));
		strings[33] = decode(toChars(""));
		strings[34] = decode(toChars(""));
		strings[35] = decode(toChars(""));
		strings[36] = decode(toChars(""));
		strings[37] = decode(toChars(""));
		strings[38] = decode(toChars(""));
		strings[39] = decode(toChars(""));
		strings[40] = decode(toChars(""));
		strings[41] = decode(toChars(""));
		strings[42] = decode(toChars(""));
		strings[43] = decode(toChars(""));
		strings[44] = decode(toChars(""));
		strings[45] = decode(toChars(""));
		strings[46] = decode(toChars(""));
		strings[47] = decode(toChars(""));
		strings[48] = decode(toChars(""));
		strings[49] = decode(toChars(""));
		strings[50] = decode(toChars(""));
		strings[51] = decode(toChars(""));
		strings[52] = decode(toChars(""));
		strings[53] = decode(toChars(""));
		strings[54] = decode(toChars(""));
		strings[55] = decode(toChars(""));
		strings[56] = decode(toChars(""));
		strings[57] = decode(toChars(""));
		strings[58] = decode(toChars(""));
		strings[59] = decode(toChars(""));
		strings[60] = decode(toChars(""));
		strings[61] = decode(toChars(""));
		strings[62] = decode(toChars(""));
		strings[63] = decode(toChars(""));
		strings[64] = decode(toChars(""));
		strings[65] = decode(toChars(""));
		strings[66] = decode(toChars(""));
		strings[67] = decode(toChars(""));
		strings[68] = decode(toChars(""));
		strings[69] = decode(toChars(""));
		strings[70] = decode(toChars(""));
		strings[71] = decode(toChars(""));
		strings[72] = decode(toChars(""));
		strings[73] = decode(toChars(""));

		defaultKeyPrefix = decode(toChars(""));

		// Property keys accepted by validateProperties
        Set<String> validPropertyKeys = new HashSet<String>();
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        validPropertyKeys.add(decode(toChars("")));
        // The unmodifiable wrapper makes later add calls throw UnsupportedOperationException, and
        // the HashSet keeps only one copy of any repeated key.
        allowedPropertyKeys = Collections.unmodifiableSet(validPropertyKeys);

		Map<String,String> primaryMap = new HashMap<String, String>();
		// A second put with an equal key replaces the first, so each alias table holds at most two
		// entries.
		primaryMap.put(decode(toChars("")), decode(toChars("")));
		primaryMap.put(decode(toChars("")), decode(toChars("")));
		primaryValues = Collections.unmodifiableMap(primaryMap);

		Map<String,String> secondaryMap = new HashMap<String, String>();
		secondaryMap.put(decode(toChars("")), decode(toChars("")));
		secondaryMap.put(decode(toChars("")), decode(toChars("")));
		secondaryValues = Collections.unmodifiableMap(secondaryMap);

		Map<String, String> tertiaryMap = new HashMap<String, String>();
		tertiaryMap.put(decode(toChars("")), decode(toChars("")));
		tertiaryMap.put(decode(toChars("")), decode(toChars("")));
		tertiaryValues = Collections.unmodifiableMap(tertiaryMap);
	}

	/**
	 * Every collaborator is fixed at construction; getVariable, the tracking methods and the
	 * attribute methods dereference dataStore directly and so need it non-null.
	 */
	private final DataStore dataStore;
	private final ChangeListener callbacks;
	private final AppAgent runtimeConfig;
	private final Context context;
	private final String sdkKey;
	private final StoreInitializer primaryStore;
	private final StoreInitializer secondaryStore;
	private final ApptimizeOptions options;
	private final Properties properties;
	private final boolean debug;

	public TestRunner(DataStore dataStore, ChangeListener callbacks, AppAgent runtimeConfig,
					  Context context, String sdkKey, StoreInitializer primaryStore, StoreInitializer secondaryStore,
					  ApptimizeOptions options, Properties properties, boolean debug) {
		int controlFlag = AppAgent.controlFlag;
		this.dataStore = dataStore;
		this.callbacks = callbacks;
		this.runtimeConfig = runtimeConfig;
		this.context = context;
		this.sdkKey = sdkKey;
		this.primaryStore = primaryStore;
		this.secondaryStore = secondaryStore;
		this.options = options;
		this.properties = properties;
		this.debug = debug;
		if (controlFlag != 0) {
			BaseTask.active = !BaseTask.active;
		}
	}

	/**
	 * Returns the RuntimeException thrown by the test method or by the lookup and fallback steps,
	 * or null when the method ran or the test fell back to baseline. With a null testValue, the
	 * method name defaults to strings[35], and no activation or debug log happens.
	 */
	public static RuntimeException invokeTestMethod(ApptimizeTest test, NamedTestValue testValue, String testKey, DataStore dataStore) {
		int controlFlag = AppAgent.controlFlag;
		RuntimeException exceptionOccurred = null;
		String testName = strings[35];

		try {
			if (testValue != null) {
				testName = testValue.getMethodName();
			}

			Method testMethod = null;

			// getMethod finds only public methods with no parameters, including inherited ones.
			try {
                testMethod = test.getClass().getMethod(testName);
			} catch (NoSuchMethodException e) {
				String alternateName = null;
				String displayName = testName;

				// On a miss, exactly one alternate name is tried; the first branch still logs the
				// original name, while the second logs the rewritten one.
				if (testName.contains(strings[30])) {
					alternateName = testName.replace(strings[32], strings[29]);
				} else if (testName.contains(strings[24])) {
					alternateName = testName.replace(strings[37], strings[38]);
					displayName = alternateName;
				}

				if (alternateName != null) {
					try {
						testMethod = test.getClass().getMethod(alternateName);
						testName = alternateName;
					} catch (NoSuchMethodException ignore) { }
				}

				// Neither name resolved, so baseline runs; a RuntimeException from baseline is
				// caught by the outer handler and returned instead of null.
				if (testMethod == null) {
                    Logger.warn(logTag, strings[10] + displayName + strings[31] + testKey + strings[17]);
                    testName = strings[13];
                    test.baseline();
                    return null;
				}
			}

			if (testValue != null) {
				Logger.debug(logTag, strings[12] + testKey + strings[21] + testName + strings[26]);
			}

			// A declared type that is not a RuntimeException subclass, such as IOException, sends
			// the test to baseline without invoking the method.
			for (Class<?> exceptionType : testMethod.getExceptionTypes()) {
				if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
					Logger.warn(logTag, strings[20] + testName + strings[22] + testKey + strings[14]);
					testName = strings[39];
                    test.baseline();
                    return null;
				}
				if (controlFlag != 0) {
					break;
				}
			}

			try {
				// Activation is recorded before the call, so it stands even when the method then
				// throws.
				if (testValue != null && dataStore != null) {
					dataStore.activateTest(TargetedValue.format(strings[36], null, testKey));
				}
				// Anything the test method throws arrives wrapped in InvocationTargetException.
				testMethod.invoke(test);

			} catch (IllegalAccessException e) {
				Logger.error(logTag, strings[18] + testName + strings[33] + testKey + strings[28], e);
				testName = strings[19];
                test.baseline();
                return null;
			} catch (InvocationTargetException e) {
				// Only RuntimeException causes are returned; an Error or checked cause is logged
				// and the method returns null.
				if (e.getCause() instanceof RuntimeException) {
					Logger.error(logTag, strings[34] + testName + strings[16] + testKey + strings[27], e);
					exceptionOccurred = (RuntimeException)e.getCause();
				} else {
					Logger.error(logTag, strings[25] + testName + strings[40] + testKey + strings[15], e);
				}
			}
		} catch (RuntimeException e) {
			Logger.error(logTag, strings[9] + testName + strings[11] + testKey + strings[23], e);
			exceptionOccurred = e;
		}

		return exceptionOccurred;
	}

	/**
	 * A missing entry, or one that is not a NamedTestValue, leaves testValue null, so
	 * invokeTestMethod falls back to its default method name.
	 */
	public RuntimeException runTest(String testKey, ApptimizeTest test) {
		NamedTestValue testValue = null;

		try {
			// Built with strings[52], the same entry codeBlockType returns.
			String trackingKey = TargetedValue.format(strings[52], null, testKey);
			StoredValue knownKey = dataStore.getVariable(trackingKey);
			if (knownKey == null) {
                Logger.verbose(logTag, strings[55] + testKey + strings[51]);
                if (AppAgent.controlFlag != 0) {
                    Logger.debug(logTag, strings[54] + testKey + strings[53]);
                }
			}
			else if (knownKey instanceof NamedTestValue) {
				testValue = (NamedTestValue)knownKey;
			}
			else {
                Logger.debug(logTag, strings[54] + testKey + strings[53]);
			}
		} catch (Exception e) {
            String logMessage = strings[50];
            Logger.logException(logTag, logMessage, e);

			try {
                test.baseline();
            } catch (RuntimeException exception) {
                return exception;
            }

			return null;
		}

		return invokeTestMethod(test, testValue, testKey, dataStore);
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public ChangeListener getCallbacks() {
		return callbacks;
	}

	public ClientManager getSettings() {
		return runtimeConfig.getClientManager();
	}

	public void setCustomerKey(String key) {
		dataStore.trackCount(key);
	}

	public void setNumber(String key, double value) {
		dataStore.setMetric(key, value);
	}

	public void recordNumber(String key, double value) {
		dataStore.trackValue(key, value);
	}

	public void recordEvent(String eventName, ActionKey actionKey, Map<String, Object> properties) {
		// Copying keeps later changes to the caller's map out of the store; a null map throws
		// NullPointerException from the HashMap constructor.
		Map<String,Object> props = new HashMap<>(properties);
		dataStore.trackEventWithProperties(eventName, actionKey, props);
	}

	/**
	 * Returns the variable's default unless a stored value exists with the same type and, when an
	 * expected value is set, is a StoredStringValue equal to it. Each failed check logs a warning
	 * and reports ErrorType.MISMATCH. For example, an expected value of blue against a stored red
	 * returns the default.
	 */
	public <T> T getVariable(ApptimizeVar<T> var) {
		Object defaultValue = VariableAccessor.getDefaultValue(var);
		String trackingKey = VariableAccessor.getKey(var);

		StoredValue variable = dataStore.getVariable(trackingKey);

		if (variable == null) {
			Logger.verbose(logTag, strings[72] + TargetedValue.describe(trackingKey) + strings[68]);
			// The cast is unchecked, so a wrong T shows up as ClassCastException where the caller
			// assigns the result.
			return (T) defaultValue;
		}

		if (!variable.getType().equals(VariableAccessor.getType(var))) {
			Logger.warn(logTag, strings[67] + TargetedValue.describe(trackingKey) + strings[70] + variable.getType() + strings[66]);
			runtimeConfig.getErrorReporter().report(ErrorType.MISMATCH);
			return (T) defaultValue;
		}

		String expectedValue = VariableAccessor.getExpectedValue(var);
		if (expectedValue != null) {
			if (!(variable instanceof StoredStringValue)) {
				Logger.warn(logTag, strings[63] + TargetedValue.describe(trackingKey) + strings[62]);
				runtimeConfig.getErrorReporter().report(ErrorType.MISMATCH);
				return (T) defaultValue;
			}

			StoredStringValue stringVariable = (StoredStringValue) variable;
			String actualValue = stringVariable.getStringValue();
			if (!expectedValue.equals(actualValue)) {
				Logger.warn(logTag, strings[65] + TargetedValue.describe(trackingKey) + strings[69] + actualValue + strings[71]);
				runtimeConfig.getErrorReporter().report(ErrorType.MISMATCH);
				return (T) defaultValue;
			}
		}

		// Reached only after every check passes, so a default returned from a mismatch never
		// activates the key.
		dataStore.activateTest(trackingKey);

		Object overrideValue;
		if (variable.isEnabled()) {
			overrideValue = defaultValue;
			if (AppAgent.controlFlag != 0) {
				overrideValue = variable.getValue();
			}
		}
		else {
			overrideValue = variable.getValue();
		}

		Logger.debug(logTag, strings[64] + TargetedValue.describe(trackingKey) + strings[61] + overrideValue + "");
		return (T) overrideValue;
	}

	/**
	 * Each attribute change goes to dataStore first, and the listener's sendKeys runs afterwards,
	 * so it sees the updated store; a null listener is skipped.
	 */
	public void setGlobalAttributes(Map<String, Object> attributes) {
		dataStore.setUserAttributes(attributes);
		ChangeListener channel = this.getCallbacks();
		if (channel != null) {
			channel.sendKeys();
		}
	}

	public void setAttribute(AttributeScope type, String name, Object value) {
		dataStore.setAttribute(type, name, value);
		ChangeListener channel = this.getCallbacks();
		if (channel != null) {
			channel.sendKeys();
		}
	}

	public void setAttributes(AttributeScope attributeType, Map<String,Object> values) {
		dataStore.setAttributes(attributeType, values);
		ChangeListener channel = this.getCallbacks();
		if (channel != null) {
			channel.sendKeys();
		}
	}

	public void removeAttributes(AttributeScope attributeType) {
		// Clears a whole scope through updateAttributeType, followed by the same notification as
		// the setters.
		dataStore.updateAttributeType(attributeType);
		ChangeListener channel = this.getCallbacks();
		if (channel != null) {
			channel.sendKeys();
		}
	}

	public Map<String,Object> getAttributes(AttributeScope attributeType) {
		return dataStore.getAttributeMap(attributeType);
	}

 	public Map<String, ApptimizeTestInfo> getTestInfos() {
		return dataStore.getTestInfos();
	}

	public Map<Long,Map<String,Object>> getHistory() { return dataStore.getExperimentDetails(); }

	/**
	 * A null id logs strings[48] in its place but is still passed as null to both saveString and
	 * setUserId. Persisting comes before updating dataStore.
	 */
	public void setUserId(String userId) {
		Log.write(strings[47] + (userId == null ? strings[48] : userId));
		StorageLocator.saveString(context, userId);
		dataStore.setUserId(userId);
	}

	/**
	 * Returns the user id held by dataStore.
	 */
	public String getSessionId() {
		return dataStore.getUserId();
	}

	/**
	 * Returns dataStore's environment key.
	 */
	public String getInstallId() {
		return dataStore.getEnvironmentKey();
	}

	public void addExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
		dataStore.setExperimentRunListener(onExperimentRunListener);
	}

    public void addTestRunListener(Apptimize.OnTestRunListener onTestRunListener) {
        dataStore.setTestRunListener(onTestRunListener);
    }

	public void addTestEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
		dataStore.setEnrollmentListener(onTestEnrollmentChangedListener);
	}

	/**
	 * Removal goes through dataStore.removeProcessedListener, so pass the same instance that was
	 * added.
	 */
	public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
		dataStore.addProcessedListener(listener);
	}

	public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
		dataStore.removeProcessedListener(listener);
	}

	/**
	 * Trims every value in place, so " 5000 " becomes "5000", and throws ApptimizeException naming
	 * the first key that is not allowed or whose getProperty result is null. propertyNames throws
	 * ClassCastException if any key is not a String, and it includes keys from the defaults. A
	 * trimmed value is written to the main table even when the key came from defaults.
	 */
	public static void validateProperties(Properties properties) {
		int controlFlag = AppAgent.controlFlag;
		for (Enumeration<?> propertyKeys = properties.propertyNames(); propertyKeys.hasMoreElements(); ) {
			String key = (String) propertyKeys.nextElement();
			String value = properties.getProperty(key);
			if (value != null && allowedPropertyKeys.contains(key)) {
				properties.setProperty(key, value.trim());
			} else {
				throw new ApptimizeException(strings[73] + key);
			}
			if (controlFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Presence is tested with strings[56], but the value is read with strings[57]. containsKey
	 * ignores the Properties defaults, while getProperty consults them.
	 */
	public static String getServerEnvironment(Properties properties) {
		String environmentKey = strings[56];
		if (properties.containsKey(environmentKey)) {
			return properties.getProperty(strings[57]);
		}

		// With no explicit setting, an alias under strings[58] is translated through
		// primaryValues, or null is returned when no alias is set.
		return lookupMappedValue(properties, strings[58], primaryValues);
	}

	/**
	 * Follows the same explicit-then-alias order as getServerEnvironment, using secondaryValues.
	 */
	public static String getAppKey(Properties properties) {
		String applicationKey = strings[1];
		if (properties.containsKey(applicationKey))
		{
            return properties.getProperty(strings[0]);
        }

		return lookupMappedValue(properties, strings[2], secondaryValues);
	}

	/**
	 * Follows the same explicit-then-alias order, using tertiaryValues.
	 */
	public static String getServerRegion(Properties properties) {
		String regionKey = strings[42];
		if (properties.containsKey(regionKey)) {
			return properties.getProperty(strings[43]);
		}

		return lookupMappedValue(properties, strings[41], tertiaryValues);
	}

	/**
	 * Returns null when name is absent and throws ApptimizeException naming the key and alias when
	 * the alias is not in map. A null alias, from a non-String value, also throws, since the
	 * HashMap holds no null key.
	 */
	private static String lookupMappedValue(Properties properties, String name, Map<String,String> map) {
		if (properties.containsKey(name)) {
			String alias = properties.getProperty(name);
			if (!map.containsKey(alias))
				throw new ApptimizeException(strings[59] + name + strings[60] + alias);
			return map.get(alias);
		}
		return null;
	}

	/**
	 * Returns null when getAppKey finds no app key; an unknown alias makes getAppKey throw first.
	 * Long.parseLong does not trim, so " 5000" fails unless validateProperties ran first.
	 */
	public static Long getPollIntervalMs(Properties properties) {
		if (getAppKey(properties) == null) {
			return null;
		}

		// Floor in milliseconds: "1200" comes back as 3000 with an info log, while "45000" is
		// returned unchanged.
		final int NOMINAL_INTERVAL = 3000;
		String pollIntervalKey = strings[44];
		String value = properties.getProperty(pollIntervalKey);
		if (value != null) {
			try {
				Long interval = Long.parseLong(value);
				if (interval == null) {
					return null;
				}

				if (interval < NOMINAL_INTERVAL) {
					interval = Long.valueOf(NOMINAL_INTERVAL);
					Logger.info(logTag, strings[45]);
				}

				return interval;
			} catch (NumberFormatException e) {
				// A value such as "5s" reaches here and becomes ApptimizeException.
				throw new ApptimizeException(strings[46]);
			}
		}

		return null;
	}

	/**
	 * Same rules as getPollIntervalMs, but reads strings[5] and logs strings[3] and strings[4].
	 * For example, "2999" yields 3000.
	 */
	public static Long getSyncIntervalMs(Properties properties) {
		if (getAppKey(properties) == null) {
			return null;
		}

		final int NOMINAL_INTERVAL = 3000;
		String pollIntervalKey = strings[5];
		String value = properties.getProperty(pollIntervalKey);
		if (value != null) {
			try {
				Long interval = Long.parseLong(value);
				if (interval == null) {
					return null;
				}

				if (interval < NOMINAL_INTERVAL) {
					interval = Long.valueOf(NOMINAL_INTERVAL);
					Logger.info(logTag, strings[3]);
				}

				return interval;
			} catch (NumberFormatException e) {
				throw new ApptimizeException(strings[4]);
			}
		}

		return null;
	}

	/**
	 * Boolean.valueOf is true only for "true" in any case, and anything else is false. An absent
	 * key yields null, so callers can tell unset apart from false.
	 */
	public static Boolean getBooleanFlagOrNull(Properties properties) {
		String value = properties.getProperty(strings[49]);
		if (value != null) {
			return Boolean.valueOf(value);
		}
		return null;
	}

	public static String getCustomProperty(Properties properties) {
		final String customProperty = strings[7];
		return properties.getProperty(customProperty);
	}

	/**
	 * An absent key and any value other than "true" in any case both give false.
	 */
	public static boolean isTrackingEnabled(Properties properties) {
		String value = properties.getProperty(strings[6]);
		if (value != null) {
			return Boolean.valueOf(value);
		}

		return false;
	}


	/**
	 * Same parsing as isTrackingEnabled, under strings[8].
	 */
	public static boolean isLoggingEnabled(Properties properties) {
		String value = properties.getProperty(strings[8]);
		if (value != null) {
			return Boolean.valueOf(value);
		}

		return false;
	}

	public void initialize() {
		initializeComponents(primaryStore, secondaryStore, context, runtimeConfig);
	}

	/**
	 * The order is fixed: store initializers run first, then Storage is initialized, stale files
	 * are cleaned, and FileIo receives the result of a second Storage initialize call.
	 */
	public static void initializeComponents(StoreInitializer primaryStore, StoreInitializer secondaryStore, Context context, AppAgent runtimeConfig) {
		runInitializers(primaryStore, secondaryStore);
		Storage.getInstance().initialize(context);
		Bootstrapper.cleanStaleFiles(context, runtimeConfig);
		FileIo.init(Storage.getInstance().initialize(context));
	}

	public static void runInitializers(StoreInitializer primaryStore, StoreInitializer secondaryStore) {
		// allowThreadDiskWrites relaxes StrictMode disk-write checks for this thread and returns
		// the previous policy. The finally block restores it even when an initializer throws,
		// though a throw from the primary initializer means the secondary one never runs.
		StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
		try {
			primaryStore.getInitializer().run();
			secondaryStore.getInitializer().run();
		}
		finally {
			StrictMode.setThreadPolicy(oldThreadPolicy);
		}
	}

	/**
	 * The same entry runTest uses to build its tracking key.
	 */
	static String codeBlockType() { return strings[52]; }
	public Context getContext() { return context; }
	public String getSdkKey() { return sdkKey; }
	public ApptimizeOptions getOptions() { return options; }
	public Properties getProperties() { return properties; }
	public boolean isDebug() { return debug; }

	/**
	 * Runs the method the given variation names without consulting the store; name doubles as the
	 * test key for activation and logging.
	 */
	public RuntimeException runNamedTest(ApptimizeTest test, String name, String variation) {
		NamedTestValue testValue = new NamedTestValue(name, variation, false, null, null);
		return invokeTestMethod(test, testValue, name, dataStore);
	}

	// Prepares a string table entry for decoding: single characters get an extra xor.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// An empty array is returned as is; length two or more returns unchanged, and only a
		// single character is xored with 0x7a.
		if (chars.length == 0) return chars;
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x7a;
		return chars;
	}

	// Decodes a string table entry with a repeating five-value xor key.
	private static String decode(char[] chars) {
		int index = 0;
		if (chars.length == 0) return "";
		do {
			int key;
			// The key cycles by index modulo 5; index 7 gives 7 % 5 = 2, so key 7. A single
			// character passes through 0x7a in toChars and then 123 here, a net xor of 0x01.
			switch (index % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 122;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		// intern makes equal results share one String instance.
		return new String(chars).intern();
	}
}
