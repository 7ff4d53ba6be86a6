/*
 * Represents one header row of the request panel: a tick box plus name and value fields at a fixed
 * y. Display keeps the rows to send in Display.headers and one empty trailing row in
 * Display.nextHeader. Typing a name into that trailing row adds it to the list and builds a fresh
 * empty row 20 pixels lower, so the list grows one row at a time. Network reads each row's box,
 * name and value when sending.
 */
package main;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class Header {
	
	public JCheckBox enabled;
	public JTextField name;
	public JTextField value;
	
	/**
	 * Inside the anonymous listener, this means the listener, so the row is reached here and
	 * compared with Display.nextHeader by identity.
	 */
	private Header thisHeader;
	
	/**
	 * Vertical position of the row; the next trailing row is created 20 pixels below it.
	 */
	private int y;
	
	/**
	 * Builds a filled-in, ticked row with its box shown, using x 10 for the box, 30 for the name
	 * and 130 for the value.
	 */
	public Header(String _name, String _value, int y) {
		this.y = y;
		
		name = new JTextField();
		value = new JTextField();
		enabled = new JCheckBox();
		
		name.setText(_name);
		name.setVisible(true);
		name.setBounds(30, y, 100, 20);
		
		value.setText(_value);
		value.setVisible(true);
		value.setBounds(130, y, 100, 20);
		
		enabled.setSelected(true);
		enabled.setVisible(true);
		enabled.setOpaque(false);
		enabled.setBounds(10, y - 1, 20, 20);
		
		thisHeader = this;
		
		addListeners();
	}
	
	/**
	 * Builds the empty trailing row, which is ticked but keeps its box hidden until a name is
	 * typed.
	 */
	public Header(int y) {
		this.y = y;
		
		name = new JTextField();
		value = new JTextField();
		enabled = new JCheckBox();
		
		name.setText("");
		name.setVisible(true);
		name.setBounds(30, y, 100, 20);
		
		value.setText("");
		value.setVisible(true);
		value.setBounds(130, y, 100, 20);
		
		enabled.setSelected(true);
		enabled.setVisible(false);
		enabled.setOpaque(false);
		enabled.setBounds(10, y - 1, 20, 20);
		
		thisHeader = this;
		
		addListeners();
	}
	
	private void addListeners() {
		name.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				check(e);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				check(e);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				check(e);
			}
			
			// Typing into the empty trailing row turns it into a real header and adds a new empty row below.
			private void check(DocumentEvent e) {
				// Only the current trailing row reacts, so later edits to a promoted row do
				// nothing; promoting the row at y 140 creates the next one at 160. Typing into the
				// value field alone never promotes a row.
				if (Display.nextHeader == thisHeader) {
					thisHeader.enabled.setVisible(true);
					Display.headers.add(thisHeader);
					Display.nextHeader = new Header(y + 20);
					Display.nextHeader.addToJPanel(Display.contentPane);
					// Repaints the panel so the newly added row is drawn.
					Display.contentPane.repaint();
				}
			}
		});
		
		value.addFocusListener(new FocusListener() {
			@Override public void focusLost(FocusEvent e) {
				// Moves the caret back to the start so a long value shows its beginning after
				// editing.
				value.setCaretPosition(0);
			}
			
			@Override public void focusGained(FocusEvent e) {}
		});
	}
	
	/**
	 * Adds the three components at their preset bounds; it does not repaint, so callers after
	 * startup must do that.
	 */
	public void addToJPanel(JPanel panel) {
		panel.add(enabled);
		panel.add(name);
		panel.add(value);
	}
	
}
