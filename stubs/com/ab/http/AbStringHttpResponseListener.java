/*
 * Stand-in for AndBase's HTTP library (com.ab.http), which no registry here serves: the answer to
 * AbHttpUtil.post, every method called on the main thread.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** A 2xx answer with its body. */
	public abstract void onSuccess(int statusCode, String content);

	/** Any other answer, with its status and body, or the IOException when none came (status 0). */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** After onSuccess or onFailure. */
	public void onFinish() {
	}
}
