/*
 * Drives the Swing HTTP client end to end against a loopback HttpServer that records each
 * request's method, headers and body and picks its reply by path. start() launches the program,
 * then finds its widgets on the event thread by type and by their startup text. Tests change
 * widgets through onEdt, send through send, or through click then finish, and then assert on both
 * what the server received and what the window shows. The widgets and the last recorded request
 * are shared statics, so several tests first reset the display choice they rely on.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the program once and drives its one window as a user would, against an HTTP server
 * started here on 127.0.0.1. One class, because Display keeps its state in static fields.
 */
public class ClientTest {

	private static HttpServer server;
	private static String base;
	private static byte[] png;

	// What the server received last, and how many requests it has answered.
	private static volatile String method;
	private static volatile Headers received;
	private static volatile byte[] body;
	/**
	 * Bumped once per handled request; binaryShowsHexWithoutResending compares it before and after
	 * switching the view to prove nothing was sent again.
	 */
	private static volatile int requests;
	// /slow answers once the test counts this down, or after 5 seconds without it.
	private static final CountDownLatch release = new CountDownLatch(1);
	/**
	 * True only if the test counted the latch down before the 5 second timeout ran out.
	 */
	private static volatile boolean released;

	private static JComboBox<?> methodBox, displayBox;
	private static JTextField urlField;
	private static JButton send;
	private static JTextArea bodyArea;
	private static JScrollPane responsePane;
	private static JLabel status, size, time, image;

	@BeforeClass
	public static void start() throws Exception {
		// A blank 1330x200 image; the image test expects it scaled by half to 665x100, which keeps
		// the 6.65 to 1 aspect ratio.
		BufferedImage img = new BufferedImage(1330, 200, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();

		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			method = ex.getRequestMethod();
			received = ex.getRequestHeaders();
			body = readAll(ex.getRequestBody());
			requests++;
			String path = ex.getRequestURI().getPath();
			// Holds this handler's thread until the test releases the latch, so the client's send
			// stays in flight.
			if (path.equals("/slow")) {
				try {
					released = release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
			}
			if (path.equals("/fail")) {
				// A length of -1 sends headers with no body, and the test expects the read-failure
				// message for this case.
				ex.sendResponseHeaders(500, -1);
			} else {
				// For example, /missing gives 404 with "nothing here", /moved gives 302 with the
				// same text, /image gives 200 with the PNG bytes, and any other path gives 200
				// with "Hi".
				int code = path.equals("/missing") ? 404 : path.equals("/moved") ? 302 : 200;
				byte[] reply = path.equals("/image") ? png : code == 200 ? "Hi".getBytes() : "nothing here".getBytes();
				ex.sendResponseHeaders(code, reply.length);
				OutputStream os = ex.getResponseBody();
				os.write(reply);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		Main.main(new String[0]);
		// The widget scan runs on the event thread, after main has returned.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : Display.contentPane.getComponents()) {
				if (c instanceof JComboBox) {
					JComboBox<?> box = (JComboBox<?>) c;
					// The method box is the combo whose first item is "GET"; every other combo box
					// is taken as the display box.
					if ("GET".equals(box.getItemAt(0))) methodBox = box; else displayBox = box;
				} else if (c instanceof JTextField && ((JTextField) c).getText().equals("Enter request here.")) {
					urlField = (JTextField) c;
				} else if (c instanceof JButton) {
					send = (JButton) c;
				} else if (c instanceof JScrollPane) {
					JScrollPane sp = (JScrollPane) c;
					// Of the two scroll panes, the one showing Display.responseJTA is the response
					// pane, and the other one's view is the request body area.
					if (sp.getViewport().getView() == Display.responseJTA) responsePane = sp; else bodyArea = (JTextArea) sp.getViewport().getView();
				} else if (c instanceof JLabel) {
					JLabel l = (JLabel) c;
					// Labels are told apart only by their startup text, so this has to run before
					// any request changes it; the image label is the one that starts empty.
					if (l.getText().equals("200 OK")) status = l;
					else if (l.getText().equals("Size: ")) size = l;
					else if (l.getText().equals("Time taken: ")) time = l;
					else if (l.getText().isEmpty()) image = l;
				}
			}
		});
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Runs on the event thread, then once more so that displayData's invokeLater has run. */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void send(int methodIndex, String url) throws Exception {
		click(methodIndex, url);
		finish();
	}

	/** Picks the method, types the URL and presses Send, without waiting for the request. */
	private static void click(int methodIndex, String url) throws Exception {
		onEdt(() -> {
			methodBox.setSelectedIndex(methodIndex);
			urlField.setText(url);
			send.doClick();
		});
	}

