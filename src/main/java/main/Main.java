/*
 * Turns on redirect following for every HttpURLConnection, then opens the window.
 */
package main;

import java.net.HttpURLConnection;

public class Main {

	public static void main(String[] args) {
		new Main();
	}
	
	public Main() {
		HttpURLConnection.setFollowRedirects(true);
		Display.initWindow();
	}
}
