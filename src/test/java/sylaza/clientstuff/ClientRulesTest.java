/*
 * Tests client rules without a server, on one client window opened once for the class. Recorder
 * stands in for the network client, so the packets the client would send can be inspected and its
 * closing can be seen. The packet handlers are driven by calling NetworkListener.received with
 * hand-made packets. The tests share the static state of Menu, ClientGraphics and MPClient, so
 * before each test the menu's current error image is noted and the username is reset to bob, and
 * each test puts back any mode it turned on.
 */
package sylaza.clientstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sylaza.TestUtil.chat;
import static sylaza.TestUtil.key;
import static sylaza.TestUtil.waitFor;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.esotericsoftware.kryonet.Client;

import sylaza.TestUtil;
import sylaza.serverstuff.Packet.Packet0LoginRequest;
import sylaza.serverstuff.Packet.Packet13PermissionGranted;
import sylaza.serverstuff.Room;
import sylaza.serverstuff.RoomPack;

public class ClientRulesTest {
	/** A client that keeps what it is sent instead of sending it. */
	static class Recorder extends Client {
		final List<Object> sent = new ArrayList<>();
		boolean closed;

		public int sendTCP(Object o) {
			sent.add(o);
			return 0;
		}

		public void close() {
			closed = true;
			super.close();
		}
	}

	@BeforeAll
	static void openClient() throws Exception {
		SwingUtilities.invokeAndWait(() -> MPClient.myClient = new MPClient());
		waitFor("menu startup", () -> Menu.errorText != null);
	}

	BufferedImage errorBefore;

	@BeforeEach
	void menu() {
		// Error messages are drawn as new images, so a reference different from this one shows
		// that a new error was shown.
		errorBefore = Menu.errorText;
		Menu.username = "bob";
	}

	@Test
	void badChatCommandsShowAnErrorAndSendNothing() {
		ClientGraphics.startUpChatroom();
		// Each of these five lines must be rejected as it stands: the error timer is set to 120,
		// chat mode ends, nothing is queued to send, and the name stays bob.
		for (String line : List.of("/d six", "/nick    ", "/nick WWWWWWWWWWWWWWWWWWWWWWWWWWWW", "/nick CharaDevBob", "/dance")) {
			// Resetting to 0 first proves that this line, and not an earlier one, set the timer to
			// 120.
			ClientGraphics.errorTimer = 0;
			chat(line);
			assertEquals(120, ClientGraphics.errorTimer, line);
			assertFalse(ClientGraphics.messaging, line);
			assertNull(ClientGraphics.messageToSend, line);
			assertEquals("bob", Menu.username, line);
		}
	}

