// Stand-in for the old Alibaba OSS SDK's AuthenticationType: how requests would be signed.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	FEDERATION_TOKEN
}
