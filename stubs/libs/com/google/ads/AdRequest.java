// Stand-in for the legacy AdMob SDK's AdRequest: only the emulator's test-device id.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
}
