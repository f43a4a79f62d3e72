/*
 * Login outcome: success or failure, each with a code and a message.
 */
package com.elravik.framework;

public interface ILoginCallback {
	void onFailed(int ret, String msg);

	void onSuccessed(int ret, String msg);
}
