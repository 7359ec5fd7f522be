/*
 * Drives the client side of a KryoNet game session, where nearly every server packet is answered
 * with the client's next packet. On connect it asks permission with its version. On permission it
 * checks version compatibility, shrinks the sprite and animation sheets to the server's maximum
 * size and sends them in a login request. On acceptance it places the player and starts the music.
 * After that, most replies carry the player state unless flags in ClientGraphics or MPClient call
 * for a logout request, an animation or a chat message instead. Room packs are pulled one per
 * reply, and all shared game state lives in static fields of ClientGraphics, MPClient, MusicThread
 * and Menu.
 */
package sylaza.clientstuff;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import sylaza.serverstuff.Room;
import sylaza.serverstuff.RoomPack;
import sylaza.serverstuff.TextPack;
import sylaza.serverstuff.Packet.Packet0LoginRequest;
import sylaza.serverstuff.Packet.Packet1LoginAccepted;
import sylaza.serverstuff.Packet.Packet2Message;
import sylaza.serverstuff.Packet.Packet3LogoutRequest;
import sylaza.serverstuff.Packet.Packet4LogoutAccepted;
import sylaza.serverstuff.Packet.Packet5Animation;
import sylaza.serverstuff.Packet.Packet6AnimationReceived;
import sylaza.serverstuff.Packet.Packet7AnimatePlayer;
import sylaza.serverstuff.Packet.Packet8Chat;
import sylaza.serverstuff.Packet.Packet9ChatReceived;
import sylaza.serverstuff.Packet.Packet10RoomPack;
import sylaza.serverstuff.Packet.Packet11INeedMoreRooms;
import sylaza.serverstuff.Packet.Packet12LoginPermission;
import sylaza.serverstuff.Packet.Packet13PermissionGranted;
import sylaza.serverstuff.Packet.Packet14MusicChange;

