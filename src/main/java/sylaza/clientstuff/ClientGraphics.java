package sylaza.clientstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import sylaza.serverstuff.Room;
import sylaza.serverstuff.TextPack;

/**
 * Client-side state and drawing for the chat room. Everything is static, so there is one view per
 * program, and startUpChatroom must run before any other method here is called.
 */
public class ClientGraphics {

	/**
	 * getRGB gives packed ARGB, so this is opaque black (0xFF000000).
	 */
	public static final int COLLISION = new Color(0, 0, 0).getRGB();//The color of walls and other things that make you collide with walls
	
	//Player member declarations
	public static int myNum;
	public static PlayerInfo player;//our player - contains all relevant info
	public static BufferedImage[][] playerFrames;//our 2d array of playerFrames
	public static ArrayList otherPlayers;//our contained list of PlayerInfo for other players
	public static ArrayList otherPlayerImages;//list of byte arrays carrying other players' animation sheets
	public static ArrayList<BufferedImage> otherPlayerBufferedImages;
	public static ArrayList<BufferedImage[][]> otherPlayerFrames;//2d array of BufferedImage arrays to carry frames of other players
	public static ArrayList otherPlayerAnimations;//ArrayList of ArrayLists of BufferedImage byte arrays - used to carry info about the animations they have
	public static ArrayList<ArrayList<BufferedImage>> otherPlayerBufferedAnimations;
	public static ArrayList<Animation> animations;//carries all current animations happening
	public static ArrayList<Room[][]> rooms;
	public static int roomsreceived;
	public static BufferedImage backgroundImage;
	public static BufferedImage collisionMap;
	public static ArrayList<TextPack> chatHistory;//all previous chats
	public static ArrayList<BufferedImage> chatImages;//all previous chat images (created from TextPacks)
	public static int chatOn;//the ID of the chat we're on - used for scroll wheel
	
	//Boolean variables and others for controlling floaty state
	public static boolean disconnected = false;//when this becomes true, this program has completely cleaned up and is exiting
	public static boolean animating = false;//whether the player is animating
	public static boolean messaging = false;//when true, on next send, carries a message.
	public static String recentChat;//our most recent chat message
	public static int playerOn;//used in filling out PlayerInfo
	public static int animNum = -1;//which animation we're currently playing
	public static int animdir = -1;//the current animation direction
	public static boolean drawPlayer = true;//false while our own animation is drawn instead of the player
	public static boolean waiting = false;//when true, don't allow more animations
	public static Animation playerAnimation = null;//our own animation, stored aside from others in animations so we don't get overwritten when other players animate
	public static boolean loaded = false;
	public static TextPack messageToSend;

	public static int errorTimer;//for errors pertaining to bad commands
	public static BufferedImage errorText;
	
	public static boolean w;//Boolean variables for moving.
	public static boolean a;
	public static boolean s;
	public static boolean d;
	public static boolean up;
	public static boolean down;
	public static boolean left;
	public static boolean right;
	public static boolean typing;//if true, the user is typing to chat
	public static String chatMessage = "";//what we're typing out
	
