// Stand-in for the ad service's SDK: only what FairuzEN calls. No ad is ever fetched.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
