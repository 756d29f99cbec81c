/*
 * Checked exception for connection failures that can carry a status code, which stays -1 unless a
 * constructor sets it, and a redirect URL for the redirect case.
 */
package com.ixtatec.assistant.common.net;

public final class ConnectionException extends Exception {

	private static final long serialVersionUID = 4658308128254827562L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectionException(String detailMessage, int code) {
		super(detailMessage);
		mStatusCode = code;
	}

	/**
	 * Passing a URL marks the failure as a redirect: the status code is fixed to 301 and the URL
	 * is kept for getRedirectionUrl.
	 */
	public ConnectionException(String detailMessage, String url) {
		super(detailMessage);
		mRedirectionUrl = url;
		mStatusCode = 301;
	}

	public ConnectionException(String detailMessage, Throwable rootThrowable) {
		super(detailMessage, rootThrowable);
	}

	public ConnectionException(Throwable rootThrowable) {
		super(rootThrowable);
	}

	/**
	 * @return 当状态码为301时，返回重定向的地址，否则返回null。
	 */
	public final String getRedirectionUrl() {
		return mRedirectionUrl;
	}

	/**
	 * @return 返回错误代码
	 */
	public final int getStatusCode() {
		return mStatusCode;
	}

	private int mStatusCode = -1;

	private String mRedirectionUrl;
}
