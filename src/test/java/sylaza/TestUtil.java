/*
 * Gives the tests a bounded poll for conditions set by other threads, a free port number, and
 * synthetic key and mouse events with one shared source component. The chat and typing helpers
 * feed ClientGraphics.keyPressed directly, without going through any window. openChooser polls the
 * open windows until a dialog holding a file chooser is showing.
 */
package sylaza;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import sylaza.clientstuff.ClientGraphics;

import static org.junit.jupiter.api.Assertions.fail;

/** Waiting, free ports and input events for the tests. */
public class TestUtil {
	/**
	 * The events need a source, but this panel is never shown or added to any window.
	 */
	public static final Component SOURCE = new JPanel();

	/**
	 * Checks the condition every 10 ms for up to 20 seconds, and fail throws out of the loop once
	 * the deadline has passed.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	public static int freePort() throws IOException {
		// Binding to port 0 picks a free port, and try-with-resources closes the socket before the
		// number is returned, so the caller can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static KeyEvent key(int code, char c) {
		// A KEY_PRESSED event with time 0 and no modifiers; callers pass CHAR_UNDEFINED for keys
		// that type nothing.
		return new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, 0, 0, code, c);
	}

	/** Key events that type the text, one character each. */
	public static KeyEvent[] typed(String text) {
		KeyEvent[] keys = new KeyEvent[text.length()];
		// The extended key code is derived from each character, so the letters, digits and symbols
		// of the text all get a matching code.
		for (int i = 0; i < keys.length; i++) keys[i] = key(KeyEvent.getExtendedKeyCodeForChar(text.charAt(i)), text.charAt(i));
		return keys;
	}

	/** Enter, the line and Enter, through the chat room's key handler. */
	public static void chat(String line) {
		ClientGraphics.keyPressed(key(KeyEvent.VK_ENTER, '\n'));
		for (KeyEvent k : typed(line)) ClientGraphics.keyPressed(k);
		ClientGraphics.keyPressed(key(KeyEvent.VK_ENTER, '\n'));
	}

	/** The file chooser of the dialog that the program has open, once it shows. */
	public static JFileChooser openChooser() throws InterruptedException {
		JFileChooser[] found = new JFileChooser[1];
		waitFor("a file chooser", () -> {
			// Every window is checked on each poll, and if more than one matches, the last one
			// found is kept.
			for (Window w : Window.getWindows()) {
				// Only a showing dialog whose content pane's first component is the chooser
				// counts.
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					found[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static MouseEvent click(int x, int y) {
		// A left-button press with a click count of 1 at the given panel coordinates.
		return new MouseEvent(SOURCE, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}
}