public class NetworkListener extends Listener {
	Object receivedObject;
	/**
	 * Set by init, which must run before connected because connected and most replies send through
	 * this client.
	 */
	public Client client;
	/**
	 * Assigned just before each MusicThread.start() call, on login and on a music change.
	 */
	public static String music;
	public void init(Client c){
		client = c;
	}
	/**
	 * Opens the handshake; the server's answer arrives as Packet13PermissionGranted below.
	 */
	public void connected(Connection connection){
		Log.info("<Client> You got a connection!");
		Packet12LoginPermission loginPacket = new Packet12LoginPermission();
		loginPacket.myVersion = MPClient.version;
		client.sendTCP(loginPacket);
	}
	/**
	 * Stops the music, puts the panel back in mode 0 and makes closing the window exit the
	 * program.
	 */
	public void disconnected(Connection connection){
		MusicThread.dead = true;
		Log.info("<Client> You lost your connection!");
		MotherPanel.panelMode = 0;
		MPClient.myClient.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		MPClient.client.close();
		MPClient.client.stop();
		MusicThread.kill("Disconnect");
	}
	/**
	 * Synchronized, so only one packet at a time is handled on this listener; each branch picks
	 * its work by the packet's runtime type.
	 */
	public synchronized void received(Connection c, Object object){
		
		if(object instanceof Packet1LoginAccepted) // Login
		{
			boolean answer = ((Packet1LoginAccepted)object).accepted;
			// Music, player number and spawn fields are applied before the accepted flag is
			// checked, so they are set even on a rejection.
			music = ((Packet1LoginAccepted)object).music;
			MusicThread.start();
			ClientGraphics.myNum = ((Packet1LoginAccepted)object).assignNum;
			ClientGraphics.player.myNum = ((Packet1LoginAccepted)object).assignNum;
			ClientGraphics.player.animationsPassed = ((Packet1LoginAccepted)object).animPass;
			ClientGraphics.player.stringsAlreadyGotten = ((Packet1LoginAccepted)object).chatPass;
			// Move up to three already-received chat lines into view
			for(int i = 0; i < 3; i++){
				if(ClientGraphics.player.stringsAlreadyGotten > 0){
					ClientGraphics.player.stringsAlreadyGotten--;
					ClientGraphics.chatOn++;
				}
			}
			// Example: chatPass 5 with chatOn 0 leaves stringsAlreadyGotten at 2 and chatOn at 3,
			// then this step brings chatOn to 2.
			if(ClientGraphics.chatOn > 0){
				ClientGraphics.chatOn--;
			}
			// Spawn x is shifted by leftoffset and y is raised by half the sprite sheet height.
			ClientGraphics.player.x = ((Packet1LoginAccepted)object).spawnX - MPClient.leftoffset;
			ClientGraphics.player.y = ((Packet1LoginAccepted)object).spawnY - MPClient.playerBufferedImage.getHeight()/2;
			ClientGraphics.player.roomx = ((Packet1LoginAccepted)object).spawnRX;
			ClientGraphics.player.roomy = ((Packet1LoginAccepted)object).spawnRY;
			ClientGraphics.player.group = ((Packet1LoginAccepted)object).spawnG;
			// On acceptance, the first Packet2Message carrying the player starts the reply loop;
			// on rejection the connection is closed.
			if(answer){
				Packet2Message packet = new Packet2Message();
				while(ClientGraphics.player.myNum == -1){
					ClientGraphics.myNum = ((Packet1LoginAccepted)object).assignNum;
					ClientGraphics.player.myNum = ((Packet1LoginAccepted)object).assignNum;
				}
				ClientGraphics.loaded = true;
				packet.obj = ClientGraphics.player;
				client.sendTCP(packet);
			}
			else{
				c.close();
			}
		}
		else if(object instanceof Packet2Message)//Game info
		{
			Object receivedObject = ((Packet2Message)object).obj;
			// Chat lines are stored and pre-rendered at width 198 so that chatHistory and
			// chatImages stay index-aligned.
			if(receivedObject instanceof TextPack){
				ClientGraphics.chatHistory.add((TextPack)receivedObject);
				TextPack tp = ClientGraphics.chatHistory.get(ClientGraphics.chatHistory.size()-1);
				ClientGraphics.chatImages.add(ImageHelp.stringToColoredTextLimited(tp.text, new Color(tp.r, tp.g, tp.b), 198));
				ClientGraphics.player.stringsAlreadyGotten++;
				// Auto-scroll: it advances only if chatOn was on the previous newest line. With
				// size 4 after the add, chatOn 2 becomes 3, but a reader scrolled back to 1 stays
				// put.
				if(ClientGraphics.chatOn == ClientGraphics.chatHistory.size() - 2){
					ClientGraphics.chatOn++;
				}
			}
			else
			if(receivedObject instanceof ArrayList)
			{
				// A nonzero alternateSend appends alt-1 nulls before the list. Starting from an
				// empty list, alt 3 gives [null, null, list], and the size of 3 is recorded as
				// animationsAlreadyGotten.
				int alt = ((Packet2Message)object).alternateSend;
				if(alt != 0){
					for(int i = 0; i < alt-1; i++){
						ClientGraphics.otherPlayerAnimations.add(null);
					}
					ClientGraphics.otherPlayerAnimations.add((ArrayList<byte[]>)receivedObject);
					ClientGraphics.player.animationsAlreadyGotten = (ClientGraphics.otherPlayerAnimations.size());
					ClientGraphics.loadPlayerAnims();
				}
				else{
					// With alternateSend 0, the list replaces the whole set of other players.
					ClientGraphics.otherPlayers = (ArrayList)receivedObject;
				}
			}
			else
			if(receivedObject instanceof byte[])
			{
				//Image load
				
				int alt = ((Packet2Message)object).alternateSend;
				// Same padding as for animations; an alternateSend of 0 or 1 adds no nulls.
				for(int i = 0; i < alt-1; i++){
					ClientGraphics.otherPlayerImages.add(null);
				}
				ClientGraphics.otherPlayerImages.add((byte[])receivedObject);
				ClientGraphics.loadPlayerFrames();
			}
			
			// The reply is picked by priority: logout if disconnecting, then a pending animation,
			// then a pending chat message, otherwise the player state.
			Packet2Message packet = new Packet2Message();
			packet.obj = ClientGraphics.player;
			try{
				// Waits 5 ms before replying and ignores any interruption.
				Thread.sleep(5);
			}
			catch(Exception e){}
			if(!MPClient.disconnecting && !ClientGraphics.animating && !ClientGraphics.messaging){
				
				client.sendTCP(packet);
			}
			else
			if(MPClient.disconnecting){
				Packet3LogoutRequest canILeave = new Packet3LogoutRequest();
				canILeave.index = ClientGraphics.player.myNum;
				client.sendTCP(canILeave);
			}
			else
			if(ClientGraphics.animating){
				// Cleared before sending, so each requested animation is sent once.
				ClientGraphics.animating = false;
				Packet5Animation animateMe = new Packet5Animation();
				animateMe.aindex = ClientGraphics.myNum;
				animateMe.animation = ClientGraphics.animNum;
				animateMe.dir = ClientGraphics.animdir;
				animateMe.x = ClientGraphics.player.x;
				animateMe.y = ClientGraphics.player.y;
				animateMe.roomx = ClientGraphics.player.roomx;
				animateMe.roomy = ClientGraphics.player.roomy;
				animateMe.group = ClientGraphics.player.group;
				animateMe.playerNum = ClientGraphics.myNum;
				client.sendTCP(animateMe);
			}else{
				// This branch is reached only when messaging is set, so the message is sent once
				// and the flag cleared.
				ClientGraphics.messaging = false;
				Packet8Chat chatSend = new Packet8Chat();
				chatSend.message = ClientGraphics.messageToSend;
				client.sendTCP(chatSend);
			}
		}
		else if(object instanceof Packet4LogoutAccepted)//Clearance to disconnect
		{
			// A refusal shows "Server full." with an errorTimer of 120; either way, both client
			// references and the connection are closed.
			if(!((Packet4LogoutAccepted)object).accepted){
				Menu.errorText = ImageHelp.stringToColoredText("Server full.", Color.RED);
				Menu.errorTimer = 120;
			}
			MPClient.client.close();//Disconnect
			MPClient.client.stop();
			c.close();
			client.close();
			client.stop();
			ClientGraphics.disconnected = true;
		}
		else if(object instanceof Packet6AnimationReceived)
		{
			// Replaces the other players with the list carried in this packet. The reply here is
			// only player state or a logout, never an animation or chat.
			Object receivedObject = ((Packet6AnimationReceived)object).aobj;
			ClientGraphics.otherPlayers = (ArrayList) receivedObject;
			
			
			Packet2Message packet = new Packet2Message();
			packet.obj = ClientGraphics.player;
			try{
				Thread.sleep(5);
			}
			catch(Exception e){}
			if(!MPClient.disconnecting){
				client.sendTCP(packet);
			}
			else{
				Packet3LogoutRequest canILeave = new Packet3LogoutRequest();
				canILeave.index = ClientGraphics.player.myNum;
				client.sendTCP(canILeave);
			}
		}
		else if(object instanceof Packet7AnimatePlayer)
		{
			// Counts each animation broadcast and queues it for drawing with its position, room
			// and group.
			ClientGraphics.player.animationsPassed ++;
			Packet7AnimatePlayer animatePlayer = (Packet7AnimatePlayer)object;
			ClientGraphics.animations.add(new Animation(
					animatePlayer.x, animatePlayer.y, animatePlayer.playerNum,
					animatePlayer.dir, animatePlayer.aanimation, animatePlayer.group,
					animatePlayer.roomx, animatePlayer.roomy)
			);
			
			Packet2Message packet = new Packet2Message();
			packet.obj = ClientGraphics.player;
			try{
				Thread.sleep(5);
			}
			catch(Exception e){}
			if(!MPClient.disconnecting){
				client.sendTCP(packet);
			}
			else{
				Packet3LogoutRequest canILeave = new Packet3LogoutRequest();
				canILeave.index = ClientGraphics.player.myNum;
				client.sendTCP(canILeave);
			}
		}
		else if(object instanceof Packet9ChatReceived)
		{
			// Handled like Packet6: the player list is replaced and the reply is state or logout.
			Object receivedObject = ((Packet9ChatReceived)object).cobj;
			ClientGraphics.otherPlayers = (ArrayList) receivedObject;
			Packet2Message packet = new Packet2Message();
			packet.obj = ClientGraphics.player;
			try{
				Thread.sleep(5);
			}
			catch(Exception e){}
			if(!MPClient.disconnecting){
				client.sendTCP(packet);
			}
			else{
				Packet3LogoutRequest canILeave = new Packet3LogoutRequest();
				canILeave.index = ClientGraphics.player.myNum;
				client.sendTCP(canILeave);
			}
		}
		else if(object instanceof Packet10RoomPack)
		{
			// The first pack allocates one 10x10 grid per group. Packs whose group or grid
			// coordinates fall outside are dropped without error.
			if(ClientGraphics.rooms.size() == 0){
				for(int i = 0; i < ((Packet10RoomPack)object).groups; i++){
					ClientGraphics.rooms.add(new Room[10][10]);
				}
			}
			RoomPack rp = ((Packet10RoomPack)object).r;
			if(rp != null && rp.group >= 0 && rp.group < ClientGraphics.rooms.size()){
				Room[][] grid = ClientGraphics.rooms.get(rp.group);
				if(rp.gridX >= 0 && rp.gridX < grid.length
						&& rp.gridY >= 0 && rp.gridY < grid[rp.gridX].length){
					grid[rp.gridX][rp.gridY] = new Room(rp, true);
				}
			}
			// Counted even when the pack was dropped; the count goes back in Packet11 to request
			// more rooms.
			ClientGraphics.roomsreceived++;

			Packet11INeedMoreRooms gimmeRooms = new Packet11INeedMoreRooms();
			gimmeRooms.roomsreceived = ClientGraphics.roomsreceived;
			try{
				Thread.sleep(5);
			}
			catch(Exception e){}
			c.sendTCP(gimmeRooms);
		} else if(object instanceof Packet13PermissionGranted)
		{
			// Refused only if the versions differ and neither side's compatible-version string
			// contains the other's version. For example, client 5 against server 6 listing "4,5"
			// is accepted.
			if(((Packet13PermissionGranted)object).serverVersion != MPClient.version
					&& !((String)((Packet13PermissionGranted)object).compatibleVersions).contains(MPClient.version + "")
					&& !MPClient.compatibleVersions.contains(((Packet13PermissionGranted)object).serverVersion + "")){
				Menu.errorText = ImageHelp.stringToColoredText("Your client's version (" + MPClient.version + 
						") does not match the server's (" + ((Packet13PermissionGranted)object).serverVersion + ").", Color.RED);
				Menu.errorTimer = 240;
				MPClient.client.close();//Disconnect
				MPClient.client.stop();
				c.close();
			}
			else{
				// A maxSize of -1 means no limit. Otherwise, with maxSize 32, a sheet 100 high (50
				// > 32) is resized to 96x64, its frames are rebuilt and it is re-encoded as PNG;
				// if encoding fails, the old bytes stay in playerImage.
				if(((Packet13PermissionGranted)object).maxSize != -1){
					if(MPClient.playerBufferedImage.getHeight()/2 > ((Packet13PermissionGranted)object).maxSize){
						MPClient.playerBufferedImage = ImageHelp.resizeImage(MPClient.playerBufferedImage, ((Packet13PermissionGranted)object).maxSize * 3, (((Packet13PermissionGranted)object).maxSize * 2));
						ClientGraphics.playerFrames = ImageHelp.sheetToArray(MPClient.playerBufferedImage);
						try{
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							ImageIO.write(MPClient.playerBufferedImage, "png", output);
							output.flush();
							MPClient.playerImage = output.toByteArray();
							output.close();
						}catch(Exception e){}
					}
				}
				int ms = ((Packet13PermissionGranted)object).maxSize;
				// Each non-null animation sheet keeps its frame count as width/(height/2). For
				// example, 400x100 with ms 32 gives 8 frames and is resized to 256x64 before being
				// re-encoded into playerAnimation.
				for(int animIndex = 0; animIndex < MPClient.playerBufferedAnimation.size(); animIndex++){
					if(ms != -1){
						if(MPClient.playerBufferedAnimation.get(animIndex) != null){
							if(MPClient.playerBufferedAnimation.get(animIndex).getHeight()/2 > ms){
								MPClient.playerBufferedAnimation.set(animIndex,
									ImageHelp.resizeImage(MPClient.playerBufferedAnimation.get(animIndex), 
										ms * (MPClient.playerBufferedAnimation.get(animIndex).getWidth()/(MPClient.playerBufferedAnimation.get(animIndex).getHeight()/2)), 
										ms * 2));
								try{
									ByteArrayOutputStream output = new ByteArrayOutputStream();
									ImageIO.write(MPClient.playerBufferedAnimation.get(animIndex), "png", output);
									output.flush();
									MPClient.playerAnimation.set(animIndex, output.toByteArray());
									output.close();
								}catch(Exception e){e.printStackTrace();}
							}
						}
					}
				}
				
				// Sends the possibly shrunk images; the server answers with Packet1LoginAccepted.
				Packet0LoginRequest requestPacket = new Packet0LoginRequest();
				requestPacket.img = MPClient.playerImage;
				requestPacket.anim = MPClient.playerAnimation;
				client.sendTCP(requestPacket);
			}
		}
		else if(object instanceof Packet14MusicChange)
		{
			System.out.println("Received new music!");
			// Stores the new track, stops the current playback, closes the player and its stream
			// while ignoring errors, then restarts MusicThread.
			music = ((Packet14MusicChange)object).m;
			MusicThread.kill("MusicChange");
			while(!MusicThread.dead){
				try{
					MusicThread.dead = true;
					Thread.sleep(10);
				}catch(Exception e){}
			}
			try{
				MusicThread.mp3player.close();
			}catch(Exception e){}
			try{
				MusicThread.in.close();
			}catch(Exception e){}
			MusicThread.start();
			// Same reply priority as for Packet2Message above.
			Packet2Message packet = new Packet2Message();
			packet.obj = ClientGraphics.player;
			try{
				Thread.sleep(5);
			}
			catch(Exception e){}
			if(!MPClient.disconnecting && !ClientGraphics.animating && !ClientGraphics.messaging){
				client.sendTCP(packet);
			}
			else
			if(MPClient.disconnecting){
				Packet3LogoutRequest canILeave = new Packet3LogoutRequest();
				canILeave.index = ClientGraphics.player.myNum;
				client.sendTCP(canILeave);
			}
			else
			if(ClientGraphics.animating){
				ClientGraphics.animating = false;
				Packet5Animation animateMe = new Packet5Animation();
				animateMe.aindex = ClientGraphics.myNum;
				animateMe.animation = ClientGraphics.animNum;
				animateMe.dir = ClientGraphics.animdir;
				animateMe.x = ClientGraphics.player.x;
				animateMe.y = ClientGraphics.player.y;
				animateMe.roomx = ClientGraphics.player.roomx;
				animateMe.roomy = ClientGraphics.player.roomy;
				animateMe.group = ClientGraphics.player.group;
				animateMe.playerNum = ClientGraphics.myNum;
				client.sendTCP(animateMe);
			}else{
				ClientGraphics.messaging = false;
				Packet8Chat chatSend = new Packet8Chat();
				chatSend.message = ClientGraphics.messageToSend;
				client.sendTCP(chatSend);
			}
		}
	}
}
