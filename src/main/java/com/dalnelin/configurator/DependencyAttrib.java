/*
 * Holds an attribute and value taken from the first two elements of pair, plus an equal flag.
 */
package com.dalnelin.configurator;

class DependencyAttrib {
		
	String attribute_, value_;
	boolean equal_;

	DependencyAttrib(String[] pair, boolean equal) {
		attribute_ = pair[0];
		value_ = pair[1];
		equal_ = equal;
	}
}
