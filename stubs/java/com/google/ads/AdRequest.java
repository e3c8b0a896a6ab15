// Stand-in for the ad network SDK's request (no ad service can be reached here).
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
