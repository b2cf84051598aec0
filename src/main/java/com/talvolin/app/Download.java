package com.talvolin.app;

/**
 * One download of DownloadService: where from, where to, how far it is.
 */
public class Download {

	public enum State {
		queued, started, progress, finished, error
	}

	private final String url;
	private final String path;
	private volatile State state = State.queued;
	private volatile long bytes;
	private volatile long total = -1;

	Download(String url, String path) {
		this.url = url;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public State getState() {
		return state;
	}

	public long getBytes() {
		return bytes;
	}

	/**
	 * The length the server announced, or -1 when it announced none.
	 */
	public long getTotal() {
		return total;
	}

	void setState(State state) {
		this.state = state;
	}

	void setProgress(long bytes, long total) {
		this.bytes = bytes;
		this.total = total;
	}
}
