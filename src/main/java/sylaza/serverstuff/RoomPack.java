/*
 * Transfer form of a Room, ready for serialization: the three images become PNG bytes and the
 * precipitation colour is split into r, g and b. Teleporters are carried by reference to the
 * room's own list, and markers only when the caller asks for them.
 */
package sylaza.serverstuff;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import sylaza.clientstuff.Teleporter;

public class RoomPack implements Serializable
	{	
	private static final long	serialVersionUID	= 1L;
	
	public int					group;
	public int					gridX, gridY;
	public int					r, g, b, precipiType;
	
	public byte[]				bg, cmap, overlay;

	public ArrayList<Teleporter> teles;
	public ArrayList<TeleportMarker> teleMarkers;
	
	public RoomPack()
		{
		group = 0;
		gridX = 0;
		gridY = 0;
		
		bg = null;
		cmap = null;
		overlay = null;
		teles = null;
		teleMarkers = null;
		}
	
	public RoomPack(Room r, boolean includeMarkers)
		{
		this.group = r.group;
		this.gridX = r.gridX;
		this.gridY = r.gridY;
		this.bg = BIMGToByteArray(r.bg);
		this.cmap = BIMGToByteArray(r.cmap);
		this.overlay = BIMGToByteArray(r.overlay);
		this.teles = r.teles;
		// precipiCol must be set, which both Room constructors do.
		this.r = r.precipiCol.getRed();
		this.g = r.precipiCol.getGreen();
		this.b = r.precipiCol.getBlue();
		this.precipiType = r.precipiType;
		// Without markers the receiver gets a null list, which Room.drawTeleMarkers skips.
		if(includeMarkers)
			this.teleMarkers = r.teleMarkers;
		else
			this.teleMarkers = null;
		}
	
	public static byte[] BIMGToByteArray(BufferedImage b)	//returns null if it fails
		{
		byte[] toReturn = null;
		
		try
			{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Any exception from encoding, not only an I/O error, ends in null.
			ImageIO.write(b, "png", output);
			output.flush();
			toReturn = output.toByteArray();
			output.close();
			return toReturn;
			}
		catch (Exception e)
			{
			return null;
			}
		}
	
	public static BufferedImage byteArrayToBIMG(byte[] b)
		{
		// Decodes PNG bytes back into an image; a read error prints its message and returns null.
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
	
	}
