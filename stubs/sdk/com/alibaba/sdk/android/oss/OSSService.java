// Stand-in for the old Alibaba OSS Android SDK's OSSService. Objects live as plain files in a
// folder on this machine, <oss.dir>/<bucket>/<key>, so host, authentication and STS tokens are
// kept but play no part.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
	private Context context;
	private String hostId;
	private AuthenticationType authenticationType;
	private StsTokenGetter stsTokenGetter;

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setAuthenticationType(AuthenticationType type) {
		this.authenticationType = type;
	}

	public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
		this.stsTokenGetter = getter;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String key) {
		return new OSSFile(bucket, key);
	}
}
