package com.apptimize;

class Counter {
	private int count;

	private Counter() {
		this.count = 0;
	}

	Counter(AccessTag host) {
		this();
	}

	static int _access$100(Counter counter) {
		return counter.count;
	}

	static int _access$102(Counter counter, int count) {
		counter.count = count;
		return count;
	}
}
