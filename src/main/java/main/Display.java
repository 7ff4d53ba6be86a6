/*
 * Builds and runs the single fixed-layout window of an HTTP client, with the request method, URL,
 * header rows and body above the separator and the response below it. The Send button reads these
 * fields on a new thread and calls Network.sendRequest with the shared headers list. Back on the
 * event thread it stores the result in previous_response, updates the status, size and time
 * labels, and calls displayData. displayData renders the stored bytes as text, as a hex dump or as
 * a scaled image, chosen by the Display dropdown, which can re-render without sending again.
 * Header reads and replaces nextHeader and appends to headers, and Network writes errors through
 * showError.
 */
package main;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Display {
	
	/**
	 * The last response received. It is set on the event thread after each successful send and
	 * reread by displayData when the Display dropdown changes, so null means there is nothing to
	 * redisplay yet.
	 */
	private static NetworkResponse previous_response = null;
	
	/**
	 * Network writes its error messages into this area through showError.
	 */
	public static JTextArea responseJTA = null;
	private static JScrollPane responseJSP = null;
	private static JLabel responseImage = null;
	
	/**
	 * Size of the response text area; an image response is scaled to fit within it and centred in
	 * the same rectangle.
	 */
	private static int JTA_Width = 665;
	private static int JTA_Height = 200;
	/**
	 * Y of the line that splits request controls from response controls; response widgets are
	 * placed relative to it, e.g. the response area at 300 + 40 = 340.
	 */
	private static int SEPERATOR_Y = 300;
	// Limits on how much of the response is shown.
	private static int MAX_DISPLAY_LENGTH = 100000;
	/**
	 * The text view cuts the decoded string at this many characters, while MAX_DISPLAY_LENGTH caps
	 * how many bytes the hex view prints.
	 */
	private static int MAX_DISPLAY_LENGTH_TEXT = 5000000;
	
	private static Color loadingColor = new Color(40, 40, 40);
	private static Color unselectedPaneColor = new Color(120, 120, 120);
	
	/**
	 * These values equal the item indexes of the Display dropdown (Text, Binary, Image), whose
	 * selected index is passed straight to displayData.
	 */
	private static int DISPLAY_TEXT = 0;
	private static int DISPLAY_BIN = 1;
	private static int DISPLAY_IMAGE = 2;
	
	/**
	 * The empty trailing header row waiting for input; it is added to headers only once a name is
	 * typed into it, and Header then replaces it here.
	 */
	public static Header nextHeader = null;
	
	public static JPanel contentPane = null;
	
	/**
	 * Header rows in on-screen order, passed to Network on every send; only rows whose box is
	 * ticked are sent.
	 */
	public static List<Header> headers = new ArrayList<>();
	
	/**
	 * Must run on the event thread with previous_response set. The text and binary views first
	 * show a dark "Loading..." and put the real text in a later event; the image view decodes at
	 * once.
	 */
	private static void displayData(int display_type) {
		// The image branch switches to the label only after decoding succeeds; the other views use
		// the scroll pane.
		responseJSP.setVisible(true);
		responseImage.setVisible(false);
		if (display_type == DISPLAY_TEXT) {
			responseJTA.setForeground(loadingColor);
			responseJTA.setText("Loading...");
			// Update AFTER swing updates the text above, rather than hang the EDT.
			EventQueue.invokeLater(new Runnable() {
				@Override public void run() {
					responseJTA.setForeground(Color.BLACK);
					
					String set = previous_response.responseString;
					if (set.length() > MAX_DISPLAY_LENGTH_TEXT) {
						set = set.substring(0, MAX_DISPLAY_LENGTH_TEXT);
					}
					responseJTA.setText(set);
					// Puts the caret at the start so the view opens at the beginning of the
					// response.
					responseJTA.setCaretPosition(0);
				}
			});
		} else if (display_type == DISPLAY_BIN) {
			// Hex dump with two uppercase digits per byte, separated by spaces and capped at
			// MAX_DISPLAY_LENGTH bytes; the bytes 0x0A and 0xFF become "0A FF".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Math.min(previous_response.response.length, MAX_DISPLAY_LENGTH); i++) {
				sb.append(String.format("%02X", previous_response.response[i]));
				if (i < previous_response.response.length - 1) {
					sb.append(" ");
				}
			}
			responseJTA.setForeground(loadingColor);
			responseJTA.setText("Loading...");
			// Update AFTER swing updates the text above, rather than hang the EDT.
			
			EventQueue.invokeLater(new Runnable() {
				@Override public void run() {
					responseJTA.setForeground(Color.BLACK);

					responseJTA.setText(sb.toString());
					responseJTA.setCaretPosition(0);
				}
			});
		} else if (display_type == DISPLAY_IMAGE) {
			try {
			    ByteArrayInputStream bis = new ByteArrayInputStream(previous_response.response);
			    // ImageIO.read returns null when no reader recognises the bytes; getWidth then
			    // throws and the catch below shows the fallback message.
			    BufferedImage img = ImageIO.read(bis);
			    Image scaled = img;
			    // Shrinks the image but never enlarges it, keeping the aspect ratio by dividing
			    // both sides by the larger overflow ratio: 1330x100 gives ratios 2.0 and 0.5, so
			    // it becomes 665x50.
			    if (img.getWidth() > JTA_Width || img.getHeight() > JTA_Height) {
					float percX = (float) img.getWidth() / (float) JTA_Width;
					float percY = (float) img.getHeight() / (float) JTA_Height;
					float scaleDown = Math.max(percX, percY);
					// Math.max keeps each side at least one pixel for very thin images.
					int newX = Math.max((int) (img.getWidth() / scaleDown), 1);
					int newY = Math.max((int) (img.getHeight() / scaleDown), 1);
					scaled = img.getScaledInstance(newX, newY, Image.SCALE_SMOOTH);
			    }

			    responseJSP.setVisible(false);
			    responseImage.setVisible(true);
			    ImageIcon icon = new ImageIcon(scaled);

			    // Centres the icon in the response rectangle; for 665x50, stX is 0 and stY is 75,
			    // so the label sits at y 75 + 300 + 40 = 415.
			    int stX = (JTA_Width - icon.getIconWidth()) / 2;
			    int stY = (JTA_Height - icon.getIconHeight()) / 2;
			    
			    responseImage.setIcon(icon);
			    responseImage.setBounds(stX, stY + SEPERATOR_Y + 40, icon.getIconWidth(), icon.getIconHeight());
			} catch (Exception e) {
				// Brings the text view back so the message is visible.
				responseJSP.setVisible(true);
				responseImage.setVisible(false);
				responseJTA.setText("Can't display as image.");
			}
		}

		
	}
	
	/**
	 * Writes an error into the response area on the event thread, because requests run on their
	 * own thread.
	 */
	public static void showError(final String text) {
		EventQueue.invokeLater(new Runnable() {
			@Override public void run() {
				responseJTA.setText(text);
			}
		});
	}
	
	/**
	 * Builds the whole window once at startup with absolute positions and wires every listener. It
	 * also fills contentPane, responseJTA and the other static fields, so showError, displayData
	 * and Header all depend on it having run first.
	 */
	public static void initWindow() {
		try {
			// If the system look and feel cannot be set, the trace is printed and the default one
			// stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JFrame fr = new JFrame();
		contentPane = new JPanel();
		fr.setTitle("Lightweight HTTP Client 1.0");
		fr.setVisible(true);
		fr.setResizable(false);
		fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fr.setContentPane(contentPane);
		// With no layout manager, every component below depends on its own setBounds or
		// setLocation and setSize.
		fr.setLayout(null);
		
		contentPane.setBackground(new Color(40, 40, 40));
		
		Font boldTextFont = new Font("Tahoma", Font.BOLD, 12);
		Font textFont = new Font("Tahoma", Font.PLAIN, 12);
		
		Font smallFont = new Font("Tahoma", Font.PLAIN, 10);
		
		JLabel requestLabel = ComponentGenerator.createJLabel(
				"Request:", 
				Color.WHITE, 
				boldTextFont, 
				10, 20, 67, 20
		);
		
		JComboBox<String> requestTypeDropdown = new JComboBox<>();
		requestTypeDropdown.setBackground(new Color(70, 70, 70));
		requestTypeDropdown.setLocation(77, 21);
		requestTypeDropdown.setSize(75, 20);
		requestTypeDropdown.setEnabled(true);
		requestTypeDropdown.addItem("GET");
		requestTypeDropdown.addItem("POST");
		requestTypeDropdown.addItem("PUT");
		requestTypeDropdown.addItem("OPTIONS");
		// Item order matters: indexes 1 and 2 (POST and PUT) are what the body listeners test
		// before allowing the body to be edited.
		requestTypeDropdown.setFocusable(false);
		
		final JTextField urlField = ComponentGenerator.createJTextField(
				"Enter request here.", 
				155, 21, 
				new Color(70, 70, 70), 
				400, 20, 
				true, 
				""
		);
		urlField.setForeground(Color.LIGHT_GRAY);
		
		// The hint text is cleared on focus and restored when the field is left empty; light grey
		// marks the hint and light blue marks typed text.
		urlField.addFocusListener(new FocusListener() {
			@Override public void focusGained(FocusEvent e) {
				if (urlField.getText().equals("Enter request here.")) {
					urlField.setText("");
					urlField.setForeground(new Color(160, 210, 255));
				}
			}
			@Override public void focusLost(FocusEvent e) {
				if (urlField.getText().isEmpty()) {
					urlField.setForeground(Color.LIGHT_GRAY);
					urlField.setText("Enter request here.");
				}
			}
		});
		
		urlField.setFont(textFont);
		
		JButton send = new JButton("Send");
		send.setBackground(new Color(70, 70, 70));
		send.setBounds(560, 15, 70, 30);
		send.setVisible(true);
		send.setOpaque(false);
		send.setFocusable(false);
		
		
		JLabel headerListLabel = ComponentGenerator.createJLabel(
				"Headers", 
				Color.WHITE, 
				boldTextFont, 
				10, 60, 60, 20
		);
		
		// Default rows at y 80, 100 and 120, each ticked; they go into headers in the same order.
		Header userAgentHeader = new Header("User-Agent", "JavaLHC/1.0", 80);
		userAgentHeader.addToJPanel(contentPane);
		
		Header contentTypeHeader = new Header("Content-Type", "text/plain", 100);
		contentTypeHeader.addToJPanel(contentPane);
		
		Header acceptHeader = new Header("Accept", "*/*", 120);
		acceptHeader.addToJPanel(contentPane);
		
		headers.add(userAgentHeader);
		headers.add(contentTypeHeader);
		headers.add(acceptHeader);
		
		// The trailing empty row sits one 20-pixel step below the last default row and is not in
		// headers yet.
		nextHeader = new Header(140);
		nextHeader.addToJPanel(contentPane);
		
		JLabel requestBodyLabel = ComponentGenerator.createJLabel(
				"Body",
				Color.WHITE,
				boldTextFont,
				250, 60, 60, 20
		);
		
		// The body starts read-only with a grey hint because GET is selected first; the
		// request-type listener makes it editable for POST and PUT.
		final JTextArea bodyJTA = new JTextArea();
		bodyJTA.setLineWrap(true);
		bodyJTA.setEditable(false);
		bodyJTA.setForeground(unselectedPaneColor);
		bodyJTA.setText("Enter POST/PUT request body here.");
		final JScrollPane bodyJSP = new JScrollPane(bodyJTA);
		bodyJSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		bodyJSP.setVisible(true);
		bodyJSP.setBounds(250, 80, 325, 200);
		
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		separator.setBounds(0, SEPERATOR_Y, 700, 10);
		separator.setForeground(new Color(50, 50, 50));
		separator.setBackground(new Color(50, 50, 50));
		
		
		JLabel responseLabel = ComponentGenerator.createJLabel(
				"Response", 
				Color.WHITE, 
				boldTextFont, 
				10, SEPERATOR_Y + 10, 60, 20
		);
		
		final JLabel statusLabel = ComponentGenerator.createJLabel(
				"Status:",
				Color.WHITE,
				textFont,
				460, SEPERATOR_Y + 10, 60, 20
		);
		
		final JLabel statusValueLabel = ComponentGenerator.createJLabel(
				"200 OK",
				Color.WHITE,
				boldTextFont,
				505, SEPERATOR_Y + 10, 150, 20
		);
		
		// Hidden until the first response arrives and sets the status text.
		statusLabel.setVisible(false);
		statusValueLabel.setVisible(false);
		
		JLabel displayTypeLabel = ComponentGenerator.createJLabel(
				"Display:",
				Color.WHITE,
				textFont,
				250, SEPERATOR_Y + 10, 50, 20
		);
		
		final JComboBox<String> displayTypeDropdown = new JComboBox<>();
		displayTypeDropdown.setBackground(new Color(70, 70, 70));
		displayTypeDropdown.setLocation(300, SEPERATOR_Y + 11);
		displayTypeDropdown.setSize(60, 20);
		displayTypeDropdown.setEnabled(true);
		displayTypeDropdown.addItem("Text");
		displayTypeDropdown.addItem("Binary");
		displayTypeDropdown.addItem("Image");
		displayTypeDropdown.setFocusable(false);
		
		// Read-only output area that both showError and displayData write to.
		responseJTA = new JTextArea();
		responseJTA.setLineWrap(true);
		responseJTA.setEditable(false);
		
		responseJSP = new JScrollPane(responseJTA);
		responseJSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		responseJSP.setVisible(true);
		responseJSP.setBounds(10, SEPERATOR_Y + 40, JTA_Width, JTA_Height);
		
		responseImage = new JLabel();
		responseImage.setVisible(true);
		// Zero-sized until displayData shows an image and sets the real bounds.
		responseImage.setBounds(0, 0, 0, 0);
		
		final JLabel bytes_read = ComponentGenerator.createJLabel(
				"Size: ",
				Color.WHITE,
				smallFont,
				10, 540, 300, 20
		);
		
		final JLabel time_taken = ComponentGenerator.createJLabel(
				"Time taken: ",
				Color.WHITE,
				smallFont,
				410, 540, 300, 20
		);
		
		contentPane.add(requestLabel);
		contentPane.add(requestTypeDropdown);
		contentPane.add(urlField);
		contentPane.add(send);
		contentPane.add(separator);
		contentPane.add(responseLabel);
		contentPane.add(statusLabel);
		contentPane.add(statusValueLabel);
		contentPane.add(responseJSP);
		contentPane.add(bytes_read);
		contentPane.add(time_taken);
		contentPane.add(displayTypeDropdown);
		contentPane.add(displayTypeLabel);
		contentPane.add(responseImage);
		contentPane.add(headerListLabel);
		contentPane.add(requestBodyLabel);
		contentPane.add(bodyJSP);
		
		send.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// The request runs on its own thread so that the window keeps repainting while it
				// waits. The response is shown back on the event thread.
				new Thread(new Runnable() {
					@Override public void run() {
						// The catches below go from narrow to broad. SocketTimeoutException and
						// ConnectException are IOException subclasses, and ConnectException is
						// also a SocketException, so each fixed message must be matched before the
						// getMessage fallbacks.
						try {
							// The hint text counts as no body and is sent as an empty array.
							String body = bodyJTA.getText();
							if (body.equals("Enter POST/PUT request body here.")) {
								body = "";
							}
					
							// Each click reads the current method, URL, header list and body, so
							// edits made between sends take effect on the next one.
							final NetworkResponse res = Network.sendRequest(
								new NetworkOptions(requestTypeDropdown.getSelectedItem() + "", urlField.getText()), 
								headers, 
								body.getBytes()
							);
					
							// Null means Network already reported the problem through showError,
							// so there is nothing to display.
							if (res == null) return;
							EventQueue.invokeLater(new Runnable() {
								@Override public void run() {
									// Stored before displayData reads it, and kept so that later
									// dropdown changes can re-render it.
									previous_response = res;
									statusValueLabel.setText(res.http_message);
									statusLabel.setVisible(true);
									statusValueLabel.setVisible(true);
									// Counts use grouping separators in the default locale, e.g.
									// 12345 bytes shows as "12,345".
									bytes_read.setText("Size: " + String.format("%,d", res.response.length) + " bytes.");
									time_taken.setText("Time taken: " + String.format("%,d", res.read_time) + "ms");
					
									displayData(displayTypeDropdown.getSelectedIndex());
								}
							});
						} catch (SocketTimeoutException ex) {
							showError("Socket timed out.");
						} catch (ConnectException ex) {
							showError("Could not connect to server.");
						} catch (SocketException ex) {
							showError(ex.getMessage());
						} catch (IOException ex) {
							showError(ex.getMessage());
						}
					}
				}, "Send request").start();
			}
		});
		
		displayTypeDropdown.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// Before the first response there is nothing to redraw.
				if (previous_response == null) return;
				
				displayData(displayTypeDropdown.getSelectedIndex());
			}
		});
		
		requestTypeDropdown.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				int index = requestTypeDropdown.getSelectedIndex();
				// Enabling keeps the hint grey, so it still reads as a hint until the area gains
				// focus.
				if (index == 1 || index == 2) {
					bodyJTA.setEditable(true);
					if (!bodyJTA.getText().equals("Enter POST/PUT request body here.")) {
						bodyJTA.setForeground(Color.BLACK);
					}
				} else {
					bodyJTA.setEditable(false);
					bodyJTA.setForeground(unselectedPaneColor);
				}
			}
		});
		
		bodyJTA.addFocusListener(new FocusListener() {
			@Override public void focusLost(FocusEvent e) {
				// An empty body gets the hint back, and the text turns grey on leaving; it is
				// black only while focused.
				if (bodyJTA.getText().equals("")) {
					bodyJTA.setText("Enter POST/PUT request body here.");
				}
				bodyJTA.setForeground(unselectedPaneColor);
			}
			@Override public void focusGained(FocusEvent e) {
				int index = requestTypeDropdown.getSelectedIndex();
				if (index == 1 || index == 2) {
					if (bodyJTA.getText().equals("Enter POST/PUT request body here.")) {
						bodyJTA.setText("");
					}
					bodyJTA.setForeground(Color.BLACK);
				} else {
					// For methods without a body, focus is handed to the panel so the hint cannot
					// be edited.
					contentPane.requestFocus();
				}
			}
		});
		
		// The size is set after every component is added; the 700-wide separator and the 665-wide
		// response area fit inside it.
		fr.setSize(700, 600);
		fr.setLocationRelativeTo(null);
	}
	
}
