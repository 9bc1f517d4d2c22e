package jp.obririx.prospia;

/**
 * One file of the engine's download list: the URL it is fetched from, the path it is written to,
 * and its size when the list knows it (the file is then fetched in 1 MiB parts URL.001, URL.002…);
 * with size 0 the size is asked of the server with HEAD and the whole URL is fetched.
 */
public final class DownloadItem {
	public final String url;
	public final String path;
	/**
	 * Size in bytes when the list knows it; 0 means unknown, so the size is asked of the server
	 * with HEAD.
	 */
	public final int size;

	public DownloadItem(String url, String path, int size) {
		this.url = url;
		this.path = path;
		this.size = size;
	}
}
