package sylaza.serverstuff;

import java.awt.Graphics;
import java.io.Serializable;

import sylaza.clientstuff.Teleporter;

/**
 * Serializable, so myParent is saved along with the marker.
 */
public class TeleportMarker implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int x, y;
	public Teleporter myParent;
	public boolean gone;
	
	public TeleportMarker() { // default constructor; the marker starts out gone
		x = 0;
		y = 0;
		myParent = null;
		gone = true;
	}
	
	public TeleportMarker(int x, int y) {
		this.x = x;
		this.y = y;
		myParent = null;
		gone = false;
	}
	
	public void drawMe(Graphics g) { //Draws itself onto the screen, or marks itself gone if it has no parent.
		if (myParent == null) {
			gone = true;
			return;
		}
		// The marker is drawn at double size with x as its horizontal centre and y as its bottom
		// edge. An 8x8 image covers x-8..x+8 and y-16..y.
		g.drawImage(WorldEditor.telemark, MPServer.leftoffset + x - WorldEditor.telemark.getWidth(),
				y - WorldEditor.telemark.getHeight() * 2, WorldEditor.telemark.getWidth() * 2, WorldEditor.telemark.getHeight() * 2, null);
	}
	

}
