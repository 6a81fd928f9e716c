/*
 * Singleton uploader that streams one file per call as a hand-built multipart body. The caller
 * must set the listener first, because every path, including the file-missing check, calls it.
 * uploadFile checks the file on the caller's thread, then does the network work on a new thread.
 * The listener hears initUpload with the size, then onUploadProcess with running totals, then
 * onUploadDone. The running counter fileNo is shared across calls and guarded by the instance
 * lock.
 */
package com.garrevel.until;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件：posts a file as multipart/form-data on a thread of its own and reports to its
 * listener.
 */
public class UploadUtil {
	private static UploadUtil uploadUtil;
	/**
	 * Made once per process, so every request and every part of it uses the same boundary string.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	/**
	 * Ten seconds in milliseconds, used for both connecting and reading.
	 */
	private static final int TIME_OUT = 10 * 1000;

	/** 上传成功 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错或无法连接 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private OnUploadProcessListener onUploadProcessListener;
	/**
	 * Only ever grows. Together with the time stamp it keeps apart two names made in the same
	 * millisecond.
	 */
	private int fileNo = 0;

	private UploadUtil() {
	}

	/**
	 * Synchronized so two first callers cannot create two instances.
	 */
	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * Makes name unique for the upload: the time and a running number go before its extension,
	 * each after separator, e.g. "/a.jpg" gives "/a_1700000000000_1.jpg".
	 */
	public synchronized String updateFileName(String name, String separator) {
		int dot = name.lastIndexOf('.');
		// A dot inside a directory name, or no dot at all, counts as no extension, so the suffix
		// goes at the end: "/d.x/a" with "_" gives "/d.x/a_<time>_<n>".
		if (dot <= name.lastIndexOf('/')) {
			dot = name.length();
		}
		return name.substring(0, dot) + separator + System.currentTimeMillis() + separator + (++fileNo)
				+ name.substring(dot);
	}

	/**
	 * Posts the file at filePath to requestURL in the field fileKey, named newName, beside params
	 * (may be null). onUploadDone gets UPLOAD_SUCCESS_CODE on an HTTP 200, else another code.
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params, final String newName) {
		final File file = new File(filePath);
		// Reported at once on the caller's thread, and no thread is started.
		if (!file.exists()) {
			onUploadProcessListener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		// Network I/O is kept off the caller's thread, since Android rejects it on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, requestURL, params, newName);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params,
			String newName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			// The boundary here must match the one written between parts below, or the server
			// cannot split the body.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			// Each param becomes its own part: a boundary line, a Content-Disposition naming it, a
			// blank line, then the value.
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(param.getValue()).append(LINE_END);
				}
			}
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(newName).append("\"").append(LINE_END);
			// The file part is always labelled image/jpeg, and the blank line ends its headers
			// before the raw bytes.
			sb.append("Content-Type: image/jpeg").append(LINE_END).append(LINE_END);
			// UTF-8, so non-ASCII param values and file names keep their characters.
			dos.write(sb.toString().getBytes("utf-8"));

			// Called before the first chunk, so the listener can measure the later running totals
			// against this size.
			onUploadProcessListener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len, curLen = 0;
			// curLen is the running total: a 2500-byte file reports 1024, 2048, then 2500.
			while ((len = is.read(bytes)) != -1) {
				curLen += len;
				dos.write(bytes, 0, len);
				onUploadProcessListener.onUploadProcess(curLen);
			}
			is.close();
			// A CRLF ends the file bytes, then the boundary with a trailing "--" closes the whole
			// body.
			dos.write((LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("utf-8"));
			dos.flush();
			// Sends the request if it is not sent yet and waits for the status, bounded by
			// TIME_OUT.
			int res = conn.getResponseCode();
			conn.disconnect();
			// Only status 200 counts as success. Any other status, other 2xx codes included,
			// reports UPLOAD_SERVER_ERROR_CODE.
			if (res == 200) {
				onUploadProcessListener.onUploadDone(UPLOAD_SUCCESS_CODE, "上传成功");
			} else {
				onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
		} catch (IOException e) {
			// Connection failures and timeouts get the same code as a bad status. Only the message
			// tells them apart.
			onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		}
	}

	public interface OnUploadProcessListener {
		/** 上传结束，responseCode 为 UPLOAD_SUCCESS_CODE 时成功 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，fileSize 为文件大小 */
		void initUpload(int fileSize);
	}
}