	/** Waits for the thread that Send started, then for what it hands to the event thread. */
	private static void finish() throws Exception {
		// Finds the worker by name and joins it; if it has already ended, it is no longer listed
		// and the loop simply moves on.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Send request")) t.join();
		}
		// Flushes the event thread so that anything the worker queued there has been applied
		// before the asserts run.
		onEdt(() -> {});
	}

	private static String response() {
		return Display.responseJTA.getText();
	}

	@Test
	public void getShowsStatusTextSizeAndSendsDefaultHeaders() throws Exception {
		onEdt(() -> displayBox.setSelectedIndex(0));
		send(0, base + "/text");
		assertEquals("GET", method);
		assertEquals("200 OK", status.getText());
		assertTrue(status.isVisible());
		assertEquals("Hi", response());
		assertEquals("Size: 2 bytes.", size.getText());
		// Allows grouped digits, as in "Time taken: 1,234ms".
		assertTrue(time.getText().matches("Time taken: [\\d,]+ms"));
		assertEquals("JavaLHC/1.0", received.getFirst("User-Agent"));
		assertEquals("text/plain", received.getFirst("Content-Type"));
		assertEquals("*/*", received.getFirst("Accept"));

		// The click returns while the server still waits, so the test can let it answer.
		click(0, base + "/slow");
		// The latch only opens once, so any later request to /slow answers at once.
		release.countDown();
		finish();
		assertTrue(released);
		assertEquals("Hi", response());
	}

	@Test
	public void postSendsTypedBody() throws Exception {
		onEdt(() -> methodBox.setSelectedIndex(0));
		assertFalse(bodyArea.isEditable());
		onEdt(() -> methodBox.setSelectedIndex(3));
		assertFalse(bodyArea.isEditable());
		onEdt(() -> methodBox.setSelectedIndex(1));
		assertTrue(bodyArea.isEditable());

		// Includes a non-ASCII character; the expected bytes come from getBytes() in the default
		// charset, so the client has to encode the body the same way.
		String typed = "name=caf\u00e9&line=2\n";
		onEdt(() -> bodyArea.setText(typed));
		send(1, base + "/text");
		assertEquals("POST", method);
		assertArrayEquals(typed.getBytes(), body);

		onEdt(() -> bodyArea.setText(""));
		send(1, base + "/text");
		// An empty body area must send zero bytes rather than leave out the send.
		assertEquals(0, body.length);
	}

	@Test
	public void headerRowsCanBeUncheckedAndAdded() throws Exception {
		// Row 1 is taken to be Content-Type; nextHeader is the blank row at the end of the list.
		Header contentType = Display.headers.get(1);
		Header trailing = Display.nextHeader;
		int rows = Display.headers.size();
		onEdt(() -> {
			contentType.enabled.doClick();
			trailing.name.setText("X-Token");
			trailing.value.setText("abc");
		});
		// Typing into the trailing row adds it to the list and opens a new blank row 20 pixels
		// lower, on the content pane.
		assertEquals(rows + 1, Display.headers.size());
		assertSame(trailing, Display.headers.get(rows));
		assertTrue(trailing.enabled.isVisible());
		assertEquals(trailing.name.getY() + 20, Display.nextHeader.name.getY());
		assertSame(Display.contentPane, Display.nextHeader.name.getParent());

		send(0, base + "/text");
		// Content-Type is checked again so that later tests still send it.
		onEdt(() -> contentType.enabled.doClick());
		assertEquals("abc", received.getFirst("X-Token"));
		assertNull(received.getFirst("Content-Type"));
		assertEquals("JavaLHC/1.0", received.getFirst("User-Agent"));
	}

	@Test
	public void binaryShowsHexWithoutResending() throws Exception {
		onEdt(() -> displayBox.setSelectedIndex(0));
		send(0, base + "/text");
		int sent = requests;
		onEdt(() -> displayBox.setSelectedIndex(1));
		// The bytes of "Hi" are 0x48 and 0x69, shown as space-separated hex.
		assertEquals("48 69", response());
		assertEquals(sent, requests);
	}

	@Test
	public void imageIsScaledToFitOrRefused() throws Exception {
		onEdt(() -> displayBox.setSelectedIndex(0));
		send(0, base + "/image");
		onEdt(() -> displayBox.setSelectedIndex(2));
		assertTrue(image.isVisible());
		assertFalse(responsePane.isVisible());
		assertEquals(665, image.getIcon().getIconWidth());
		assertEquals(100, image.getIcon().getIconHeight());

		send(0, base + "/text");
		assertFalse(image.isVisible());
		assertTrue(responsePane.isVisible());
		assertEquals("Can't display as image.", response());
	}

	@Test
	public void errorsAreWrittenToTheResponseArea() throws Exception {
		onEdt(() -> displayBox.setSelectedIndex(0));
		send(0, "not a url");
		assertEquals("no protocol: not a url", response());

		// 70000 is above the highest TCP port, 65535.
		send(0, "http://127.0.0.1:70000/");
		assertEquals("Invalid port.", response());

		int closed;
		// Binding and then closing yields a port with nothing listening on it, so the connection
		// is refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		send(0, "http://127.0.0.1:" + closed + "/");
		assertEquals("Could not connect to server.", response());

		send(0, base + "/missing");
		assertEquals("404 Not Found", status.getText());
		assertEquals("nothing here", response());

		send(0, base + "/moved");
		// Only the code is checked, not the reason phrase that follows it.
		assertTrue(status.getText().startsWith("302 "));
		assertEquals("nothing here", response());

		send(0, base + "/fail");
		// The 500 reply carries no body, which the client reports as a read failure.
		assertEquals("Failed to read from server. (http/https?)", response());
	}
}
