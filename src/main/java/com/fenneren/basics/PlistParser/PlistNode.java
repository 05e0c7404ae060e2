/*
 * Pairs a value's type with its element text; the constructor is package-private, so only Plist
 * creates nodes.
 */
package com.fenneren.basics.PlistParser;

/*
 * One value of a property list: its kind and its text
 */
public class PlistNode {

	private PlistNodeType mType;
	private String mValue;

	PlistNode(PlistNodeType type, String value) {
		mType = type;
		mValue = value;
	}

	public PlistNodeType getType() {
		return mType;
	}

	public String getStringValue() {
		return mValue;
	}
}
