/*
 * Logging interface with verbose, debug, info, warn and error levels; each takes a tag and a
 * message, optionally with a Throwable, and returns an int.
 */
package net.quatenex.szxy.zjcu.android.view.photo.log;

public interface Logger {
	public int v(String tag, String msg);
	public int v(String tag, String msg, Throwable tr);
	
	public int d(String tag, String msg);
	public int d(String tag, String msg, Throwable tr);
	
	public int i(String tag, String msg);
	public int i(String tag, String msg, Throwable tr);
	
	public int w(String tag, String msg);
	public int w(String tag, String msg, Throwable tr);
	
	public int e(String tag, String msg);
	public int e(String tag, String msg, Throwable tr);
}
