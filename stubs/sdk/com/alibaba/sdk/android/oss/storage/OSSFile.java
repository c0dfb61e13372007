// Stand-in for the old Alibaba OSS SDK's OSSFile: the object is the local file
// <root>/<bucket>/<key>, root = System property "oss.dir" (default <java.io.tmpdir>/wbaobei-oss).
// upload copies into it (MD5 of the copy checked when enabled), downloads copy out of it,
// delete removes it. Failures and missing objects throw OSSException.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.util.OSSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * All work happens at once on this machine's file system, and nothing is sent over a network as
 * the OSS service would. The content type given with the upload path is stored but never read,
 * while the real upload sends it along with the object.
 */
public class OSSFile {
	private final OSSBucket bucket;
	private final String key;
	private String uploadFilePath;
	private String contentType;
	private boolean checkMd5;

	public OSSFile(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	private File object() {
		String root = System.getProperty("oss.dir", System.getProperty("java.io.tmpdir") + "/wbaobei-oss");
		return new File(root, bucket.getBucketName() + "/" + key);
	}

	private File existingObject() throws OSSException {
		File f = object();
		if (!f.isFile()) {
			throw new OSSException("NoSuchKey: " + bucket.getBucketName() + "/" + key, null);
		}
		return f;
	}

	public void setUploadFilePath(String filePath, String contentType) {
		this.uploadFilePath = filePath;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public void upload() throws OSSException {
		File source = new File(uploadFilePath);
		File dest = object();
		dest.getParentFile().mkdirs();
		try {
			copy(source, dest, null);
			if (checkMd5 && !Arrays.equals(md5(source), md5(dest))) {
				dest.delete();
				throw new OSSException("MD5 mismatch uploading " + key, null);
			}
		} catch (IOException e) {
			throw new OSSException("upload " + key + " failed", e);
		}
		OSSLog.logD("uploaded " + uploadFilePath + " to " + dest);
	}

	public void downloadTo(String path) throws OSSException {
		try {
			copy(existingObject(), new File(path), null);
		} catch (IOException e) {
			throw new OSSException("download " + key + " failed", e);
		}
		OSSLog.logD("downloaded " + key + " to " + path);
	}

	/** 后台线程下载，断点续传：已下载部分留在 path.tmp，下次从其末尾接着下载；回调在该后台线程上 */
	public void ResumableDownloadToInBackground(final String path, final GetFileCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File part = new File(path + ".tmp");
				try {
					try {
						copy(existingObject(), part, callback);
					} catch (IOException e) {
						throw new OSSException("download " + key + " failed", e);
					}
					if (!part.renameTo(new File(path))) {
						throw new OSSException("cannot write " + path, null);
					}
				} catch (OSSException e) {
					callback.onFailure(key, e);
					return;
				}
				callback.onSuccess(key, path);
			}
		}).start();
	}

	/** 对象不存在时与OSS一样视为删除成功 */
	public void delete() throws OSSException {
		File f = object();
		if (f.exists() && !f.delete()) {
			throw new OSSException("delete " + key + " failed", null);
		}
	}

	/** progress 不为空时续传：从 to 已有的长度接着写，并报告进度 */
	private void copy(File from, File to, GetFileCallback progress) throws IOException {
		long done = progress == null ? 0 : to.length();
		int total = (int) from.length();
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to, done > 0);
		try {
			in.skip(done);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				if (progress != null) {
					progress.onProgress(key, (int) done, total);
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static byte[] md5(File f) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(f);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return md.digest();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
