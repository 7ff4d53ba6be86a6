/*
 * Holds one finished response: the raw bytes, the same bytes decoded with the default charset, the
 * code, the message, "code message" such as "200 OK", and the elapsed milliseconds.
 */
package main;

public class NetworkResponse {
	public byte[] response;
	public String responseString;
	public int http_code;
	public String http_messagenocode;
	public String http_message;
	public long read_time = -1;
	
	public NetworkResponse(byte[] _response, int code, String message, long _time) {
		response = _response;
		responseString = new String(_response);
		http_code = code;
		http_messagenocode = message;
		http_message = code + " " + message;
		read_time = _time;
	}
}
