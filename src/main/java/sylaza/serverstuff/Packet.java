/*
 * Message types exchanged between client and server, each a static nested class of public fields
 * that NetworkListener tells apart with instanceof.
 */
package sylaza.serverstuff;

import java.util.ArrayList;

public class Packet
	{
	/**
	 * Login request carrying the player's encoded sprite sheet and animation frames as image
	 * bytes.
	 */
	public static class Packet0LoginRequest
		{
		public byte[]			img;
		public ArrayList<byte[]> anim;
		boolean					permission	= false;
		}
	
	public static class Packet1LoginAccepted
		{
		public boolean		accepted		= false;
		public int			assignNum;
		public byte[]		backGround;
		public byte[]		collisionMap;
		/**
		 * Logged animations and chat entries the new client should start after.
		 */
		public int			animPass		= 0;
		public int			chatPass		= 0;
		public int			spawnG;
		public int			spawnRX, spawnRY;
		public int			spawnX, spawnY;
		public String		music;
		}
	
	public static class Packet2Message
		{
		public Object	obj;
		/**
		 * 0 for plain messages; when set, 1 plus the number of disconnected slots skipped.
		 */
		public int		alternateSend	= 0;
		}
	
	public static class Packet3LogoutRequest
		{
		public int	index	= -1;
		}
	
	public static class Packet4LogoutAccepted
		{
		public boolean	accepted	= false;
		}
	
	public static class Packet5Animation
		{
		public int		aindex;
		public int		animation	= 0;
		public int		dir;
		public int		x, y;
		public int		roomx, roomy, group;
		public int		playerNum;
		}
	
	public static class Packet6AnimationReceived
		{
		public Object	aobj;
		}
	
	public static class Packet7AnimatePlayer
		{
		public int	index;
		public int	aanimation	= 0;
		public int	dir;
		public int	x, y;
		public int	roomx, roomy, group;
		public int	playerNum;
		}
	
	public static class Packet8Chat
		{
		public TextPack	message;
		}
	
	public static class Packet9ChatReceived
		{
		public Object	cobj;
		}
	
	public static class Packet10RoomPack
		{
		public int		groups	= 1;
		public RoomPack	r;
		}
	
	public static class Packet11INeedMoreRooms
		{
		/**
		 * Rooms already received, also used as the index of the next room to send.
		 */
		public int	roomsreceived	= 0;
		}
	
	public static class Packet12LoginPermission
		{
		public int	myVersion;
		}
	
	public static class Packet13PermissionGranted
		{
		public int		serverVersion;
		/**
		 * Stays -1 unless the server fills in ServerMenu.maxSize.
		 */
		public int		maxSize	= -1;
		public Object	compatibleVersions	= "";
		}
	
	public static class Packet14MusicChange
		{
		public String	m;
		}
	}
