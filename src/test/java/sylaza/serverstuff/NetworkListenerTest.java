/*
 * Drives the server's packet handler directly, with Recorder connections that keep what they are
 * sent instead of using a network. Before each test a fresh world is built: two rooms in group 0
 * at 0,0 and 1,0, with the spawn point at 300,200 in room 1,0. Player numbering starts again from
 * 0, and a new listener queues one room pack per room. A login sends the first room, each
 * INeedMoreRooms with a count n sends room n, and a count equal to the number of rooms brings
 * LoginAccepted. Player updates then get back, in turn, whatever the player lacks, or the player
 * list once nothing is missing.
 */
package sylaza.serverstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.esotericsoftware.kryonet.Connection;

import sylaza.clientstuff.MPClient;
import sylaza.clientstuff.PlayerInfo;

public class NetworkListenerTest {
	/** A connection that keeps what it is sent. */
	static class Recorder extends Connection {
		/**
		 * The counter is static, so IDs keep rising across tests and are never reused within a
		 * run.
		 */
		static int connections;
		final int id = ++connections;
		final List<Object> sent = new ArrayList<>();

		public int getID() {
			return id;
		}

		public int sendTCP(Object o) {
			sent.add(o);
			return 0;
		}

		Object last() {
			return sent.get(sent.size() - 1);
		}
	}

	NetworkListener nl;

