package sylaza.clientstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sylaza.TestUtil.chat;
import static sylaza.TestUtil.waitFor;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.esotericsoftware.kryonet.Client;

import sylaza.TestUtil;
import sylaza.serverstuff.Packet.Packet0LoginRequest;
import sylaza.serverstuff.Packet.Packet13PermissionGranted;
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
		errorBefore = Menu.errorText;
		Menu.username = "bob";
	}

	@Test
	void badChatCommandsShowAnErrorAndSendNothing() {
		ClientGraphics.startUpChatroom();
		for (String line : List.of("/d six", "/nick    ", "/nick WWWWWWWWWWWWWWWWWWWWWWWWWWWW", "/nick CharaDevBob", "/dance")) {
			ClientGraphics.errorTimer = 0;
			chat(line);
			assertEquals(120, ClientGraphics.errorTimer, line);
			assertFalse(ClientGraphics.messaging, line);
			assertNull(ClientGraphics.messageToSend, line);
			assertEquals("bob", Menu.username, line);
		}
	}

	@Test
	void closedPortShowsAnErrorAndNamesTheBlank() throws Exception {
		Menu.username = "";
		MPClient.myClient.connectToServer("127.0.0.1:" + TestUtil.freePort());
		assertNotSame(errorBefore, Menu.errorText);
		assertEquals(0, MotherPanel.panelMode);
		assertNotEquals("", Menu.username);
	}

	@Test
	void incompatibleServerIsRefused() {
		Recorder c = listen();
		Packet13PermissionGranted answer = new Packet13PermissionGranted();
		answer.serverVersion = 11;
		answer.compatibleVersions = "10 11";
		listener(c).received(c, answer);
		assertNotSame(errorBefore, Menu.errorText);
		assertTrue(c.closed);
		assertTrue(c.sent.isEmpty());
	}

	@Test
	void sizeLimitShrinksTheSpriteBeforeLogin() {
		Recorder c = listen();
		Packet13PermissionGranted answer = new Packet13PermissionGranted();
		answer.serverVersion = MPClient.version;
		answer.maxSize = 16;
		listener(c).received(c, answer);
		Packet0LoginRequest request = (Packet0LoginRequest) c.sent.get(0);
		BufferedImage sheet = RoomPack.byteArrayToBIMG(request.img);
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
		nl.init(c);
		return nl;
	}
}
