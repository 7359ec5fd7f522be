/*
 * Models a snowflake that falls one pixel per draw while swaying sideways on a sine curve, until
 * it reaches a random depth. It then draws a splash that shrinks over four draws, and reset starts
 * it again from the top. draw and drawWorldEditor run the same cycle, the second shifted right by
 * MPServer.leftoffset.
 */
package sylaza.serverstuff;

import java.awt.Color;
import java.awt.Graphics;

public class Snow implements Precipitation {
	
	public int splashTimer, yDest;
	public double x, y, startX, startY, yOffset;
	public Color col;
	
	public Snow(boolean top, Color col) {
		x = (int) (Math.random() * 750);
		startX = x;
		if (top) {
			y = 0;
		} else {
			y = (int) (Math.random() * 500);
			startY = y;
			yOffset = (int) (Math.random() * 100);
		}
		yDest = (int) y + (int) (Math.random() * (500 - y));
		splashTimer = 0;
		this.col = col;
	}
	
	@Override
	public void fall() {
		y++;
		// Sways up to 5 pixels to each side of startX and repeats about every 126 pixels of fall
		// (2π × 20).
		x = startX + 5 * Math.sin((y - yOffset) / 20);
		if (y >= yDest) {
			splashTimer = 4;
		}
	}
	
	@Override
	public void draw(Graphics g) {
		g.setColor(col);
		if (splashTimer == 0) {
			g.fillOval((int) x, (int) y,  4, 4);
			fall();
		} else {
			g.fillOval((int) (x - splashTimer / 2) + 2, (int) (y - splashTimer / 2) + 2, splashTimer, splashTimer);
			splashTimer--;
			if (splashTimer == 0) {
				reset();
			}
		}
	}

	@Override
	public void drawWorldEditor(Graphics g) {
		g.setColor(col);
		if (splashTimer == 0) {
			g.fillOval((int) x + MPServer.leftoffset, (int) y,  4, 4);
			fall();
		} else {
			g.fillOval((int) (x - splashTimer / 2) + 2 + MPServer.leftoffset, (int) (y - splashTimer / 2) + 2, splashTimer, splashTimer);
			splashTimer--;
			if (splashTimer == 0) {
				reset();
			}
		}
	}
	
	public void reset() {
		x = (int) (Math.random() * 750);
		startX = x;
		y = 0;
		yDest = (int) (Math.random() * (500 - y));
	}

}
