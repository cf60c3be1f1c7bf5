/*
 * Exposes an inclusive integer range as wheel items, turning each index into a number with the
 * label appended and parsing such text back to an index.
 */
package com.velrivex.common.pickerview.adapter;

/**
 * Numeric wheel adapter: the numbers minValue..maxValue, each followed by the label (e.g. "月").
 */
public class NumericWheelAdapter implements WheelAdapter<String> {

	private int minValue;
	private int maxValue;
	private String label;

	public NumericWheelAdapter(int minValue, int maxValue, String label) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = label != null ? label : "";
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return (minValue + index) + label;
		}
		return "";
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int indexOf(String o) {
		try {
			// Strips the label and subtracts minValue, e.g. with minValue 1 and label "月", "5月"
			// gives 4; text that does not parse gives -1.
			return Integer.parseInt(o.substring(0, o.length() - label.length())) - minValue;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
