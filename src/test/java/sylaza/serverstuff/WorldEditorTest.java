/*
 * Drives the world editor through ParentPanel clicks on a 900 by 500 panel, with a file chooser
 * that never opens a dialog and instead approves the file named by chosen. The tests cover making
 * rooms from a grid cell and from one large image, a save and load round trip, group deletion
 * renumbering the later groups, and Clear All in a room. Before each test the server menu and
 * editor start up again and the edit world button is clicked, so each test begins on the grid
 * view.
 */
package sylaza.serverstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static sylaza.TestUtil.click;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sylaza.clientstuff.Teleporter;

public class WorldEditorTest {
	@TempDir
	Path dir;

	/** Approves whatever file or folder the test last chose. */
	static File chosen;

	@BeforeEach
	void openEditor() {
		// The fixed panel size keeps the click coordinates below on the intended buttons and
		// cells.
		ParentPanel.wid = 900;
		ParentPanel.hei = 500;
		ParentPanel.panelMode = 0;
		ServerMenu.startup();
		WorldEditor.startup();
		// This chooser skips the dialog: it selects the chosen file and approves it, and save
		// takes the same path.
		WorldEditor.fileChoose = new JFileChooser() {
			public int showOpenDialog(Component parent) {
				setSelectedFile(chosen);
				return APPROVE_OPTION;
			}
			public int showSaveDialog(Component parent) {
				return showOpenDialog(parent);
			}
		};
		ParentPanel.mousePressed(click(300, 360));	// the main menu's edit world button
		assertEquals(1, ParentPanel.panelMode);
	}

	@Test
	void gridClickMakesARoomAndAutoLoadSplitsAnImage() throws Exception {
		// The background is 100 by 100, yet the room made from it ends up 250 by 250.
		chosen = folderWithBg(100, 100, List.of());
		// This click falls on grid cell 2,2.
		ParentPanel.mousePressed(click(327, 130));
		assertEquals(1, WorldEditor.rooms.size());
		Room made = WorldEditor.rooms.get(0);
		assertEquals(2, made.gridX);
		assertEquals(2, made.gridY);
		assertEquals(250, made.bg.getWidth());
		assertEquals(250, made.bg.getHeight());

		// A 500 by 750 image splits into 2 columns by 3 rows of 250 pixel tiles. Pixel 250,0 is
		// the top-left corner of tile 1,0, so clearing it drops that tile and leaves five rooms.
		chosen = folderWithBg(500, 750, List.of(new int[] {250, 0}));
		WorldEditor.rooms.clear();
		ParentPanel.mousePressed(click(800, 100));	// the auto button
		List<String> places = new ArrayList<>();
		for (Room r : WorldEditor.rooms) places.add(r.gridX + "," + r.gridY + ":" + r.bg.getWidth() + "x" + r.bg.getHeight());
		assertEquals(List.of("0,0:250x250", "0,1:250x250", "0,2:250x250", "1,1:250x250", "1,2:250x250"), places);
	}

	@Test
	void savedWorldLoadsBack() throws Exception {
		WorldEditor.rooms.add(new Room(0, 1, 1, new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB), null, null));
		ParentPanel.mousePressed(click(277, 80));	// open room 1,1
		// The rain button, which loads back as precipitation type 1 with droplets.
		ParentPanel.mousePressed(click(800, 295));	// rain
		ParentPanel.mousePressed(click(100, 50));	// spawn tool
		// The spawn click at 450,250 is stored as 450,225.
		ParentPanel.mousePressed(click(450, 250));
		ParentPanel.mousePressed(click(100, 100));	// teleporter tool
		// The teleporter is dragged from 300,100 to 350,200 and is stored as 98,75 to 148,175.
		ParentPanel.mousePressed(click(300, 100));
		ParentPanel.mouseDragged(click(350, 200));
		ParentPanel.mouseReleased(click(350, 200));
		// The destination click at 400,350 is stored as 198,325 in room 1,1.
		ParentPanel.mousePressed(click(400, 350));	// its destination
		chosen = dir.resolve("world.dat").toFile();
		WorldEditor.save();
		ParentPanel.mousePressed(click(800, 465));	// back to the grid
		ParentPanel.mousePressed(click(100, 430));	// two new groups, and the third selected
		ParentPanel.mousePressed(click(100, 430));
		ParentPanel.mousePressed(click(100, 190));

