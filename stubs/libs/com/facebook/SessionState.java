// Stand-in for the Facebook SDK's SessionState: a session is created, opened, or closed after a refused sign-in.
package com.facebook;

public enum SessionState {
	/**
	 * Only three of the SDK's states; the SDK also has OPENING, CLOSED and others.
	 */
	CREATED(false, false),
	OPENED(true, false),
	CLOSED_LOGIN_FAILED(false, true);

	private final boolean opened;
	private final boolean closed;

	SessionState(boolean opened, boolean closed) {
		this.opened = opened;
		this.closed = closed;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}
}
