/*
 * Value object whose every field is set by the package-private constructor and read through public
 * getters; only SDK code can create one. Apps receive instances through OnTestRunListener and
 * OnTestEnrollmentChangedListener.
 */
package com.apptimize;

import java.util.Date;

/** What the SDK knows of one test that the user is in: the test, the enrolled variant and the user's participation. */
public class ApptimizeTestInfo {
    private final String testName;
    /**
     * Stored as a boxed Long, so it may be null, unlike the primitive cycle.
     */
    private final Long enrolledVariantId;
    private final ApptimizeTestType testType;
    private final String enrolledVariantName;
    private final Long testId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean participated;
    private final long cycle;
    private final int currentPhase;
    /**
     * An Integer, so it may be null where currentPhase, an int, cannot be.
     */
    private final Integer participationPhase;
    private final String userId;
    private final String anonymousUserId;

    ApptimizeTestInfo(String testName, Long enrolledVariantId, ApptimizeTestType testType, String enrolledVariantName,
                      Long testId, Date testStartedDate, Date testEnrolledDate, boolean participated, long cycle,
                      int currentPhase, Integer participationPhase, String userId, String anonymousUserId) {
        this.testName = testName;
        this.enrolledVariantId = enrolledVariantId;
        this.testType = testType;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
        this.cycle = cycle;
        this.currentPhase = currentPhase;
        this.participationPhase = participationPhase;
        this.userId = userId;
        this.anonymousUserId = anonymousUserId;
    }

    public String getTestName() { return testName; }
    public Long getTestId() { return testId; }
    public String getEnrolledVariantName() { return enrolledVariantName; }
    public Long getEnrolledVariantId() { return enrolledVariantId; }
    public ApptimizeTestType getApptimizeTestType() { return testType; }
    public Date getTestStartedDate() { return testStartedDate; }
    public Date getTestEnrolledDate() { return testEnrolledDate; }
    /**
     * Reports the participated flag under a different name from the field.
     */
    public boolean userHasParticipated() { return participated; }
    public long getCycle() { return cycle; }
    public int getCurrentPhase() { return currentPhase; }
    public Integer getParticipationPhase() { return participationPhase; }
    public String getUserId() { return userId; }
    public String getAnonymousUserId() { return anonymousUserId; }

    @Override
    public String toString() {
        // Example: test "t" with id 7 and variant "v" with id 3 gives "t(7)/v(3)"; null parts
        // print as "null".
        return testName + "(" + testId + ")/" + enrolledVariantName + "(" + enrolledVariantId + ")";
    }
}
