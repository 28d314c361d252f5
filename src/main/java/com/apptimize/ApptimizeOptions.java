package com.apptimize;

/** Options of {@link Apptimize#setup(android.content.Context, String, ApptimizeOptions)}. */
public class ApptimizeOptions {
    public enum LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    /** System property naming the servers' base URL (e.g. a stand-in on 127.0.0.1). */
    public static final String SERVER_URL_PROPERTY = "apptimize.serverUrl";

    private Long updateMetaDataTimeout;
    private String deviceName;
    private String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
    private String dashboardUrl;
    private LogLevel logLevel = LogLevel.WARNING;
    private RolloutOptions rolloutOptions = new RolloutOptions(false, true);
    private final java.util.Properties properties = new java.util.Properties();

    public Long getUpdateMetaDataTimeout() { return updateMetaDataTimeout; }
    public ApptimizeOptions setUpdateMetaDataTimeout(Long ms) { updateMetaDataTimeout = ms; return this; }
    public String getDeviceName() { return deviceName; }
    public ApptimizeOptions setDeviceName(String name) { deviceName = name; return this; }
    public String getServerUrl() { return serverUrl; }
    public ApptimizeOptions setServerUrl(String url) { serverUrl = url; return this; }
    /** The dashboard link's WebSocket URL; by default the server URL with ws for http. */
    public String getDashboardUrl() { return dashboardUrl != null || serverUrl == null ? dashboardUrl : serverUrl.replaceFirst("^http", "ws"); }
    public ApptimizeOptions setDashboardUrl(String url) { dashboardUrl = url; return this; }
    public RolloutOptions getRolloutOptions() { return rolloutOptions; }
    public ApptimizeOptions setRolloutOptions(RolloutOptions options) { rolloutOptions = options; return this; }
    /** The SDK's settings as properties (validated at setup). */
    public java.util.Properties getProperties() { return properties; }
    public LogLevel getLogLevel() { return logLevel; }
    public ApptimizeOptions setLogLevel(LogLevel level) { logLevel = level; return this; }
}
