/*
 * Filter that accepts every RequestData and ValueGroup, and accepts a ValueSource only when a
 * bucket can be computed for its key and value pair. The computed bucket sits in cachedResult just
 * for the length of matches(ValueSource), while the base-class check runs. The finally block then
 * puts back the earlier value, so each call leaves the field as it found it.
 */
package com.apptimize;

class KeyedFilter extends FilterBase {
    private final String key;
    private final String value;
    /**
     * Starts null and is restored after every matches(ValueSource) call, so it holds a fresh
     * bucket only during that call.
     */
    private Integer cachedResult = null;
    private static final String NULL_BUCKET_MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int position = 0;
        // XOR every character with a rotating five-value key
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        NULL_BUCKET_MESSAGE = new String(chars).intern();
    }

    public KeyedFilter(String key, String value, ExperimentVisitor experimentVisitor) {
        super(experimentVisitor);
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean matches(RequestData requestData) {
        return true;
    }

    @Override
    public boolean matches(ValueSource valueSource) {
        Integer previous = this.cachedResult;
        try {
            this.cachedResult = valueSource.computeBucket(this.key, this.value);
            // A null bucket rejects the source after logging, without running the base-class
            // check.
            if (this.cachedResult == null) {
                Logger.log(StateManager.TAG, KeyedFilter.NULL_BUCKET_MESSAGE);
                return false;
            }
            // Runs while cachedResult holds the new bucket, so getCachedResult called from within
            // this check sees it.
            super.matches(valueSource);
            return true;
        } finally {
            this.cachedResult = previous;
        }
    }

    @Override
    public boolean matches(ValueGroup group) {
        return true;
    }

    /**
     * Static accessor on a given instance; outside a matches(ValueSource) call it returns the
     * value that the finally block restored.
     */
    static Integer getCachedResult(KeyedFilter keyedFilter) {
        return keyedFilter.cachedResult;
    }
}
