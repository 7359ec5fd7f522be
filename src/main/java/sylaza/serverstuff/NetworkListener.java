package sylaza.serverstuff;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;

import java.util.ArrayList;

import sylaza.clientstuff.PlayerInfo;

public class NetworkListener extends Listener
	{
	Object receivedObject;
	
	public static ArrayList<PlayerInfo> players;
	public static ArrayList<byte[]> playerImages;
	ArrayList<ArrayList<byte[]>> playerAnimations;
	ArrayList animations;
	public static ArrayList<TextPack> chatHistory;
	ArrayList<RoomPack> roomsToSend;
	
	int disconnectIndex = -1;
	
	public static String music;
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
		try
			{
			players.set(connection.getID() - 1, null);
			playerImages.set(connection.getID() - 1, null);
			playerAnimations.set(connection.getID() - 1, null);
			ServerMenu.playerImages.set(connection.getID() - 1, null);
			ServerMenu.playerNames.set(connection.getID() - 1, null);
			}
		catch (Exception e)
			{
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
				
				playerImages.add(MPServer.assignIndex, ((Packet.Packet0LoginRequest)o).img);
				ServerMenu.playerImages.add(Room.byteArrayToBIMG(playerImages.get(MPServer.assignIndex)));	//thumbnail, only displayed on the server
				ServerMenu.playerImages.set(ServerMenu.playerImages.size() - 1, ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getSubimage(ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getWidth() / 3, 0, ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getWidth() / 3, ServerMenu.playerImages.get(ServerMenu.playerImages.size() - 1).getHeight() / 2));
				playerAnimations.add(MPServer.assignIndex, ((Packet.Packet0LoginRequest)o).anim);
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
				System.out.println((String)receivedObject);
				}
			else if (receivedObject instanceof PlayerInfo && isPlayerIndex(((PlayerInfo)receivedObject).myNum))
				{
				players.set(((PlayerInfo)receivedObject).myNum, (PlayerInfo)receivedObject);
				Packet.Packet2Message sendInfo = new Packet.Packet2Message();
				int ap = ((PlayerInfo)receivedObject).animationsPassed;
				int iag = ((PlayerInfo)receivedObject).imagesAlreadyGotten;
				int aag = ((PlayerInfo)receivedObject).animationsAlreadyGotten;
				int sag = ((PlayerInfo)receivedObject).stringsAlreadyGotten;
				if(iag >= 0 && iag < playerImages.size())	//send player images the client is still missing
					{
					sendInfo.alternateSend = 1;
					while(playerImages.get(iag) == null)		//skip disconnected players
						{
						iag++;
						sendInfo.alternateSend++;
						}
					sendInfo.obj = playerImages.get(iag);
					c.sendTCP(sendInfo);
					}
				else if(aag >= 0 && aag < playerAnimations.size())	//send player animations the client is still missing
					{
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
					sendInfo.obj = chatHistory.get(sag);
					c.sendTCP(sendInfo);
					}
				else if (!playingMusic.get(((PlayerInfo)receivedObject).myNum).equals(music))
					{
					Packet.Packet14MusicChange sendMusic = new Packet.Packet14MusicChange();
					sendMusic.m = music;
					playingMusic.set(((PlayerInfo)receivedObject).myNum, music);
					c.sendTCP(sendMusic);
					}
				else
					{
					sendInfo.obj = players;
					c.sendTCP(sendInfo);
					}
				}
			}
		else if (o instanceof Packet.Packet3LogoutRequest)
			{
			Packet.Packet4LogoutAccepted answer = new Packet.Packet4LogoutAccepted();
			answer.accepted = true;
			disconnectIndex = ((Packet.Packet3LogoutRequest)o).index;
			c.sendTCP(answer);
			}
		else if (o instanceof Packet.Packet5Animation)
			{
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

				players.add(MPServer.assignIndex, new PlayerInfo(WorldEditor.spawnX, WorldEditor.spawnY, 0));
				playingMusic.add(music);
				answer.accepted = true;
				answer.assignNum = MPServer.assignIndex++;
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
	
	private static boolean isPlayerIndex(int i)
		{
		return i >= 0 && i < players.size() && i < playingMusic.size();
		}
	}
