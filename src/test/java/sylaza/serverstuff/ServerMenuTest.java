/*
 * Starts the server program and drives its launch screen with clicks and key presses sent through
 * ParentPanel, at fixed panel coordinates. It checks field editing and that Go refuses a world
 * without a spawn point and then one without a port. Once both are given, it checks that the
 * server is listening.
 */
package sylaza.serverstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static sylaza.TestUtil.click;
import static sylaza.TestUtil.key;
import static sylaza.TestUtil.typed;
import static sylaza.TestUtil.waitFor;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import sylaza.TestUtil;

public class ServerMenuTest {

	@Test
	void launchFieldsAndGo() throws Exception {
		MPServer.main(new String[0]);
		waitFor("menu startup", () -> WorldEditor.errorText != null && ServerMenu.errorText != null);
		// Start moves the menu to mode 3, the launch form.
		ParentPanel.mousePressed(click(600, 360));	// start server
		assertEquals(3, ServerMenu.menuMode);
		// Six backspaces empty the port field, and an empty field is held as port -1.
		for (int i = 0; i < 6; i++) ParentPanel.keyPressed(key(KeyEvent.VK_BACK_SPACE, '\b'));
		assertEquals(-1, ServerMenu.port);
		assertEquals("", ServerMenu.portString);

		ParentPanel.mousePressed(click(450, 225));	// max players
		// Typing 0, x, 3, 0 leaves the value 30 and the text "30".
		type("0x30");
		assertEquals(30, ServerMenu.maxPlayers);
		assertEquals("30", ServerMenu.maxPlayersString);
		ParentPanel.keyPressed(key(KeyEvent.VK_BACK_SPACE, '\b'));
		// One backspace removes the last digit, leaving 3.
		assertEquals(3, ServerMenu.maxPlayers);
		ParentPanel.mousePressed(click(450, 335));	// size limit
		type("16");
		assertEquals(16, ServerMenu.maxSize);

		// A room is added so the check that fails next is the missing spawn point.
		WorldEditor.rooms.add(new Room(0, 0, 0, new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB), null, null));
		BufferedImage noError = ServerMenu.errorText;
		ParentPanel.mousePressed(click(450, 460));	// go, without a spawn point
		assertNotSame(noError, ServerMenu.errorText);
		// The error image changes and the menu stays on the form.
		assertEquals(3, ServerMenu.menuMode);

		WorldEditor.spawnG = WorldEditor.spawnRX = WorldEditor.spawnRY = 0;
		BufferedImage spawnError = ServerMenu.errorText;
		ParentPanel.mousePressed(click(450, 460));	// go, without a port
		assertNotSame(spawnError, ServerMenu.errorText);
		// With no port, no server object has been created.
		assertNull(MPServer.server);

		int port = TestUtil.freePort();
		ParentPanel.mousePressed(click(450, 115));	// port
		type(Integer.toString(port));
		assertEquals(port, ServerMenu.port);
		ParentPanel.mousePressed(click(450, 460));
		assertEquals(2, ServerMenu.menuMode);
		// The connect succeeds only if the server is accepting on that port.
		new Socket("127.0.0.1", port).close();
	}

	private static void type(String text) {
		for (KeyEvent k : typed(text)) ParentPanel.keyPressed(k);
	}
}
