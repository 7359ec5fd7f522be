/*
 * Runs the real server and client in one JVM for the whole class, joined over loopback, with one
 * shared session set up once before any test. The setup waits for both start-up screens, adds a
 * single room in group 0 at grid 3,4 with its spawn point at 450,300, starts the server on a free
 * port and logs in as alice. The tests then read the static fields of both sides, polling with
 * waitFor because the packets arrive on network threads. Since the session is shared, each test
 * leaves state the others may see, and the chat test counts on no other test having chatted.
 */
package sylaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sylaza.TestUtil.key;
import static sylaza.TestUtil.chat;
import static sylaza.TestUtil.waitFor;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import sylaza.clientstuff.ClientGraphics;
import sylaza.clientstuff.MPClient;
import sylaza.clientstuff.Menu;
import sylaza.serverstuff.MPServer;
import sylaza.serverstuff.Room;
import sylaza.serverstuff.TextPack;
import sylaza.serverstuff.WorldEditor;

/** The real server and client in one JVM, joined over loopback. */
public class SessionTest {

	/**
	 * The order matters: the server's main and the client's construction come first, and the world
	 * is filled only after both start-up screens have drawn their error text. After that the
	 * server is started and the client connects.
	 */
	@BeforeAll
	static void login() throws Exception {
		MPServer.main(new String[0]);
		// invokeAndWait builds the client on the Swing event thread and returns only once the
		// constructor has finished.
		SwingUtilities.invokeAndWait(() -> MPClient.myClient = new MPClient());
		// A non-null error image is taken as the sign that the screen's start-up has run.
		waitFor("editor startup", () -> WorldEditor.errorText != null);
		waitFor("menu startup", () -> Menu.errorText != null);
		// A 250 by 250 background and null for the other two images is enough for the server to
		// send the room.
		WorldEditor.rooms.add(new Room(0, 3, 4, new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB), null, null));
		WorldEditor.spawnG = 0;
		WorldEditor.spawnRX = 3;
		WorldEditor.spawnRY = 4;
		WorldEditor.spawnX = 450;
		WorldEditor.spawnY = 300;
		int port = TestUtil.freePort();
		MPServer.myServer.startServer(port);
		Menu.username = "alice";
		MPClient.myClient.connectToServer("127.0.0.1:" + port);
		// The connection is asynchronous, so this blocks for up to twenty seconds until the client
		// reports the world loaded.
		waitFor("login", () -> ClientGraphics.loaded);
	}

	@Test
	void clientLogsInToTheSpawnRoom() throws Exception {
		assertNotNull(ClientGraphics.rooms.get(0)[3][4]);
		// The player's x is the spawn's 450 less the client's left offset, and its y is 300 less
		// 32, so 268.
		assertEquals(450 - MPClient.leftoffset, ClientGraphics.player.x);
		assertEquals(300 - 32, ClientGraphics.player.y);
		assertEquals(3, ClientGraphics.player.roomx);
		assertEquals(4, ClientGraphics.player.roomy);
		// The server's own record (x 450) is replaced by the one the client sends.
		waitFor("server player list", () -> sylaza.serverstuff.NetworkListener.players.get(0).x == 250);
		assertEquals("alice", sylaza.serverstuff.NetworkListener.players.get(0).myName);
	}

	@Test
	void chatLinesAndRollsReachServerAndClient() throws Exception {
		chat("hello world");
		waitFor("chat line", () -> ClientGraphics.chatHistory.size() == 1);
		chat("/d 6");
		waitFor("roll", () -> ClientGraphics.chatHistory.size() == 2);
		List<TextPack> server = sylaza.serverstuff.NetworkListener.chatHistory;
		assertEquals("<alice> hello world", server.get(0).text);
		assertEquals("<alice> hello world", ClientGraphics.chatHistory.get(0).text);
		// The roll has to name a value from 1 to 6, and the message is passed to the assertion so
		// a mismatch prints the text that actually arrived.
		assertTrue(server.get(1).text.matches("\\*\\*alice rolled a [1-6] out of 6!"), server.get(1).text);
		assertEquals(server.get(1).text, ClientGraphics.chatHistory.get(1).text);
	}

	@Test
	void animationKeyIsPlayedBackByTheServer() throws Exception {
		// Key 2 sends an animation request, and the server echoes it back, which raises
		// animationsPassed to 1.
		ClientGraphics.keyPressed(key(KeyEvent.VK_2, '2'));
		waitFor("animation from the server", () -> ClientGraphics.player.animationsPassed == 1);
		// paint clears waiting once our animation has run to its end
		waitFor("animation played", () -> !ClientGraphics.waiting);
	}

	@Test
	void musicUrlReachesTheClientsMusicThread() throws Exception {
		// The HTTP handler runs on the server's own thread while the test reads this list, so a
		// thread-safe list is used.
		List<String> requested = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			// A 404 with length -1 answers with no body, because the test only needs to see that
			// the request arrived.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/song.mp3";
			// Only the server's static field is set, and the client learns of the change through
			// the live session.
			sylaza.serverstuff.NetworkListener.music = url;
			waitFor("music request", () -> !requested.isEmpty());
			// The client requests the song's path with a trailing slash added.
			assertEquals("/song.mp3/", requested.get(0));
			assertEquals(url, sylaza.clientstuff.NetworkListener.music);
		} finally {
			// The server is stopped in finally so it does not outlive a wait that timed out.
			http.stop(0);
		}
	}
}
