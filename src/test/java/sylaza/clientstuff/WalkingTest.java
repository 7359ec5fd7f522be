/*
 * Drives the client walk loop through one scenario on shared static state. A collision-map wall
 * blocks a rightward walk, and walking past a room edge enters the neighbouring room. A teleporter
 * then switches the room group and position, and an undersized collision map still lets an upward
 * walk cross into the room above.
 */
package sylaza.clientstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sylaza.TestUtil.key;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import sylaza.serverstuff.Room;

public class WalkingTest {

	@Test
	void wallsStopTheWalkEdgesLeadOnAndTeleportersMove() throws Exception {
		MPClient.playerBufferedImage = ImageIO.read(MPClient.class.getResource("img/char.png"));
		ClientGraphics.startUpChatroom();
		BufferedImage cmap = new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB);
		Graphics g = cmap.getGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(150, 0, 1, 100);	// a wall at x 300 in room coordinates, over the top 200 px
		// Arrays are indexed [roomx][roomy], so second[2][2] is the room above second[2][3].
		Room[][] first = new Room[10][10], second = new Room[10][10];
		first[0][0] = new Room(0, 0, 0, null, cmap, null);
		first[1][0] = new Room(0, 1, 0, null, null, null);
		second[2][3] = new Room(1, 2, 3, null, null, null);
		second[2][2] = new Room(1, 2, 2, null, null, null);
		Teleporter t = new Teleporter(0, 1, 0, 60, 0);
		t.setCorner(100, 500);
		// These values are what the assertions after the walk expect: group 1, room (2, 3),
		// position (100, 120).
		t.setDestination(1, 2, 3, 100, 120);
		first[1][0].addTeleporter(t);
		// Insertion order gives the group number: first is group 0 and second is group 1.
		ClientGraphics.rooms.add(first);
		ClientGraphics.rooms.add(second);
		PlayerInfo p = ClientGraphics.player;
		p.x = 200;
		p.y = 100;

		ClientGraphics.keyPressed(key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		for (int i = 0; i < 100; i++) ClientGraphics.step();
		// The walk stops one pixel short of the wall.
		assertEquals(299, p.x);
		assertEquals(0, p.roomx);

		p.y = 300;	// below the wall
		for (int i = 0; i < 70; i++) ClientGraphics.step();
		assertEquals(1, p.roomx);

		// The cap of 30 steps makes a missed teleporter fail the assertions instead of looping
		// forever.
		for (int i = 0; i < 30 && p.group == 0; i++) ClientGraphics.step();
		ClientGraphics.keyReleased(key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(1, p.group);
		assertEquals(2, p.roomx);
		assertEquals(3, p.roomy);
		assertEquals(100, p.x);
		assertEquals(120, p.y);

		// A collision map too small to sample sends the walk up through the fallback path.
		second[2][3].cmap = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		ClientGraphics.keyPressed(key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		for (int i = 0; i < 100 && p.roomy == 3; i++) ClientGraphics.step();
		assertEquals(2, p.roomy);
		// Crossing upward places the player at the bottom edge of the new room.
		assertEquals(499, p.y);
	}
}
