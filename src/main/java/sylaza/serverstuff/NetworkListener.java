/*
 * Server side of the game protocol: a Kryonet listener that answers each incoming packet on the
 * same connection. A login runs in steps. A version query comes first. A login request then
 * reserves a player index and gets the first room. Repeated room requests follow until every room
 * is sent, and a login acceptance carrying the index ends it. After that each valid PlayerInfo
 * update gets one reply, chosen by priority from missing images, missing animations, logged
 * animation events, chat, a music change or the full player list. Player state lives in static
 * lists indexed by player number, and ServerMenu reads them too.
 */
package sylaza.serverstuff;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;

import java.util.ArrayList;
import java.util.HashMap;

import sylaza.clientstuff.PlayerInfo;

public class NetworkListener extends Listener
	{
	Object receivedObject;
	
	/**
	 * One slot per player index, null until that player's login finishes and again after
	 * disconnect, so other players' indices never shift.
	 */
	public static ArrayList<PlayerInfo> players;
	public static ArrayList<byte[]> playerImages;
	/**
	 * Parallel to playerImages by index: each entry holds the animation frame bytes a player sent
	 * with its login request.
	 */
	ArrayList<ArrayList<byte[]>> playerAnimations;
	/**
	 * Log of every Packet5Animation received, in arrival order; clients step through it with their
	 * animationsPassed counter.
	 */
	ArrayList animations;
	public static ArrayList<TextPack> chatHistory;
	/**
	 * Sent in order during login; entry 0 goes out with the login reply, so it needs at least one
	 * room before any client logs in.
	 */
	ArrayList<RoomPack> roomsToSend;
	HashMap<Integer, Integer> playerIndices;	//connection ID -> player index, set at the login request
	
	int disconnectIndex = -1;
	
	public static String music;
	/**
	 * Per player index, the music last sent to that client; comparing it with music detects a
	 * change.
	 */
	public static ArrayList<String> playingMusic;
	
	public NetworkListener()
		{
		players = new ArrayList<PlayerInfo>();
		playerImages = new ArrayList<byte[]>();
		playerAnimations = new ArrayList<ArrayList<byte[]>>();
		chatHistory = new ArrayList<TextPack>();
		animations = new ArrayList();
		roomsToSend = new ArrayList<RoomPack>();
		music = "";
		playingMusic = new ArrayList<String>();
		playerIndices = new HashMap<Integer, Integer>();
		}
	
	@Override
	public void connected(Connection connection)
		{
		Log.info("<Server> Gettin' a connection!");
		}
	
	@Override
	public void disconnected(Connection connection)
		{
		Log.info("<Server> Losin' a connection!");
		System.out.print(connection.getID());
		// Slots are set to null instead of removed, so every other player's index keeps pointing
		// at the right entries.
		Integer index = playerIndices.remove(connection.getID());
		if (index == null)	//refused before its login request: it holds no player records
			return;
		try
			{
			players.set(index, null);
			playerImages.set(index, null);
			playerAnimations.set(index, null);
			ServerMenu.playerImages.set(index, null);
			ServerMenu.playerNames.set(index, null);
			}
		catch (Exception e)
			{
			// Any failure, such as an index past the end of one of the lists, falls back to wiping
			// every player slot and the server's thumbnails.
			for (int i = 0; i < players.size(); i++)
				{
				players.set(i, null);	//on failure, clear all player records
				}
			ServerMenu.emptyPlayerImages();
			}
		disconnectIndex = -1;
		}
	
	@Override
	public void received(Connection c, Object o)
		{
		if(o instanceof Packet.Packet0LoginRequest)
			{
			if (ServerMenu.maxPlayers != -1 && ServerMenu.validPlayers.size() >= ServerMenu.maxPlayers)	//server is full: refuse the login
				{
				Packet.Packet4LogoutAccepted answer = new Packet.Packet4LogoutAccepted();
				answer.accepted = false;
				c.sendTCP(answer);
				}
			else
				{
				Packet.Packet10RoomPack answer = new Packet.Packet10RoomPack();
				int index = MPServer.assignIndex++;	//reserved now, so logins that overlap keep their own images
				playerIndices.put(c.getID(), index);
				// add(index, ...) inserts, so these lists stay aligned only while index equals
				// each list's size, as when assignIndex grows by one with every login.
				players.add(index, null);
				playingMusic.add(music);
				playerImages.add(index, ((Packet.Packet0LoginRequest)o).img);
				ServerMenu.playerImages.add(Room.byteArrayToBIMG(playerImages.get(index)));	//thumbnail, only displayed on the server
				// Crops the middle third of the top half: a 96x64 sheet gives the 32x32 region
				// starting at x 32, y 0.
				ServerMenu.playerImages.set(ServerMenu.playerImages.size() - 1, ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getSubimage(ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getWidth() / 3, 0, ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getWidth() / 3, ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getHeight() / 2));
				playerAnimations.add(index, ((Packet.Packet0LoginRequest)o).anim);
				// Only the first room rides with this reply; Packet11INeedMoreRooms requests
				// carrying a count fetch the others.
				answer.r = roomsToSend.get(0);
				answer.groups = WorldEditor.groupAmount;
				c.sendTCP(answer);
				}
			}
		else if (o instanceof Packet.Packet2Message)
			{
			receivedObject = ((Packet.Packet2Message)o).obj;
			if (receivedObject instanceof String)
				{
				System.out.println(receivedObject);
				}
			else if (receivedObject instanceof PlayerInfo && isPlayerIndex(((PlayerInfo)receivedObject).myNum))
				{
				// The update is stored first, so the player list sent in the last branch already
				// includes it. Only one branch runs per update, so a client catches up one item at
				// a time.
				players.set(((PlayerInfo)receivedObject).myNum, (PlayerInfo)receivedObject);
				Packet.Packet2Message sendInfo = new Packet.Packet2Message();
				int ap = ((PlayerInfo)receivedObject).animationsPassed;
				int iag = ((PlayerInfo)receivedObject).imagesAlreadyGotten;
				int aag = ((PlayerInfo)receivedObject).animationsAlreadyGotten;
				int sag = ((PlayerInfo)receivedObject).stringsAlreadyGotten;
				if(iag >= 0 && iag < playerImages.size() && hasImage(iag))	//send player images the client is still missing
					{
					// alternateSend is 1 plus each null slot skipped. With iag 2, slots 2 and 3
					// null and 4 filled, image 4 goes out with alternateSend 3. hasImage already
					// found a non-null entry at or after iag, so the loop stays in bounds.
					sendInfo.alternateSend = 1;
					while(playerImages.get(iag) == null)		//skip disconnected players
						{
						iag++;
						sendInfo.alternateSend++;
						}
					sendInfo.obj = playerImages.get(iag);
					c.sendTCP(sendInfo);
					}
				else if(aag >= 0 && aag < playerAnimations.size() && hasImage(aag))	//send player animations the client is still missing
					{
					// Counts skipped slots the same way, since a disconnect nulls both lists at
					// the same index.
					sendInfo.alternateSend = 1;
					while(playerImages.get(aag) == null)		//might as well use images.
						{
						aag++;
						sendInfo.alternateSend++;
						}
					sendInfo.obj = playerAnimations.get(aag);
					c.sendTCP(sendInfo);
					}
				else if (ap >= 0 && ap < animations.size())
					{
					// Replays logged event ap to this client, copied field by field into the
					// outgoing packet.
					Packet.Packet7AnimatePlayer a = new Packet.Packet7AnimatePlayer();
					Packet.Packet5Animation anim = (Packet.Packet5Animation)animations.get(ap);
					a.index = anim.aindex;
					a.aanimation = anim.animation;
					a.dir = anim.dir;
					a.playerNum = anim.playerNum;
					a.x = anim.x;
					a.y = anim.y;
					a.roomx = anim.roomx;
					a.roomy = anim.roomy;
					a.group = anim.group;
					c.sendTCP(a);
					}
				else if (sag < chatHistory.size() && sag >= 0)
					{
					// chatPass from the login reply starts a new client after the history that
					// already existed.
					sendInfo.obj = chatHistory.get(sag);
					c.sendTCP(sendInfo);
					}
				else if (!playingMusic.get(((PlayerInfo)receivedObject).myNum).equals(music))
					{
					// Recording music for this player means the next update no longer takes this
					// branch, so each change is sent once.
					Packet.Packet14MusicChange sendMusic = new Packet.Packet14MusicChange();
					sendMusic.m = music;
					playingMusic.set(((PlayerInfo)receivedObject).myNum, music);
					c.sendTCP(sendMusic);
					}
				else
					{
					// Nothing left to catch up, so the whole player list is sent, with nulls for
					// empty slots.
					sendInfo.obj = players;
					c.sendTCP(sendInfo);
					}
				}
			}
		else if (o instanceof Packet.Packet3LogoutRequest)
			{
			Packet.Packet4LogoutAccepted answer = new Packet.Packet4LogoutAccepted();
			answer.accepted = true;
			// Only records the index here; the player's slots are cleared when the connection
			// actually closes.
			disconnectIndex = ((Packet.Packet3LogoutRequest)o).index;
			c.sendTCP(answer);
			}
		else if (o instanceof Packet.Packet5Animation)
			{
			// Kept for every client to replay by index; the sender gets the player list back.
			animations.add(((Packet.Packet5Animation)o));
			Packet.Packet6AnimationReceived response = new Packet.Packet6AnimationReceived();
			response.aobj = players;
			c.sendTCP(response);
			}
		else if (o instanceof Packet.Packet8Chat)
			{
			chatHistory.add(((Packet.Packet8Chat)o).message);
			Packet.Packet9ChatReceived response = new Packet.Packet9ChatReceived();
			response.cobj = players;
			c.sendTCP(response);
			}
		else if(o instanceof Packet.Packet11INeedMoreRooms)
			{
			// roomsreceived is also the index of the next room: with 3 rooms, counts 1 and 2 send
			// rooms and count 3 ends the transfer.
			if(((Packet.Packet11INeedMoreRooms)o).roomsreceived < roomsToSend.size())
				{
				Packet.Packet10RoomPack answer = new Packet.Packet10RoomPack();
				answer.r = roomsToSend.get(((Packet.Packet11INeedMoreRooms)o).roomsreceived);
				answer.groups = WorldEditor.groupAmount;
				c.sendTCP(answer);
				}
			else
				{
				Packet.Packet1LoginAccepted answer = new Packet.Packet1LoginAccepted();
				// Index reserved for this connection by its login request.
				int index = playerIndices.get(c.getID());

				// The player appears at the spawn point only now; its slot stayed null during the
				// room transfer.
				players.set(index, new PlayerInfo(WorldEditor.spawnX, WorldEditor.spawnY, 0));
				playingMusic.set(index, music);
				answer.accepted = true;
				answer.assignNum = index;
				answer.animPass = animations.size();	//the client starts after the animations already recorded
				answer.chatPass = chatHistory.size();
				answer.spawnG = WorldEditor.spawnG;
				answer.spawnRX = WorldEditor.spawnRX;
				answer.spawnRY = WorldEditor.spawnRY;
				answer.spawnX = WorldEditor.spawnX;
				answer.spawnY = WorldEditor.spawnY;
				answer.music = music;
				
				c.sendTCP(answer);
				}
			}
		else if(o instanceof Packet.Packet12LoginPermission)	//reply with the server's version info
			{
			Packet.Packet13PermissionGranted answer = new Packet.Packet13PermissionGranted();
			answer.maxSize = ServerMenu.maxSize;
			answer.serverVersion = MPServer.version;
			answer.compatibleVersions = MPServer.compatibleVersions;
			c.sendTCP(answer);
			}
		}
	
	/** Whether a connected player's image lies at index i or after it; a disconnected player's is null. */
	private static boolean hasImage(int i)
		{
		// With images [a, null, null], hasImage(1) scans to 3 and returns false.
		while (i < playerImages.size() && playerImages.get(i) == null)
			i++;
		return i < playerImages.size();
		}
	
	private static boolean isPlayerIndex(int i)
		{
		// myNum indexes both players and playingMusic in the update branch, so it is checked
		// against both sizes.
		return i >= 0 && i < players.size() && i < playingMusic.size();
		}
	}
