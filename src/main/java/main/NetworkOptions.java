/*
 * Carries the HTTP method name and the URL text into Network.sendRequest.
 */
package main;

public class NetworkOptions {
	public String request_type = "GET";
	public String url = "";
	
	public NetworkOptions(String req_type, String _url) {
		request_type = req_type;
		url = _url;
	}
}
