package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder class for creating {@link TestConfig} instances.
 */
public class TestConfigBuilder {
    private Long sessionTimeout;
    private Long maxRetries;
    private Long pollInterval;
    private Long batchSize;
    private List<String> allowedTags;
    private List<String> blockedTags;
    private List<String> enabledFeatures;
    private List<String> disabledFeatures;
    private Map<String, String> customProperties;

    /**
     * Creates a new TestConfigBuilder initialized with values from a base configuration.
     *
     * @param baseConfig The base configuration to start from
     */
    public TestConfigBuilder(TestConfig baseConfig) {
        this.sessionTimeout = baseConfig.sessionTimeout;
        this.maxRetries = baseConfig.maxRetries;
        this.pollInterval = baseConfig.pollInterval;
        this.batchSize = baseConfig.batchSize;
        this.allowedTags = baseConfig.allowedTags;
        this.blockedTags = baseConfig.blockedTags;
        this.enabledFeatures = baseConfig.enabledFeatures;
        this.disabledFeatures = baseConfig.disabledFeatures;
        this.customProperties = baseConfig.customProperties;
    }

    /**
     * Creates a new TestConfigBuilder initialized with the default configuration.
     *
     * @return A new TestConfigBuilder with all default values
     */
    public static TestConfigBuilder createDefault() {
        return new TestConfigBuilder(TestConfig.DEFAULTS);
    }

    /**
     * Merges values from a TestConfig into this builder.
     *
     * <p>Only non-null values from the source are applied.
     *
     * @param source The source configuration to merge from
     * @return This builder for method chaining
     */
    public TestConfigBuilder mergeFrom(TestConfig source) {
        if (source == null) {
            return this;
        }

        if (source.sessionTimeout != null) {
            this.sessionTimeout = source.sessionTimeout;
        }
        if (source.maxRetries != null) {
            this.maxRetries = source.maxRetries;
        }
        if (source.pollInterval != null) {
            this.pollInterval = source.pollInterval;
        }
        if (source.batchSize != null) {
            this.batchSize = source.batchSize;
        }
        if (source.allowedTags != null) {
            this.allowedTags = source.allowedTags;
        }
        if (source.blockedTags != null) {
            this.blockedTags = source.blockedTags;
        }
        if (source.enabledFeatures != null) {
            this.enabledFeatures = source.enabledFeatures;
        }
        if (source.disabledFeatures != null) {
            this.disabledFeatures = source.disabledFeatures;
        }
        if (source.customProperties != null) {
            this.customProperties = source.customProperties;
        }

        return this;
    }

    /**
     * Stores the value under the fixed property key in a copy of the property map.
     *
     * @param value The property value
     * @return This builder for method chaining
     */
    public TestConfigBuilder withProperty(String value) {
        if (value != null) {
            Map<String, String> newProps = new HashMap<String, String>(this.customProperties);
            newProps.put(propertyKey, value);
            this.customProperties = newProps;
        }
        return this;
    }

    /**
     * Builds a new TestConfig instance with the specified values.
     *
     * @return A new TestConfig instance with the configured values
     */
    public TestConfig build() {
        return new TestConfig(
            sessionTimeout,
            maxRetries,
            pollInterval,
            batchSize,
            allowedTags,
            blockedTags,
            enabledFeatures,
            disabledFeatures,
            customProperties
        );
    }

    private static final String propertyKey;
    // Strings are stored XOR-masked with a five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 22;
                break;

            case 1:
                key = 118;
                break;

            case 2:
                key = 110;
                break;

            case 3:
                key = 122;
                break;

            default:
                key = 64;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        propertyKey = new String(chars).intern();
    }
}
