/*
 * Stand-in for the MobFox ad SDK's ad mode (see MobFoxView).
 */
package com.mobfox.sdk;

public enum Mode {
	LIVE
}
