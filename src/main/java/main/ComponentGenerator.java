/*
 * Static factories that build Swing labels, radio buttons, check boxes and text fields with their
 * colours, font, state, location and size set in a single call.
 */
package main;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ComponentGenerator {

	public static JLabel createJLabel(String text, Color fg, Font font, int locX, int locY, int sizeX, int sizeY) {
		JLabel jl = new JLabel(text);
		jl.setForeground(fg);
		jl.setFont(font);
		// Location and size only hold as given when the parent panel has no layout manager, as the
		// window's content panel does.
		jl.setLocation(locX, locY);
		jl.setSize(sizeX, sizeY);
		return jl;
	}
	
	public static JRadioButton createJRadioButton(boolean selected, boolean enabled, int locX, int locY, Color bg, int sizeX, int sizeY) {
		JRadioButton jrb = new JRadioButton();
		jrb.setSelected(selected);
		jrb.setEnabled(enabled);
		jrb.setLocation(locX, locY);
		jrb.setBackground(bg);
		jrb.setSize(sizeX, sizeY);
		return jrb;
	}
	
	public static JCheckBox createJCheckBox(boolean selected, int locX, int locY, Color bg, int sizeX, int sizeY) {
		JCheckBox jcb = new JCheckBox();
		jcb.setSelected(selected);
		jcb.setLocation(locX, locY);
		jcb.setBackground(bg);
		jcb.setSize(sizeX, sizeY);
		return jcb;
	}
	
	/**
	 * Foreground colour and font are not set here, so callers set them afterwards, as Display does
	 * for the URL field.
	 */
	public static JTextField createJTextField(String text, int locX, int locY, Color bg, int sizeX, int sizeY, boolean enabled, String tooltipText) {
		JTextField jtf = new JTextField();
		jtf.setText(text);
		jtf.setLocation(locX, locY);
		jtf.setBackground(bg);
		jtf.setSize(sizeX, sizeY);
		jtf.setEnabled(enabled);
		jtf.setToolTipText(tooltipText);
		return jtf;
	}
	
}
