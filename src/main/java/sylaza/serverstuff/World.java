/*
 * Serializable bundle of a whole world: room packs, the group count with its icon bytes, and the
 * spawn given as group, room x and y, and position x and y. The constructor keeps the lists it
 * receives without copying them.
 */
package sylaza.serverstuff;

import java.io.Serializable;
import java.util.ArrayList;

public class World implements Serializable {


	private static final long serialVersionUID = 1L;
	public ArrayList<RoomPack> rooms;
	public ArrayList<byte[]> groupIcons;
	public int groups, spawnG, spawnRX, spawnRY, spawnX, spawnY;
	
	public World(ArrayList<RoomPack> roomList, int groupAmount, ArrayList<byte[]> groupIcons,
			int spawnG, int spawnRX, int spawnRY, int spawnX, int spawnY) {
		rooms = roomList;
		groups = groupAmount;
		this.groupIcons = groupIcons;
		this.spawnG = spawnG;
		this.spawnRX = spawnRX;
		this.spawnRY = spawnRY;
		this.spawnX = spawnX;
		this.spawnY = spawnY;
	}
	
}
