package com.caldetec.android.sportshappy.utils;

/**
 * Mutable int holder, for instance to count from inside anonymous classes; increment does not
 * synchronize.
 */
public class Counter {

	private int count;

	public Counter(int initNum) {
		this.count = initNum;
	}

	public int getCount() {
		return count;
	}

	public void increment() {
		count++;
	}
}