	@BeforeEach
	void world() {
		ServerMenu.startup();
		WorldEditor.startup();
		BufferedImage bg = new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB);
		WorldEditor.rooms.add(new Room(0, 0, 0, bg, null, null));
		WorldEditor.rooms.add(new Room(0, 1, 0, bg, null, null));
		WorldEditor.spawnG = 0;
		WorldEditor.spawnRX = 1;
		WorldEditor.spawnRY = 0;
		WorldEditor.spawnX = 300;
		WorldEditor.spawnY = 200;
		MPServer.assignIndex = 0;
		nl = new NetworkListener();
		for (Room r : WorldEditor.rooms) nl.roomsToSend.add(new RoomPack(r, false));
	}

	@Test
	void fullServerRefusesTheLogin() {
		// One slot with one valid player already taken leaves the server full.
		ServerMenu.maxPlayers = 1;
		ServerMenu.validPlayers.add(0);
		Recorder c = new Recorder();
		nl.received(c, new Packet.Packet0LoginRequest());
		// The refusal comes as a logout packet with accepted false.
		assertFalse(((Packet.Packet4LogoutAccepted) c.last()).accepted);
	}

	@Test
	void roomsGoOutOneAtATimeThenTheSpawn() throws Exception {
		Recorder c = new Recorder();
		nl.received(c, loginRequest());
		// The first room is sent as the same RoomPack object that was queued, not as a copy made
		// for the send.
		assertSame(nl.roomsToSend.get(0), ((Packet.Packet10RoomPack) c.last()).r);
		Packet.Packet11INeedMoreRooms more = new Packet.Packet11INeedMoreRooms();
		more.roomsreceived = 1;
		nl.received(c, more);
		assertSame(nl.roomsToSend.get(1), ((Packet.Packet10RoomPack) c.last()).r);
		more.roomsreceived = 2;
		nl.received(c, more);
		Packet.Packet1LoginAccepted accepted = (Packet.Packet1LoginAccepted) c.last();
		assertEquals(List.of(true, 0, 0, 1, 0, 300, 200), List.of(accepted.accepted, accepted.assignNum, accepted.spawnG,
				accepted.spawnRX, accepted.spawnRY, accepted.spawnX, accepted.spawnY));
		// Two rooms and the acceptance make three packets, so nothing else was sent along the way.
		assertEquals(3, c.sent.size());
	}

	@Test
	void animationsAndMusicReachTheOtherPlayers() throws Exception {
		Recorder alice = login(), bob = login();
		Packet.Packet5Animation anim = new Packet.Packet5Animation();
		// Alice, player 0, asks for animation 2 under index 0.
		anim.aindex = anim.playerNum = 0;
		anim.animation = 2;
		nl.received(alice, anim);
		// The sender only gets an acknowledgement back.
		assertEquals(Packet.Packet6AnimationReceived.class, alice.last().getClass());
		// Bob's update shows he has seen no animations, so the reply is alice's animation,
		// animation 2 for player 0.
		nl.received(bob, update(1, 0));
		Packet.Packet7AnimatePlayer seen = (Packet.Packet7AnimatePlayer) bob.last();
		assertEquals(List.of(0, 2), List.of(seen.playerNum, seen.aanimation));

		NetworkListener.music = "http://127.0.0.1/song.mp3";
		Recorder[] players = {alice, bob};
		// Each player gets the music change on the first update after it is set, and on the next
		// one gets the player list. The music is therefore sent once per player.
		for (int me = 0; me < players.length; me++) {
			Recorder player = players[me];
			nl.received(player, update(me, 1));
			assertEquals(NetworkListener.music, ((Packet.Packet14MusicChange) player.last()).m);
			nl.received(player, update(me, 1));
			// The list that is sent is the server's own static list.
			assertSame(NetworkListener.players, ((Packet.Packet2Message) player.last()).obj);
		}
	}

	@Test
	void overlappingLoginsKeepTheirOwnImages() throws Exception {
		// Both logins start before either finishes taking rooms, so their images are pending at
		// the same time.
		Recorder alice = new Recorder(), bob = new Recorder();
		Packet.Packet0LoginRequest aliceLogin = loginRequest(), bobLogin = loginRequest();
		nl.received(alice, aliceLogin);
		nl.received(bob, bobLogin);
		Packet.Packet11INeedMoreRooms more = new Packet.Packet11INeedMoreRooms();
		// A count equal to the number of rooms skips straight to the acceptance.
		more.roomsreceived = nl.roomsToSend.size();
		nl.received(alice, more);
		nl.received(bob, more);
		// Each image is filed under the number that player was given, not swapped with the other
		// one.
		assertSame(aliceLogin.img, NetworkListener.playerImages.get(((Packet.Packet1LoginAccepted) alice.last()).assignNum));
		assertSame(bobLogin.img, NetworkListener.playerImages.get(((Packet.Packet1LoginAccepted) bob.last()).assignNum));
	}

	@Test
	void serverListsNewPlayersAndADisconnectClearsOnlyItsOwn() throws Exception {
		new Recorder();	// a connection that never logs in, so IDs run one ahead of player numbers
		Recorder alice = login(), bob = login();
		// Menu mode 2 makes paint list the connected players, and two names show that both logins
		// were counted.
		ServerMenu.menuMode = 2;
		Graphics screen = new BufferedImage(900, 500, BufferedImage.TYPE_INT_ARGB).getGraphics();
		ServerMenu.paint(screen, 900, 500);
		assertEquals(2, ServerMenu.playerNames.size());
		// Alice's connection ID is 2 but her player number is 0, so this checks that only slot 0
		// is cleared.
		nl.disconnected(alice);
		assertNull(NetworkListener.playerImages.get(0));
		assertNotNull(NetworkListener.playerImages.get(1));

		Recorder carol = login();	// gone before bob has her image and animations: both are skipped
		ServerMenu.paint(screen, 900, 500);
		nl.disconnected(carol);
		Packet.Packet2Message behind = update(1, 0);
		((PlayerInfo) behind.obj).imagesAlreadyGotten = ((PlayerInfo) behind.obj).animationsAlreadyGotten = 2;
		// The update claims two images and two animation sets, so the only one missing is carol's
		// slot 2, which has been emptied. It is skipped and bob gets the player list.
		nl.received(bob, behind);
		assertSame(NetworkListener.players, ((Packet.Packet2Message) bob.last()).obj);
	}

	Recorder login() throws Exception {
		Recorder c = new Recorder();
		nl.received(c, loginRequest());
		Packet.Packet11INeedMoreRooms more = new Packet.Packet11INeedMoreRooms();
		more.roomsreceived = nl.roomsToSend.size();
		// Asking with the full room count completes the login in one step.
		nl.received(c, more);
		return c;
	}

	/** A player's update once it has every image, animation set and chat line. */
	Packet.Packet2Message update(int myNum, int animationsPassed) {
		PlayerInfo p = new PlayerInfo();
		p.myNum = myNum;
		// Counts equal to the server's current sizes mean there is nothing new to send.
		p.imagesAlreadyGotten = NetworkListener.playerImages.size();
		p.animationsAlreadyGotten = NetworkListener.playerImages.size();
		p.animationsPassed = animationsPassed;
		p.stringsAlreadyGotten = NetworkListener.chatHistory.size();
		Packet.Packet2Message m = new Packet.Packet2Message();
		m.obj = p;
		return m;
	}

	static Packet.Packet0LoginRequest loginRequest() throws Exception {
		Packet.Packet0LoginRequest request = new Packet.Packet0LoginRequest();
		// The client's bundled sprite sheet serves as real image bytes, and the animation list is
		// left empty.
		try (InputStream in = MPClient.class.getResourceAsStream("img/char.png")) {
			request.img = in.readAllBytes();
		}
		request.anim = new ArrayList<>();
		return request;
	}
}
