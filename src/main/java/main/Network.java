/*
 * Sends one HTTP request and returns the whole response in memory. It parses the URL, opens an
 * HttpURLConnection, adds each ticked header, sets the method and timeouts, writes the body only
 * for POST and PUT, and then reads the success or error stream to its end. Bad URLs, out-of-range
 * ports and a missing stream are reported through Display.showError and return null; other I/O
 * failures are thrown to the caller.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

public class Network {

	
	public static NetworkResponse sendRequest(NetworkOptions options, List<Header> headers, byte[] body)
			throws SocketTimeoutException, IOException, ConnectException, IllegalArgumentException {
		HttpURLConnection connection = null;
		URL url = null;
		
		try {
			url = new URL(options.url);
		} catch (MalformedURLException e) {
			Display.showError(e.getMessage());
			return null;
		}
		
		// Parsing does not range-check the port, so 70000 reaches this check; getPort gives -1
		// when no port is written, which passes.
		if (url.getPort() > 65535) {
			Display.showError("Invalid port.");
			return null;
		}
		
		// Timing starts before connecting, so read_time covers connecting, sending and reading the
		// full body.
		long start = System.currentTimeMillis();
		
		connection = (HttpURLConnection) url.openConnection();
		
		for (int i = 0; i < headers.size(); i++) {
			Header h = headers.get(i);
			// Unticked rows are skipped, and names and values are sent exactly as typed.
			if (h.enabled.isSelected()) {
				connection.addRequestProperty(h.name.getText(), h.value.getText());
				System.out.println("Adding header " + h.name.getText() + ": " + h.value.getText());
			}
		}
		
		connection.setRequestMethod(options.request_type);
 		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		
		// Connecting and each read wait at most 20 seconds, after which a SocketTimeoutException
		// reaches the caller.
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		if (options.request_type.equalsIgnoreCase("POST") || options.request_type.equalsIgnoreCase("PUT")) {
			if (body != null) {
				// An empty body writes nothing, so the request goes out with no body.
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.write(body);
			    wr.flush();
			    wr.close();
			}
		}
		
		InputStream is = null;
		// getInputStream throws for status codes from 400 upward, so the error stream is used from
		// 400 on. It can be null when the server sent no body.
		if (connection.getResponseCode() >= 400) {
			is = connection.getErrorStream();
		} else {
			is = connection.getInputStream();
		}
		if (is == null) {
			Display.showError("Failed to read from server. (http/https?)");
			connection.disconnect();
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int BUFFER_SIZE = 4096;
		// Returns the status already read above rather than sending again.
		int code = connection.getResponseCode();
		String message = connection.getResponseMessage();
		
		int bytesRead = -1;
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			// Reads the whole body into memory in 4096-byte chunks until the end of the stream.
			while ((bytesRead = is.read(buffer)) != -1) {
			    baos.write(buffer, 0, bytesRead);
			}
		} finally {
			// Runs even when a read fails; the exception still propagates after cleanup.
			is.close();
			baos.close();
			connection.disconnect();
		}
		
		long end = System.currentTimeMillis();
		
		return new NetworkResponse(baos.toByteArray(), code, message, end - start);
	}
}
