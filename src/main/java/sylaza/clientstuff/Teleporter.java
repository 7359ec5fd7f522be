/*
 * Teleporter is a serializable rectangular trigger zone placed in one room, identified by group,
 * roomx and roomy, and spanning x to x2 and y to y2. It also carries a destination room and point.
 * setOrigin or the five-argument constructor fixes one anchor corner, and setCorner then stretches
 * the rectangle to a second point so that x <= x2 and y <= y2 always hold. pointIsInMe tests a
 * point against those bounds, and draw paints the zone shifted right by MPServer.leftoffset.
 */
package sylaza.clientstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

import sylaza.serverstuff.MPServer;

// I'm just using this class for network sending
public class Teleporter implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	public int group;
	public int roomx;
	public int roomy;
	
	public int originx;
	public int originy;
	
	public int x;
	public int y;
	
	public int dgroup;
	public int droomx;
	public int droomy;
	
	public int dx;
	public int dy;

	public int x2;
	public int y2;
	
	public Teleporter() {
		group = 0;
		roomx = 0;
		roomy = 0;
		
		x = 0;
		y = 0;
		x2 = 0;
		y2 = 0;
		
		dgroup = 0;
		droomx = 0;
		droomy = 0;
		
		dx = 0;
		dy = 0;
	}
	
	/**
	 * The origin is set to the first corner, so a later setCorner call stretches the rectangle
	 * from this point; x2, y2 and every destination field stay 0 until they are set.
	 */
	public Teleporter(int group, int roomx, int roomy, int x, int y) {
		this.group = group;
		this.roomx = roomx;
		this.roomy = roomy;
		
		this.x = x;
		this.y = y;
		this.originx = x;
		this.originy = y;
	}
	
	public void setDestination(int group, int roomx, int roomy, int x, int y) {
		this.dgroup = group;
		this.droomx = roomx;
		this.droomy = roomy;
		
		this.dx = x;
		this.dy = y;
	}
	
	public void setOrigin(int x, int y) {
		this.originx = x;
		this.originy = y;
	}
	
	/**
	 * Only x is clamped, to 0..500. Example with origin (100, 50) and setCorner(40, 300): x=40,
	 * x2=100, y=50, y2=300.
	 */
	public void setCorner(int x, int y) {
		if (x < 0) x = 0;
		if (x > 500) x = 500;
		if (x >= originx) {
			this.x = originx;
			this.x2 = x;
		}
		else {
			this.x = x;
			this.x2 = originx;
		}
		if (y >= originy) {
			this.y = originy;
			this.y2 = y;
		}
		else {
			this.y = y;
			this.y2 = originy;
		}
	}
	
	public void draw(Graphics g) {
		g.setColor(new Color(255, 0, 0, 50));
		g.fillRect(MPServer.leftoffset + x, y, x2 - x, y2 - y);
		g.setColor(new Color(255, 0, 0, 255));
		g.drawRect(MPServer.leftoffset + x, y, x2 - x, y2 - y);
	}
	
	/**
	 * Every edge is inclusive, so a zero-size rectangle still matches its own corner point.
	 */
	public boolean pointIsInMe(int x, int y) {
		if (x >= this.x && x <= this.x2 && y >= this.y && y <= this.y2) return true;
		return false;
	}

}
