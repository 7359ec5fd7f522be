/*
 * Rain streak that moves 5 down and 2 left each time it is drawn, bursts into a shrinking splash
 * at a random depth, then respawns at the top. Movement happens only inside the draw methods, so a
 * drop that is not drawn stays still.
 */
package sylaza.serverstuff;

import java.awt.Color;
import java.awt.Graphics;

public class Rain implements Precipitation
	{
	public int			splashTimer, yDest;
	/**
	 * Random start across an area 750 wide.
	 */
	public double		x	= (int)(Math.random() * 750);
	public double		y;
	
	public Color		col;
	
	public Rain(boolean top, Color col)
		{
		if (top)
			y = 0;
		else
			y = (int)(Math.random() * 500);
		// Target depth between y and 500: starting from y 200 it lands somewhere from 200 to 499.
		yDest = (int)y + (int)(Math.random() * (500 - y));
		splashTimer = 0;
		this.col = col;
		}
	
	public void fall()
		{
		y += 5;
		x -= 2;
		
		if (y >= yDest)
			{
			// The splash counts down one per drawn frame, giving ovals of 5, 4, 3, 2 and 1 before
			// the reset.
			splashTimer = 5;
			}
		}
	
	public void draw(Graphics g)
		{
		if (splashTimer == 0)
			{
			g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 100));
			g.drawLine((int)x, (int)y, (int)x + 1, (int)y - 3);
			fall();
			}
		else
			{
			g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 75));
			g.fillOval((int)(x - splashTimer / 2), (int)(y - splashTimer / 2), splashTimer, splashTimer);
			splashTimer--;
			
			if (splashTimer == 0)
				reset();
			}
		}
	
	public void drawWorldEditor(Graphics g)
		{
		if (splashTimer == 0)
			{
			g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 100));
			// Same as draw, shifted right by the editor's left offset.
			g.drawLine((int)x + MPServer.leftoffset, (int)y, (int)x + MPServer.leftoffset + 1, (int)y - 3);
			fall();
			}
		else
			{
			g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 75));
			g.fillOval((int)(x - splashTimer / 2) + MPServer.leftoffset, (int)(y - splashTimer / 2), splashTimer, splashTimer);
			splashTimer--;
			
			if (splashTimer == 0)
				reset();
			}
		}
	
	public void reset()
		{
		x = (int)(Math.random() * 750);
		y = 0;
		// y is 0 here, so a reset drop may land anywhere from 0 to 499.
		yDest = (int)(Math.random() * (500 - y));
		}
	}
