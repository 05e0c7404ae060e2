/*
 * One constant per value tag Plist accepts; true and false share Boolean.
 */
package com.fenneren.basics.PlistParser;

/*
 * Kinds of value in a property list
 */
public enum PlistNodeType {
	String, Integer, Real, Boolean, Date, Data, Array, Dict
}
