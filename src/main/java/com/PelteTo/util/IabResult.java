package com.PelteTo.util;

/**
 * Outcome of an in-app billing operation: a Play billing response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	int m_Response;
	String m_Message;

	public IabResult(int response, String message) {
		m_Response = response;
		m_Message = message;
	}

	public int getResponse() {
		return m_Response;
	}

	/**
	 * Only 0 is success, so every helper code and every nonzero Play code is a failure.
	 */
	public boolean isSuccess() {
		return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + m_Message + " (response " + m_Response + ")";
	}
}
