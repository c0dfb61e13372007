// Stand-in for the old Alibaba OSS SDK's StsTokenGetter: the app's source of STS tokens.
package com.alibaba.sdk.android.oss.model;

public interface StsTokenGetter {
	OSSFederationToken getFederationToken();
}