	@Test
	void keysWithoutACharAreNotTyped() {
		Menu.menuMode = 1;
		Menu.connectSelect = 0;
		Menu.IP = "";
		// A digit is typed into the IP field, and the arrow key's undefined char must add nothing,
		// leaving "1".
		Menu.keyPressed(key(KeyEvent.VK_1, '1'));
		Menu.keyPressed(key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		assertEquals("1", Menu.IP);

		ClientGraphics.startUpChatroom();
		ClientGraphics.keyPressed(key(KeyEvent.VK_ENTER, '\n'));
		ClientGraphics.keyPressed(key(KeyEvent.VK_H, 'h'));
		ClientGraphics.keyPressed(key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		ClientGraphics.keyPressed(key(KeyEvent.VK_ENTER, '\n'));
		// Only the h reaches the message, which is sent with the sender's name in angle brackets.
		assertEquals("<bob> h", ClientGraphics.messageToSend.text);
		// Chat mode is turned off so later tests in this class start with the chat closed.
		ClientGraphics.messaging = false;
	}

	@Test
	void closedPortShowsAnErrorAndNamesTheBlank() throws Exception {
		// A blank name checks that a failed connect still leaves the name filled in.
		Menu.username = "";
		// The port is closed again before the connect, so the connection is refused and the client
		// stays on the menu, with panel mode 0.
		MPClient.myClient.connectToServer("127.0.0.1:" + TestUtil.freePort());
		assertNotSame(errorBefore, Menu.errorText);
		assertEquals(0, MotherPanel.panelMode);
		assertNotEquals("", Menu.username);

		BufferedImage closedPortError = Menu.errorText;
		// A port that is not a number must also produce a new error image and must not leave the
		// menu.
		MPClient.myClient.connectToServer("127.0.0.1:port");
		assertNotSame(closedPortError, Menu.errorText);
		assertEquals(0, MotherPanel.panelMode);
	}

	@Test
	void cancelledSpriteChoiceKeepsTheAnimations() throws Exception {
		// On the event thread, as the connect screen calls it, so the cancel runs inside the dialog's modal loop.
		CompletableFuture<Void> choosing = CompletableFuture.runAsync(MPClient::changeSprite, SwingUtilities::invokeLater);
		// openChooser blocks the test thread until the dialog is showing, and the cancel is then
		// posted to the event thread.
		SwingUtilities.invokeAndWait(TestUtil.openChooser()::cancelSelection);
		// get waits until changeSprite has returned after the cancel.
		choosing.get();
		assertTrue(MPClient.animsValid[0]);
	}

	@Test
	void paintSkipsAPlayerWhoseSheetHasNotArrived() throws Exception {
		ClientGraphics.startUpChatroom();
		// Only cell 0,0 of the 10 by 10 grid holds a room.
		Room[][] grid = new Room[10][10];
		grid[0][0] = new Room(0, 0, 0, null, null, null);
		ClientGraphics.rooms.add(grid);
		ClientGraphics.myNum = ClientGraphics.player.myNum = 0;
		PlayerInfo other = new PlayerInfo(100, 100, 3);
		other.myNum = 1;
		// Two other players are listed but only one frame set is added, so the frames for player 1
		// do not exist yet. The test passes if paint draws without throwing.
		ClientGraphics.otherPlayers.add(new PlayerInfo());
		ClientGraphics.otherPlayers.add(other);
		ClientGraphics.otherPlayerFrames.add(ClientGraphics.playerFrames);
		ClientGraphics.loaded = true;
		ClientGraphics.paint(new BufferedImage(900, 500, BufferedImage.TYPE_INT_ARGB).getGraphics(), 900, 500);
		// loaded is reset so that later tests do not paint this made-up world.
		ClientGraphics.loaded = false;
	}

	@Test
	void clearRectangleLeavesTheAreaTransparent() {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		// The fill makes every pixel fully opaque before part of the image is cleared.
		image.getGraphics().fillRect(0, 0, 4, 4);
		ImageHelp.clearRectangle(image, 0, 0, 2, 2);
		// The top byte of getRGB is alpha: pixel 1,1 inside the cleared area must read 0, while
		// pixel 3,3 outside it stays 255.
		assertEquals(0, image.getRGB(1, 1) >>> 24);
		assertEquals(255, image.getRGB(3, 3) >>> 24);
	}

	@Test
	void brokenMusicStreamIsClosed() throws Exception {
		// The listener is bound to loopback only, with a backlog of 50.
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			NetworkListener.music = "http://127.0.0.1:" + server.getLocalPort() + "/song.mp3";
			MusicThread.start();
			try (Socket s = server.accept()) {
				// The timeout turns a client that never closes into a failing read rather than a
				// hung test.
				s.setSoTimeout(10000);
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!request.readLine().isEmpty());
				// a chunk cut short: the client's read fails, and it must close the connection
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\nab".getBytes());
				// The chunk announces 9 bytes but only "ab" follows, and shutting the output down
				// ends the response mid-chunk.
				s.shutdownOutput();
				// -1 means the client has closed its side of the connection.
				assertEquals(-1, request.read());
			}
		} finally {
			// The music thread is killed in finally so it does not keep running into later tests.
			MusicThread.kill("test");
		}
	}

	@Test
	void incompatibleServerIsRefused() {
		// listen installs a fresh Recorder as MPClient.client before the handler runs.
		Recorder c = listen();
		Packet13PermissionGranted answer = new Packet13PermissionGranted();
		answer.serverVersion = 11;
		answer.compatibleVersions = "10 11";
		listener(c).received(c, answer);
		assertNotSame(errorBefore, Menu.errorText);
		assertTrue(c.closed);
		// A refused server receives nothing, not even a login request.
		assertTrue(c.sent.isEmpty());
	}

	@Test
	void sizeLimitShrinksTheSpriteBeforeLogin() {
		Recorder c = listen();
		Packet13PermissionGranted answer = new Packet13PermissionGranted();
		answer.serverVersion = MPClient.version;
		// With the client's own version and a size limit of 16, the login still goes out, but with
		// shrunken images.
		answer.maxSize = 16;
		listener(c).received(c, answer);
		Packet0LoginRequest request = (Packet0LoginRequest) c.sent.get(0);
		BufferedImage sheet = RoomPack.byteArrayToBIMG(request.img);
		// The sheet must arrive as 48 by 32 and the first animation as 64 by 32, both read back
		// from the bytes that were sent.
		assertEquals(List.of(48, 32), List.of(sheet.getWidth(), sheet.getHeight()));
		BufferedImage anim = RoomPack.byteArrayToBIMG(request.anim.get(0));
		assertEquals(List.of(64, 32), List.of(anim.getWidth(), anim.getHeight()));
	}

	static Recorder listen() {
		Recorder c = new Recorder();
		MPClient.client = c;
		return c;
	}

	static NetworkListener listener(Client c) {
		NetworkListener nl = new NetworkListener();
		// init ties the listener to the recording client, which is then handed to received by each
		// test.
		nl.init(c);
		return nl;
	}
}