	//hide and seek variables
	public static boolean HASMenu = false;
	/**
	 * Seconds, shown as m:ss in the menu, so 83 reads 1:23 and 120 reads 2:00.
	 */
	public static int HASSeekTime = 83;
	public static int HASHideTime = 120;
	public static boolean HASCaughtSeek = false;
	public static BufferedImage uparrow;
	public static BufferedImage downarrow;
	public static BufferedImage back;
	public static BufferedImage start;
//==========================================================================================================================================================================================================================================================================================================================================================
	public static void startUpChatroom() {
		//set up accessories
		try {
			// Paths are relative to this class's package. A load failure is swallowed and leaves
			// the field null.
			uparrow = ImageIO.read(ClientGraphics.class.getResource("img/uparrow.png"));
			downarrow = ImageIO.read(ClientGraphics.class.getResource("img/downarrow.png"));
			back = ImageIO.read(ClientGraphics.class.getResource("img/back2.png"));
			start = ImageIO.read(ClientGraphics.class.getResource("img/start.png"));
		} catch (Exception e) {
		}
		// Start with no direction held.
		w=a=s=d=up=left=right=down=false;//set all these booleans to false
		player = new PlayerInfo(250,250,3);
		otherPlayers = new ArrayList();
		playerFrames = ImageHelp.sheetToArray(MPClient.playerBufferedImage);
		otherPlayerFrames = new ArrayList<BufferedImage[][]>();
		otherPlayerImages = new ArrayList();
		otherPlayerBufferedImages = new ArrayList<BufferedImage>();
		otherPlayerAnimations = new ArrayList();
		otherPlayerBufferedAnimations = new ArrayList<ArrayList<BufferedImage>>();
		animations = new ArrayList<Animation>();
		chatHistory = new ArrayList<TextPack>();
		chatImages = new ArrayList<BufferedImage>();
		rooms = new ArrayList<Room[][]>();
		roomsreceived = 0;
		recentChat = "";
		chatOn = 0;
		// Until loaded is set, paint shows only "Connecting...".
		loaded = false;
		messageToSend = null;
		errorTimer=0;
		errorText = null;
	}
//==========================================================================================================================================================================================================================================================================================================================================================	
	public static void mouseWheelUp() {
		//get called when the mouse wheel is scrolled UP
		if (chatHistory.size() > 0 && chatOn > 0) {//if it's not the oldest chat
			chatOn--;//go on!
		}
	}
//==========================================================================================================================================================================================================================================================================================================================================================	
	public static void mouseWheelDown() {
		//get called when the mouse wheel is scrolled DOWN
		if (chatHistory.size() > 0 && chatOn < chatHistory.size() - 1) {//if it's not the ABSOLUTE most recent chat
			chatOn++;//go on
		}
	}
//==========================================================================================================================================================================================================================================================================================================================================================
	public static void keyPressed(final KeyEvent kevt) {
		//called when a key has been pressed. See KeyListener
		if (HASMenu) return;
		// While typing, every key goes to the message branch. Movement and animation keys are
		// ignored.
		if (!typing) {
			switch (kevt.getKeyCode()) {//which key was pushed?
				case (KeyEvent.VK_UP):
					// Arrows and WASD share the same flags. Pressing one direction cancels the
					// opposite resolved direction, but w/a/s/d still record that its key is held.
					w = up = true;
					down = false;
					break;
				case (KeyEvent.VK_DOWN):
					s = down = true;
					up = false;
					break;
				case (KeyEvent.VK_RIGHT):
					d = right = true;
					left = false;
					break;
				case (KeyEvent.VK_LEFT):
					a = left = true;
					right = false;
					break;
				case (KeyEvent.VK_W):
					w = up = true;
					down = false;
					break;
				case (KeyEvent.VK_S):
					s = down = true;
					up = false;
					break;
				case (KeyEvent.VK_D):
					d = right = true;
					left = false;
					break;
				case (KeyEvent.VK_A):
					a = left = true;
					right = false;
					break;
				case (KeyEvent.VK_1):
					// waiting blocks further animation keys until paint removes our finished
					// animation.
					if (!animating && drawPlayer && MPClient.animsValid[0] && !waiting) {//if we're not currently animating, we're not animating another player's animation, we have that animation, and we're not waiting to be done with a previous animation
						waiting = true;
						animating = true;
						animNum = 0;
					}
					break;
				case (KeyEvent.VK_2):
					if (!animating && drawPlayer && MPClient.animsValid[1] && !waiting) {
						waiting = true;
						animating = true;
						animNum = 1;
					}
					break;
				case (KeyEvent.VK_3):
					if (!animating && drawPlayer && MPClient.animsValid[2] && !waiting) {
						waiting = true;
						animating = true;
						animNum = 2;
					}
					break;
				case (KeyEvent.VK_4):
					if (!animating && drawPlayer && MPClient.animsValid[3] && !waiting) {
						waiting = true;
						animating = true;
						animNum = 3;
					}
					break;
				case (KeyEvent.VK_5):
					if (!animating && drawPlayer && MPClient.animsValid[4] && !waiting) {
						waiting = true;
						animating = true;
						animNum = 4;
					}
					break;
				case (KeyEvent.VK_ESCAPE):
					//quit
					MPClient.disconnecting = true;//set this to true to get program ready to exit (clean up threads and such)
					MotherPanel.panelMode = 0;//mode set to startup
					break;
				case (KeyEvent.VK_ENTER):
					//enter a chat message
					chatMessage = "";//start with an empty message
					// The Enter press that starts typing is handled here, so it does not also
					// submit the empty message.
					typing = true;
					break;
			}
		} else {//if we're typing - add the letter (or backspace) to our message
			// Keys other than enter, shift, backspace, control and those without a char (arrows, Alt)
			// append their char, up to 160 chars.
			if (kevt.getKeyChar() != '\n' && kevt.getKeyChar() != KeyEvent.CHAR_UNDEFINED && kevt.getKeyCode() != KeyEvent.VK_SHIFT && kevt.getKeyCode() != KeyEvent.VK_BACK_SPACE && kevt.getKeyCode() != KeyEvent.VK_CONTROL
 && chatMessage.length() < 160) {
				chatMessage += kevt.getKeyChar();//add the letter to our message - enter and others are ignored
			} else if (kevt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				// Backspace on an empty message makes substring throw, and the catch turns that
				// into no change.
				try { 
				chatMessage = chatMessage.substring(0, chatMessage.length() - 1); } catch(Exception e) {}
			} else if (kevt.getKeyCode() == KeyEvent.VK_ENTER) {
				// Typing ends on Enter even if the message is empty or the command is rejected.
				typing = false;//done!
				if (!chatMessage.equals("")) {//if the message is actually something
					if (chatMessage.startsWith("/d ")) {
						try {
						// For "/d 6": Math.random()*6 is in [0, 6), plus 1 and truncated gives 1
						// to 6. A missing or non-numeric argument throws and shows the format
						// error.
						int maxNum = Integer.parseInt(chatMessage.split(" ")[1]);
						int myRoll = (int)((Math.random()*(maxNum)) + 1);
						//do the messaging sequence
						messageToSend = new TextPack(100, 255, 100, "**" + Menu.username + " rolled a " + myRoll + " out of " + maxNum + "!");
						messaging = true;
						} catch (Exception e) {
							showError("Proper format is /d NUMBER");
						}
					} else if (chatMessage.startsWith("/nick ")) {
						try {
						// The prefix "/nick " is 6 characters long.
						String newName = chatMessage.substring(6);
						boolean blankName = true;
						for (int i = 0; i < newName.length(); i++) {
							if (newName.charAt(i) != ' ') {
								blankName = false;
								break;
							}//check to see if the name has any non spaces
						}
						// The limit is on the rendered width in pixels, not the character count.
						if (ImageHelp.stringToText(newName).getWidth() < 130) {//if the name is short enough
							// This checks the whole typed line, prefix included, in lower case.
							if (!chatMessage.toLowerCase().contains("charadev") && !chatMessage.toLowerCase().contains("charahelp")) {//if the name doesn't contain charadev or charahelp
								if (!blankName && !newName.equals("")) {//the name has to have non space characters
									//do the messaging sequence
									messageToSend = new TextPack(100, 100, 255, "**" + Menu.username + " is now known as " + newName + ".");
									messaging = true;
									// The name changes locally right away, at the same time as the
									// announcement is queued.
									Menu.username = newName;
									player.myName = newName;
								} else {
									showError("Your name cannot be blank!");
								}
							} else {
								showError("Your name cannot contain \"Charadev\" or \"Charahelp\"");
							}
						} else {
							showError("Your name is too long!");
						}
						} catch (Exception e) {
							showError("Proper format is /nick NAME GOES HERE");
						}
					} else if (chatMessage.startsWith("/me ")) {
						// substring(3) keeps the space after "/me", so "/me waves" becomes "**" +
						// username + " waves".
						messageToSend = new TextPack(255, 100, 255, "**" + Menu.username + chatMessage.substring(3));
						messaging = true;
					} else if (chatMessage.startsWith("/has")) {
						// Any line starting with "/has" lands here. These checks must stay before
						// the catch-all "/" branch.
						showError("I see you know about hide and seek!");//say it's for hide and seek (delibrately vague - easter egg)
					} else if (chatMessage.startsWith("/")) {
						//unknown command
						showError("Commands are /d, /nick, /has, and /me.");
					} else {//just a regular message :)
						// messaging plus messageToSend is picked up on the next send.
						recentChat = chatMessage;
						messageToSend = new TextPack(255, 255, 255, "<" + Menu.username + "> " + recentChat);//send it to the server
						messaging = true;
						player.say(chatMessage);//rig up the message so that it could potentially (based on server response) show up as a message from us above our head
					}
				}
			}
		}
	}
//==========================================================================================================================================================================================================================================================================================================================================================
	public static void keyReleased(final KeyEvent kevt) {
		//called when a key has been released. See KeyListener
		if (HASMenu) return;
		// Releasing a key clears its direction. If the opposite key is still held, that direction
		// takes over again.
		switch (kevt.getKeyCode()) {//which key just came up?
			case (KeyEvent.VK_UP):
				w = up = false;
				if (s) {//if key down is pressed, set it to true
					down = true;
				}
				break;
			case (KeyEvent.VK_DOWN):
				s = down = false;
				if (w) {//if the key up is pressed, set it to true
					up = true;
				}
				break;
			case (KeyEvent.VK_RIGHT):
				d = right = false;
				if (a) {//if the key left is pressed, set it to true
					left = true;
				}
				break;
			case (KeyEvent.VK_LEFT):
				a = left = false;
				if (d) {//if the key right is pressed, set it to true
					right = true;
				}
				break;
			case (KeyEvent.VK_W):
				w = up = false;
				if (s) {//if key down is pressed, set it to true
					down = true;
				}
				break;
			case (KeyEvent.VK_S):
				s = down = false;
				if (w) {//if the key up is pressed, set it to true
					up = true;
				}
				break;
			case (KeyEvent.VK_D):
				d = right = false;
				if (a) {//if the key left is pressed, set it to true
					left = true;
				}
				break;
			case (KeyEvent.VK_A):
				a = left = false;
				if (d) {//if the key right is pressed, set it to true
					right = true;
				}
				break;
		}
	}
//==========================================================================================================================================================================================================================================================================================================================================================
	public static void paint(Graphics g, int wid, int hei) {
		//called when it's time for a redraw
		if (!loaded) {
			//not done yet - show please wait
			BufferedImage loadingText = ImageHelp.stringToWhiteText("Connecting...");
			// Quadruple size, centred: x = wid/2 - 2*width.
			g.drawImage(loadingText, (wid / 2) - (loadingText.getWidth() * 2), (hei / 2) - (loadingText.getHeight() * 2), loadingText.getWidth() * 4, loadingText.getHeight() * 4, null);
		} else {
			hei = MPClient.myClient.myPanel.getHeight();
			wid = MPClient.myClient.myPanel.getWidth();//get these again in case they haven't been set right yet (starting up)
			//actual graphics code
			g.translate(MPClient.leftoffset, 0);
			// Rooms are looked up by group, then roomx, then roomy. Coordinates are already
			// shifted by leftoffset, so the room occupies x 0 to 500.
			if (rooms.get(player.group)[player.roomx][player.roomy].bg != null) {
				g.drawImage(rooms.get(player.group)[player.roomx][player.roomy].bg, 0, 0, 500, 500, null);
			}
			ArrayList<Animation> toRemove = new ArrayList<Animation>();
			drawPlayer = true;//reset this to true
			// Finished animations (timer 0) are collected and removed after the loop, because
			// removing while iterating with for-each would throw ConcurrentModificationException.
			// Every other animation hides its player and attaches itself, since otherPlayers is
			// indexed by playerNum.
			for (Animation a:animations) {
				if (a.timer==0) {
					toRemove.add(a);//get rid of it for now until the list can be iterated through again but etc
					continue;//skip this for now
				}
				((PlayerInfo)otherPlayers.get(a.playerNum)).dontDraw();//disable drawing for that player for now
				((PlayerInfo)otherPlayers.get(a.playerNum)).myAnimation = a;
				if (a.playerNum==myNum) {
					playerAnimation = a;//pull us out of the ArrayList for safekeeping
					drawPlayer=false;
				}
			}
			for (Animation a:toRemove) {
				if (a.playerNum==myNum) {
					// This is the only place waiting is cleared, so a new animation key is
					// accepted only after our last animation has run out.
					waiting = false;//we found out we aren't waiting anymore
				}
				animations.remove(a);//get rid of it for good (at least until another animation for the same player occurs)
			}
			// Selection sort by feet position (y + imgHeight). Each pass moves the entry with the
			// smallest value to sortedPlayers, so players lower on screen are drawn later and
			// appear in front. For example, feet at 300, 120 and 250 are drawn in the order 120,
			// 250, 300.
			ArrayList unsortedPlayers = new ArrayList(otherPlayers);
			int loops=unsortedPlayers.size();
			ArrayList<PlayerInfo> sortedPlayers = new ArrayList<PlayerInfo>();
			for (int z = 0;z<loops;z++) {//repeat this once for every player (end result is a sorted players list)
				int highest = -100000;
				int highestInd = 0;
				int pop=0;
				// Takes the first entry that is a usable PlayerInfo as the starting candidate. A
				// null entry throws on .myNum and is skipped by the catch.
				while (pop<loops) {//find who's highest right now
					try {
						PlayerInfo playerOn = (PlayerInfo)unsortedPlayers.get(pop);
						int thisHeight = 0;
						if (playerOn.myNum!=myNum) {
							thisHeight = playerOn.y+playerOn.imgHeight;
						} else {
							thisHeight = player.y+player.imgHeight;
						}
						// For our own entry the local player position is used, not the copy in
						// otherPlayers, so depth follows where we are drawn this frame.
						highest=thisHeight;
						highestInd=pop;
						break;
					} catch (Exception e) {
						pop++;
					}
				}
				int thisHeight = 0;
				for (int i = 0;i<unsortedPlayers.size();i++) {
					if (unsortedPlayers.get(i) != null && unsortedPlayers.get(i) instanceof PlayerInfo) {
						PlayerInfo playerOn = (PlayerInfo)(unsortedPlayers.get(i));
						if (playerOn.myNum!=myNum) {
							thisHeight = playerOn.y+playerOn.imgHeight;
						} else {
							thisHeight = player.y+player.imgHeight;
						}
						if (thisHeight<highest) {
							highest = thisHeight;//the less y, the UPPER it is (lower objects will be broached first)
							highestInd = i;
						}
					}
				}//highest and highestInd at this point should contain information pertaining to the lowest player
				// Every pass removes exactly one entry, so after "loops" passes the list is empty.
				// Null entries are removed without being added, which drops them from drawing.
				if (unsortedPlayers.get(highestInd) instanceof PlayerInfo) {
					sortedPlayers.add((PlayerInfo)unsortedPlayers.get(highestInd));//add to our new list
				}
				unsortedPlayers.remove(highestInd);//get rid of it now that's it's in another list
			}
			//now that the players are sorted, we can draw the players in order
			int continueDrawing=0;
			//draw players until you get to yourself
			for (int o = 0;o<sortedPlayers.size();o++) {
				// Entries with myNum -1 are never drawn. Drawing stops at our own entry so we can
				// be drawn at our depth position.
				if (sortedPlayers.get(o).myNum!=(player.myNum)&&sortedPlayers.get(o).myNum!=-1) {
					if (sortedPlayers.get(o).draw) {
						sortedPlayers.get(o).drawMe(g, framesOf(sortedPlayers.get(o).myNum), player.group, player.roomx, player.roomy);
					} else {
						//else, draw your current animation
						sortedPlayers.get(o).myAnimation.drawMe(g, sortedPlayers.get(o).direction);
					}
				} else if (sortedPlayers.get(o).myNum==(player.myNum)) {
					// Index just after our own entry. The second loop resumes from here.
					continueDrawing=o+1;
					break;
				}
			}
			// Drawing ourselves between the two loops keeps the feet-order overlap with other
			// players correct.
			if (drawPlayer) {//allow this draw is there's NO animation currently playing
				player.drawMe(g, playerFrames, player.group, player.roomx, player.roomy);//draw the personal player
			} else {//draw myself as an animation - use the player animation we stored away earlier
				if (playerAnimation != null) {
					// The facing direction comes from our entry in otherPlayers, which is indexed
					// by player number and includes us.
					playerAnimation.drawMe(g, ((PlayerInfo)otherPlayers.get(myNum)).direction);
				} else {
					System.out.println("Null player animation! This is a frustrating problem that I can't seem to fix.");
				}
			}
			//resume drawing now that you've gotten to us
			for (int o = continueDrawing;o<sortedPlayers.size();o++) {
				if (sortedPlayers.get(o) != null) {
					if (sortedPlayers.get(o).myNum!=(player.myNum)&&sortedPlayers.get(o).myNum!=-1) {
						if (sortedPlayers.get(o).draw) {
							sortedPlayers.get(o).drawMe(g, framesOf(sortedPlayers.get(o).myNum), player.group, player.roomx, player.roomy);
						} else {
							//else, draw your current animation
							sortedPlayers.get(o).myAnimation.drawMe(g, sortedPlayers.get(o).direction);
						}
					}
				}
			}//don't forget to draw the overlay!
			// The overlay is drawn after all players so it covers them.
			rooms.get(player.group)[player.roomx][player.roomy].drawOverlay(g);
			//End main graphics code, start chat graphics code which will go over everything else.
			//start by drawing the blacked out outsides so we don't have to worry about what's being drawn over in some lengthly coding
			g.setColor(Color.BLACK);
			// Because of the translate, x from -leftoffset to 0 is the left bar and x from 500 to
			// 500 + leftoffset is the right bar.
			g.fillRect(-MPClient.leftoffset, 0, MPClient.leftoffset, hei);//fill up the sides outside the 500 pixel wide room
			g.fillRect(500, 0, MPClient.leftoffset, hei);
			//Now draw images (heads) next to player names with respect to who is who.
			int drawY = 2;
			for (int i = 0;i<otherPlayers.size();i++) {
				// Frame [1][0] of each sheet is used as the head icon. Each listed player takes a
				// 50 px row. Subtracting leftoffset places the icon in the left bar.
				if (otherPlayers.get(i)!=null && framesOf(i) != null && (otherPlayerFrames.get(i)[1][0] instanceof BufferedImage)) {//just incase the frames aren't ready, stop
					g.drawImage(otherPlayerFrames.get(i)[1][0], 2 -MPClient.leftoffset, drawY, 42, 42, null);//draw the image
					BufferedImage nameToDraw = ImageHelp.stringToWhiteText(((PlayerInfo)otherPlayers.get(i)).myName);
					// Names narrower than 75 px are doubled (60 becomes 120). Wider names are
					// squeezed to 150 px.
					if (nameToDraw.getWidth() < 75) {//if it can fit double sized without stretching
						g.drawImage(nameToDraw, 44 - MPClient.leftoffset, drawY, nameToDraw.getWidth()*2, nameToDraw.getHeight()*2, null); 
					} else {//stretch otherwise
						g.drawImage(nameToDraw, 44 - MPClient.leftoffset, drawY, 150, nameToDraw.getHeight()*2, null); 
					}
					drawY+=50;
				}
			}
			//draw the chats atop the black borders
			if (chatImages.size() > 0) {//if we have something to draw
				int yoffset = 0;
				// Draws from chatOn back toward the oldest chat, stacking upward from the bottom
				// edge, and stops once the stack passes the top.
				for (int i = chatOn;i>=0;i--) {//from upwards down, draw
					yoffset+=chatImages.get(i).getHeight();
					// wid - 2*leftoffset + 2 is 502 when the panel is exactly 500 + 2*leftoffset
					// wide, which is just right of the room.
					g.drawImage(chatImages.get(i), wid - (2*MPClient.leftoffset) + 2, hei - yoffset, null);//draw the image - INCLUDING THE ONE CHATON
					if (yoffset>hei) {
						break;//if we're outside the top of the screen
					}
				}
			}
			// Cleared every frame. The animation loop above sets it again next paint while our
			// animation is still running.
			playerAnimation = null;//reset this to null
			if (typing) {
				player.frameOn = 1;//make sure we're showing a frame that's facing us
				g.setColor(new Color(0, 0, 0));
				g.drawRect(0, hei - 22, wid - (2*MPClient.leftoffset), 22);
				g.setColor(new Color(150, 150, 150, 50));
				g.fillRect(0, hei - 22, wid - (2*MPClient.leftoffset), 22);//allow the player to see through the color, but only just :)
				BufferedImage temp = ImageHelp.stringToText(chatMessage);
				// Text is drawn at double size. If it fits with 12 px to spare for the cursor box,
				// it starts at the left edge.
				if (temp.getWidth()*2 < wid - (2*MPClient.leftoffset) - 12) {//we don't need to clip it off if it's too long
					g.drawImage(temp, 2, hei - 30, temp.getWidth()*2, temp.getHeight()*2, null);
					g.setColor(new Color(0, 0, 0, 70));
					g.fillRect(2 + (temp.getWidth()*2), hei - 20, 10, 18);//a long black box to show where crosshair should be
				} else {//we need to get the message to slide over so you can see where you're typing
					// Otherwise it is shifted left so its right end sits at W - 14, with the
					// cursor box at W - 12. For example, with W = 500 and a 600 px message: x = 2
					// - (600 - 484) = -114, the text ends at 486, and the box is at 488.
					g.drawImage(temp, 2 - ((temp.getWidth()*2)-(wid - (MPClient.leftoffset*2)-16)), hei - 30, temp.getWidth()*2, temp.getHeight()*2, null);
					g.setColor(new Color(0, 0, 0, 70));
					g.fillRect(2 + (wid - (2*MPClient.leftoffset) - 14), hei - 20, 10, 18);//a long black box to show where crosshair should be
				}
			}
			// errorTimer counts down one per paint, so an error shows for 120 repaints after
			// showError.
			if (errorTimer > 0) {
				// Double-size text centred on the panel. Subtracting leftoffset undoes the
				// translate.
				g.drawImage(errorText, (wid / 2) - errorText.getWidth() - MPClient.leftoffset, (hei / 2) - errorText.getHeight(), errorText.getWidth()*2, errorText.getHeight()*2, null);
				errorTimer--;
			}
			// While this menu is open, keyPressed and keyReleased return at once.
			if (HASMenu) {
				g.setColor(new Color(0, 0, 0, 150));
				g.fillRect(0, 0, wid - (2*MPClient.leftoffset)+1, hei+1);
				//draw the words
				BufferedImage temp = ImageHelp.stringToWhiteText("Hide time:");//title hide time
				g.drawImage(temp, 50, 75, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText("Seek time:");//title for seek time
				g.drawImage(temp, 50, 175, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText("Found Players Seek");//explanation text
				g.drawImage(temp, 100, 275, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText("New Hide and Seek Match");//menu title
				g.drawImage(temp, 250-temp.getWidth(), 10, temp.getWidth()*2, temp.getHeight()*2, null);
				// Times are seconds shown as m:ss. For 83 this prints "1:", "2" and "3", giving
				// 1:23. The digits sit in columns 257 and 281.
				temp = ImageHelp.stringToWhiteText(HASHideTime/60 + ":");
				g.drawImage(temp, 250-temp.getWidth()*2, 75, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText((HASHideTime%60)/10 + "");
				g.drawImage(temp, 257, 75, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText(HASHideTime%10 + "");
				g.drawImage(temp, 281, 75, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText(HASSeekTime/60 + ":");
				g.drawImage(temp, 250-temp.getWidth()*2, 175, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText((HASSeekTime%60)/10 + "");
				g.drawImage(temp, 257, 175, temp.getWidth()*2, temp.getHeight()*2, null);
				temp = ImageHelp.stringToWhiteText(HASSeekTime%10 + "");
				g.drawImage(temp, 281, 175, temp.getWidth()*2, temp.getHeight()*2, null);
				
				//Draw a box to be filled if found players seek
				if (HASCaughtSeek) {
					g.setColor(new Color(100, 255, 100));
					g.fillRect(50, 273, 40, 40);
				}
				g.setColor(Color.WHITE);
				g.drawRect(50, 273, 40, 40);
				
				//Up and down arrows for display
				g.drawImage(uparrow, 228, 62, 20, 20, null);
				// The three arrow columns (228, 252, 276) sit over the minutes, tens and units
				// digits of each time.
				g.drawImage(uparrow, 252, 62, 20, 20, null);
				g.drawImage(uparrow, 276, 62, 20, 20, null);
				g.drawImage(downarrow, 228, 106, 20, 20, null);
				g.drawImage(downarrow, 252, 106, 20, 20, null);
				g.drawImage(downarrow, 276, 106, 20, 20, null);
				g.drawImage(uparrow, 228, 162, 20, 20, null);
				g.drawImage(uparrow, 252, 162, 20, 20, null);
				g.drawImage(uparrow, 276, 162, 20, 20, null);
				g.drawImage(downarrow, 228, 206, 20, 20, null);
				g.drawImage(downarrow, 252, 206, 20, 20, null);
				g.drawImage(downarrow, 276, 206, 20, 20, null);
				
				//Back and start button
				g.drawImage(back, (250-back.getWidth())-50, 375, back.getWidth()*2, back.getHeight()*2, null);
				g.drawImage(start, (250-start.getWidth())+50, 375, start.getWidth()*2, start.getHeight()*2, null);
			}
		}
	}
//==========================================================================================================================================================================================================================================================================================================================================================
	public static void step() {
		//called every step to indicate that the floaty brain should now do a move.
		if (!typing) {		
			// Movement is fed only when we are not typing, not animating and not waiting on an
			// animation.
			if (drawPlayer == true && !waiting) {//if we can use it - no animations are going on, and we're allowed to move
				player.move(up, down, left, right);//all we really do here is feed movement data in
			}
		}
	}


	/**
	 * Player i's frames, or null while that player's sheet has not arrived.
	 */
	static BufferedImage[][] framesOf(int i) {
		return i < otherPlayerFrames.size() ? otherPlayerFrames.get(i) : null;
	}

	/**
	 * Rebuilds all other players' frame sheets from the raw bytes. A null entry stays null, so
	 * list index keeps matching player number.
	 */
	public static void loadPlayerFrames() {
		//go through otherPlayerImages, which is an arraylist of byte arrays carrying bufferedImages for each player, examine them and convert them to bufferedimages, THEN convert the bufferedimages into two dimensional arrays
		otherPlayerBufferedImages.clear();//get rid of the already existing images and make everything new
		for (int i = 0;i<otherPlayerImages.size();i++) {
			if (otherPlayerImages.get(i)!=null) {
				otherPlayerBufferedImages.add(byteArrayToBIMG((byte[])otherPlayerImages.get(i)));
			} else {
				otherPlayerBufferedImages.add(null);
			}
		}
		ArrayList<BufferedImage[][]> temp = new ArrayList<BufferedImage[][]>();//make your temp array of arrays
		for (int i = 0;i<otherPlayerBufferedImages.size();i++) {//add in arrays
			if (otherPlayerBufferedImages.get(i) != null) {
				// temp.size() equals i at this point, so add(i, ...) simply appends.
				temp.add(i, ImageHelp.sheetToArray(otherPlayerBufferedImages.get(i)));//add each bufferedimage sheet to the arraylist as a 2d array of arrays of images/frames
			} else {
				temp.add(null);//we have literally NO information on it
			}
		}
		// The new list is assigned in one step, so paint never sees a half-filled
		// otherPlayerFrames.
		otherPlayerFrames = temp;
		// Records how many image slots were processed, null ones included.
		player.imagesAlreadyGotten = temp.size();//we've got all the images
	}

	/**
	 * Decodes every player's animation images. Null players and null animations stay null to keep
	 * indices aligned.
	 */
	public static void loadPlayerAnims() {
		//go through otherPlayerAnimations, and therefore fill out otherPlayerBufferedAnimations
		otherPlayerBufferedAnimations.clear();//get rid of all the bufferedimages
		for (int i = 0;i<otherPlayerAnimations.size();i++) {
			if (otherPlayerAnimations.get(i)!=null) {
				ArrayList<BufferedImage> temp = new ArrayList<BufferedImage>();
				for (int j = 0;j<((ArrayList)otherPlayerAnimations.get(i)).size();j++) {//for every animation
					if (((ArrayList)otherPlayerAnimations.get(i)).get(j)!=null) {
						temp.add(byteArrayToBIMG((byte[])((ArrayList)otherPlayerAnimations.get(i)).get(j)));
					} else {
						temp.add(null);
					}
				}
				otherPlayerBufferedAnimations.add(temp);
			} else {
				otherPlayerBufferedAnimations.add(null);
			}
		}
	}

	//==========================================================================================================================================================================================================================================================================================================================================================
	public static BufferedImage byteArrayToBIMG(byte[] b) {//converts byte array (pulled out of otherPlayerImages) into BufferedImages
		InputStream in = new ByteArrayInputStream(b);
		try {
			// ImageIO.read returns null for bytes in a format it does not recognise. Read errors
			// also give null, so callers must handle null.
			BufferedImage imgToReturn = ImageIO.read(in);
			in.close();
			return imgToReturn;
		} catch (IOException io) {
			System.out.println(io.getMessage());
			return null;
		}
	}
	//==========================================================================================================================================================================================================================================================================================================================================================
	public static void showError(String s) {
		// 120 repaints of display time. This is counted down in paint.
		errorTimer = 120;
		errorText = ImageHelp.stringToColoredText(s, Color.RED);
	}
	
}
