/*
 * Holds one int count, starting at zero, that is read and set only through the two static
 * accessors.
 */
package com.apptimize;

class Counter {
	private int count;

	private Counter() {
		this.count = 0;
	}

	Counter(AccessTag host) {
		this();
	}

	static int getCount(Counter counter) {
		return counter.count;
	}

	static int setCount(Counter counter, int count) {
		counter.count = count;
		return count;
	}
}
