// Stand-in for the old Alibaba OSS SDK's OSSBucket: a bucket name (a folder under oss.dir here).
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private final String bucketName;
	private String hostId;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketHostId(String hostId) {
		this.hostId = hostId;
	}
}
