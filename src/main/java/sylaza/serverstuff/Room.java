/*
 * One cell of a grouped room grid: background, collision map and overlay images, teleporters,
 * teleport markers and an optional precipitation layer. It is built either from images directly,
 * with no droplets, or from a received RoomPack, which decodes the PNG bytes and creates the
 * droplets. The draw methods render it at 500 by 500 in the play view, or as a 50 by 50 icon at
 * its grid position.
 */
package sylaza.serverstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import sylaza.clientstuff.Menu;
import sylaza.clientstuff.Teleporter;

public class Room implements Serializable
	{
	private static final long		serialVersionUID	= 1L;
	
	public int						group;
	public int						gridX, gridY;
	
	public BufferedImage			bg, cmap, overlay;
	
	public ArrayList<Teleporter>	teles;
	public ArrayList<TeleportMarker>	teleMarkers;
	
	public Color					precipiCol;
	/**
	 * 0 means none, 1 rain and 2 snow, as read by the RoomPack constructor.
	 */
	public int						precipiType;
	/**
	 * Null unless precipiType was 1 or 2 when the room was built from a RoomPack.
	 */
	public ArrayList<Precipitation>	droplets;
	
	public Room(int group, int gridX, int gridY, BufferedImage bg, BufferedImage cmap, BufferedImage overlay)
		{
		this.group = group;
		this.gridX = gridX;
		this.gridY = gridY;
		this.bg = bg;
		this.cmap = cmap;
		this.overlay = overlay;
		this.teles = new ArrayList<Teleporter>();
		teleMarkers = new ArrayList<TeleportMarker>();
		precipiCol = Color.white;
		precipiType = 0;
		}
	
	public Room(RoomPack r, boolean client)
		{
		this.group = r.group;
		this.gridX = r.gridX;
		this.gridY = r.gridY;
		this.bg = Room.byteArrayToBIMG(r.bg);
		this.cmap = Room.byteArrayToBIMG(r.cmap);
		this.overlay = Room.byteArrayToBIMG(r.overlay);
		// The teleporter and marker lists are the pack's own lists, not copies.
		this.teles = r.teles;
		teleMarkers = r.teleMarkers;
		precipiCol = Color.WHITE;
		precipiType = r.precipiType;
		
		int dropAmount = 0;
		if(client)	//client: use the maximum set in the menu
			{
			dropAmount = Menu.maxP;
			}
		else	//server: fixed default
			{
			dropAmount = 100;
			}
		
		// Only this constructor builds droplets; setPrecipitation changes the type alone.
		if(precipiType == 1)
			{
			droplets = new ArrayList<Precipitation>();
			for(int i = 0; i < dropAmount; i++)
				droplets.add(new Rain(false, Color.WHITE));
			}
		else if(precipiType == 2)
			{
			droplets = new ArrayList<Precipitation>();
			for(int i = 0; i < dropAmount; i++)
				droplets.add(new Snow(false, Color.WHITE));
			}
		else
			{
			droplets = null;
			}
		}
	
	public void drawBG(Graphics g)
		{
		if (bg != null)
			{
			g.drawImage(bg, MPServer.leftoffset, 0, 500, 500, null);
			}
		}
	
	public void drawOverlay(Graphics g)
		{
		if (overlay != null)
			{
			// Drawn at x 0, while drawBG and the editor variant add leftoffset.
			g.drawImage(overlay, 0, 0, 500, 500, null);
			}
		if (droplets != null)
			{
			for (Precipitation p : droplets)
				{
				p.draw(g);
				}
			}
		}
	
	public void drawOverlayWorldEditor(Graphics g)
		{
		if (overlay != null)
			{
			g.drawImage(overlay, MPServer.leftoffset, 0, 500, 500, null);
			}
		if (droplets != null)
			{
			for (Precipitation p : droplets)
				{
				p.drawWorldEditor(g);
				}
			}
		}
	
	public void drawIcon(Graphics g)
		{
		if (bg != null)
			{
			// Grid position scales by 50: gridX 2, gridY 1 puts the icon at leftoffset + 100, 50.
			g.drawImage(bg, MPServer.leftoffset + 50 * gridX, 50 * gridY, 50, 50, null);
			}
		if (overlay != null)
			{
			g.drawImage(overlay, MPServer.leftoffset + 50 * gridX, 50 * gridY, 50, 50, null);
			}
		}
	
	public void drawTeleMarkers(Graphics g)	//draws the markers and removes those that are gone
		{
		if(teleMarkers == null)
			return;
		
		for (int i = 0; i < teleMarkers.size(); i++)
			{
			teleMarkers.get(i).drawMe(g);
			if(teleMarkers.get(i).gone)
				{
				// Stepping i back makes sure the element that slides into slot i is not skipped.
				teleMarkers.remove(i);
				i--;
				}
			}
		}
	
	public static BufferedImage byteArrayToBIMG(byte[] b)
		{
		// Null bytes map to null. A read error is printed and also gives null, as does data that
		// ImageIO.read finds no reader for.
		if(b == null)
			return null;
		
		InputStream in = new ByteArrayInputStream(b);
		try
			{
			BufferedImage imgToReturn = ImageIO.read(in);
			in.close();
			return imgToReturn;
			}
		catch (IOException io)
			{
			System.out.println(io.getMessage());
			}
		return null;
		}
	
	public void addTeleporter(Teleporter t)
		{
		teles.add(t);
		}
	
	public void setPrecipitation(int i)
		{
		precipiType = i;
		}
	}
