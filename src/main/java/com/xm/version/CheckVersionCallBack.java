/*
 * Receives the version client's outcome: a finished reply or a numeric socket error code.
 */
package com.xm.version;

public interface CheckVersionCallBack {

	void ReceivDataFinishCallBack();

	void SocketErro(int code);
}