		WorldEditor.rooms.clear();
		// Setting every spawn field to -1 makes sure the values checked below came from the file.
		WorldEditor.spawnG = WorldEditor.spawnRX = WorldEditor.spawnRY = WorldEditor.spawnX = WorldEditor.spawnY = -1;
		WorldEditor.load();

		assertEquals(1, WorldEditor.rooms.size());
		// A single group icon shows that the groups added after the save are gone.
		assertEquals(1, WorldEditor.groupIcons.size());
		Room r = WorldEditor.rooms.get(0);
		assertEquals(1, r.precipiType);
		assertNotNull(r.droplets);
		assertEquals(List.of(0, 1, 1, 450, 225), List.of(WorldEditor.spawnG, WorldEditor.spawnRX, WorldEditor.spawnRY, WorldEditor.spawnX, WorldEditor.spawnY));
		Teleporter t = r.teles.get(0);
		assertEquals(List.of(98, 75, 148, 175), List.of(t.x, t.y, t.x2, t.y2));
		assertEquals(List.of(0, 1, 1, 198, 325), List.of(t.dgroup, t.droomx, t.droomy, t.dx, t.dy));
		assertEquals(1, r.teleMarkers.size());
		// The loaded marker points to the same teleporter object that the room holds.
		assertSame(t, r.teleMarkers.get(0).myParent);

		chosen = folderWithBg(100, 100, List.of());
		ParentPanel.mousePressed(click(327, 130));	// an empty cell of the one loaded group
		// The new room lands in group 0, the loaded group, which is left selected.
		assertEquals(0, WorldEditor.rooms.get(1).group);
	}

	@Test
	void deletingAGroupShiftsTheSpawnAndTeleportersOfTheGroupsAfterIt() {
		// Two added groups make three, so group 2 exists.
		ParentPanel.mousePressed(click(100, 430));	// two new groups
		ParentPanel.mousePressed(click(100, 430));
		Room far = new Room(2, 1, 1, new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB), null, null);
		Teleporter t = new Teleporter(2, 1, 1, 10, 10);
		t.setDestination(2, 1, 1, 50, 50);
		far.addTeleporter(t);
		WorldEditor.rooms.add(far);
		WorldEditor.spawnG = 2;
		ParentPanel.mousePressed(click(800, 150));	// delete the selected group, the first
		// The room, the teleporter's destination and the spawn point all move from group 2 to
		// group 1.
		assertEquals(List.of(1, 1, 1), List.of(far.group, t.dgroup, WorldEditor.spawnG));
	}

	@Test
	void clearAllAndTheRoomsMiddleBandTakeClicks() {
		Room here = new Room(0, 1, 1, new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB), null, null);
		Room there = new Room(0, 2, 2, new BufferedImage(250, 250, BufferedImage.TYPE_INT_ARGB), null, null);
		Teleporter t = new Teleporter(0, 1, 1, 10, 10);
		here.addTeleporter(t);
		TeleportMarker marker = new TeleportMarker(50, 50);
		marker.myParent = t;
		there.teleMarkers.add(marker);
		WorldEditor.rooms.add(here);
		WorldEditor.rooms.add(there);
		ParentPanel.mousePressed(click(277, 80));	// open room 1,1
		// Clear All empties this room's teleporters and also removes the marker in room 2,2 whose
		// parent is one of them.
		ParentPanel.mousePressed(click(25, 295));	// Clear All
		assertEquals(0, here.teles.size());
		assertEquals(0, there.teleMarkers.size());

		ParentPanel.mousePressed(click(100, 50));	// spawn tool
		// The click at 450,295 lands in the room's middle band and sets the spawn at 450,270 in
		// room 1,1.
		ParentPanel.mousePressed(click(450, 295));
		assertEquals(List.of(0, 1, 1, 450, 270), List.of(WorldEditor.spawnG, WorldEditor.spawnRX, WorldEditor.spawnRY, WorldEditor.spawnX, WorldEditor.spawnY));
	}

	/** A room folder whose bg.png is opaque but for the tiles whose top-left corners are listed. */
	File folderWithBg(int w, int h, List<int[]> blank) throws Exception {
		File folder = Files.createTempDirectory(dir, "room").toFile();
		BufferedImage bg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bg.getGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, w, h);
		// An alpha of 0 at a tile's corner pixel is enough for the auto split to skip that tile.
		for (int[] corner : blank) bg.setRGB(corner[0], corner[1], 0);
		ImageIO.write(bg, "png", new File(folder, "bg.png"));
		return folder;
	}
}
