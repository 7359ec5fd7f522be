package sylaza.clientstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Position, room, chat and animation state for one character. MPServer registers this class with
 * Kryo, so field changes alter what goes over the network.
 */
public class PlayerInfo {

	public int x;
	public int y;
	public int roomx;
	public int roomy;
	public int group;
	public int speed;
	public int myNum;
	public int imagesAlreadyGotten;
	public int animationsAlreadyGotten;
	public int stringsAlreadyGotten;
	public int animationsPassed;
	public int direction;
	public int frameOn;
	public int frameCounter;
	public int frameCounterMax;
	public int framedir;
	public int chatCounter;
	public int imgHeight;
	public boolean moved;
	public boolean draw;
	public String chat;
	public String myName;
	public Animation myAnimation;

	public int half = 0;

	public PlayerInfo() {
		draw = true;
		// Te starting position!
		x = 0;
		y = 0;
		roomx = 0;
		roomy = 0;
		group = 0;
		speed = 0;
		myNum = 0;
		imagesAlreadyGotten = 0;
		animationsAlreadyGotten = 0;
		stringsAlreadyGotten = -1;
		direction = 0;
		// A frame step happens only when frameCounter is already 0, then it resets to
		// frameCounterMax. With 7 the frame changes on every 8th moving call.
		frameCounter = 7;
		frameCounterMax = 7;
		framedir = 1;
		myAnimation = null;
		animationsPassed = 0;
		// I'm sorry but I have to access this!
		myName = Menu.username;
	}
	
	// Initialize to be a ghost!
	public PlayerInfo(int x, int y, int speed) {
		draw = true;
		// Te starting position!
		this.x = x;
		this.y = y;
		this.roomx = 0;
		this.roomy = 0;
		this.group = 0;
		this.speed = speed;
		// -1 marks a player built at a given spot rather than a numbered one.
		this.myNum = -1;
		imagesAlreadyGotten = 0;
		animationsAlreadyGotten = 0;
		stringsAlreadyGotten = -1;
		this.direction = 0;
		this.frameCounter = 7;
		this.frameCounterMax = 7;
		this.framedir = 1;
		this.myAnimation = null;
		this.animationsPassed = 0;
		// I'm sorry but I have to access this!
		myName = Menu.username;
	}
	
	// Other people can become blank slates too
	public PlayerInfo(PlayerInfo p) {
		draw = true;
		imagesAlreadyGotten = 0;
		animationsAlreadyGotten = 0;
		stringsAlreadyGotten = -1;

		this.x = p.x;
		this.y = p.y;
		this.roomx = 0;
		this.roomy = 0;
		this.group = 0;
		this.speed = p.speed;
		this.chat = p.chat;
		this.moved = p.moved;
		this.direction = p.direction;
		this.frameCounter = p.frameCounter;
		this.frameCounterMax = p.frameCounterMax;
		this.framedir = p.framedir;
		this.myAnimation = null;
		this.animationsPassed = 0;
		// I'm sorry but I have to access this!
		myName = Menu.username;
	}

	public void drawMe(Graphics g, BufferedImage[][] frames, int group, int roomx, int roomy) {
		// First, as long as the frames have arrived and group and room are equal to player's,
		if (frames != null && this.group == group && this.roomx == roomx && this.roomy == roomy) {
			// Get half the size of the image to be able to keep the character centered on same
			// pixel no matter what image is used (useful for animations):
			half = frames[0][0].getHeight()/2;
			// draw!
			if (draw) {
				// Frames are drawn at double size, centred on (x, y). With a 32px-tall frame, half
				// is 16 and the feet sit at y+32, which is y + half*2 as used by move().
				BufferedImage imgToDraw = frames[frameOn][direction];
				imgHeight = imgToDraw.getHeight();
				g.setColor(new Color(0, 0, 0, 50));
				g.fillOval(x - imgToDraw.getWidth() + 2, y + imgToDraw.getHeight() - 7, (imgToDraw.getWidth() * 2) - 4, 12);
				g.drawImage(imgToDraw, x - imgToDraw.getWidth(), y - imgToDraw.getHeight(), imgToDraw.getWidth() * 2, imgToDraw.getHeight() * 2, null);
				drawMyChat(g, imgToDraw);
				if (Menu.showUsernames) {
					BufferedImage nameToDraw = ImageHelp.stringToWhiteText(myName);
					g.setColor(new Color(0, 0, 0, 70));
					g.fillRect(x - (nameToDraw.getWidth()/2) - 2, y + frames[0][0].getHeight() + 6, nameToDraw.getWidth() + 4,
							   nameToDraw.getHeight() - 2);
					g.drawImage(nameToDraw, x - (nameToDraw.getWidth()/2), y + frames[0][0].getHeight() + 2, null);
				}
			}
			else {
				// myAnimation is null after every constructor, so the resulting exception also
				// lands in this catch.
				try { myAnimation.drawMe(g, direction); }
				// If the animation draw doesn't work then we've stopped animating:
				catch (Exception e) {}
			}
		}
	}
	
	// Draw overhead ripped as usual
	public void drawMyChat(Graphics g, BufferedImage imgToDraw) {
		// chatDown() runs once per draw, so say() keeps text up for 250 draws before it is
		// cleared.
		if (chat != null && !chat.equals("")) {
			BufferedImage temp = ImageHelp.newStringToTextLimited(chat, 150);
			g.drawImage(temp, x - temp.getWidth(), y - imgToDraw.getHeight() - (temp.getHeight() * 2) + 5, temp.getWidth() * 2,  temp.getHeight() * 2, null);
			chatDown();
		}
	}
	
	// Shorten chat backlog as usual
	public void chatDown() {
		// Precondition: chat is non-null. drawMyChat only calls this after its null check.
		if (chatCounter > 0) chatCounter --;
		else if (!chat.equals("")) chat = "";
	}
	
	// Very rough, just use it
	public void move(boolean up, boolean down, boolean left, boolean right) {
		moved = false;
		BufferedImage cmap;
		// If the room can't be looked up, the player stays put and moved stays false.
		try {cmap = ClientGraphics.rooms.get(group)[roomx][roomy].cmap; }
		catch (Exception e) {return;}
		if (up) {
			try {
				for (int i = 0; i < speed; i++) {
					// The collision map is half scale and is sampled at the feet, (y + half*2)/2.
					// Example: x=100, y=60, half=16 samples (50, 46). Each step moves one pixel
					// and stops at the first collision pixel.
					if (cmap != null && cmap.getRGB(x/2, (y-1)/2 + half) != ClientGraphics.COLLISION) {
						y--;
					}
					else if (cmap == null) {
						y--;
						if (y < 0) {
							if (roomy > 0 && ClientGraphics.rooms.get(group)[roomx][roomy-1] != null) {
								roomy--;
								y += 500;
								// Rooms are 500px with indices 0..9. Crossing into an existing
								// neighbour wraps the coordinate and returns at once, which skips
								// the animation and teleporter checks below.
								return;
							}
							else y++;
						}
					}
					else break;
					if (y + (half * 2) < 0) {
						if (roomy > 0 && ClientGraphics.rooms.get(group)[roomx][roomy-1] != null) {
							roomy--;
							y += 500;
							return;
						}
						else y++;
					}
				}
			}
			/* Null room, make sure player doesn't move outside of region:
			 * (note you will need multiple different rooms in a row w/o null spaces to move
			 * across a broad area) */
			catch (Exception e) {
				for (int i = 0; i < speed; i++) {
					y--;
					if (y + (half * 2) < 0) {
						if (roomy > 0 && ClientGraphics.rooms.get(group)[roomx][roomy-1] != null) {
							roomy--;
							y += 500;
							return;
						}
						else y++;
					}
				}
			}
			// Set whenever the key is held, even if a collision blocked every step.
			moved = true;
		}
		else if (down) {
			try {
				for (int i = 0; i < speed; i++) {
					if (cmap != null && cmap.getRGB(x/2, (y+1)/2 + half) != ClientGraphics.COLLISION) {
						y++;
					}
					else if (cmap == null) {
						y++;
						if (y + (half * 2) > 500) {
							if (roomy < 9 && ClientGraphics.rooms.get(group)[roomx][roomy+1] != null) {
								roomy++;
								y -= 500;
								return;
							}
							else y--;
						}
					}
					else break;
				}
			}
			// Null room, make sure player doesn't move outside of region
			catch (Exception e) {
				for (int i = 0; i < speed; i++) {
					y++;
					if (y + (half * 2) > 500) {
						if (roomy < 9 && ClientGraphics.rooms.get(group)[roomx][roomy+1] != null) {
							roomy++;
							y -= 500;
							return;
						}
						else y--;
					}
				}
			}
			moved = true;
		}
		// Up beats down and left beats right, but one vertical and one horizontal move can happen
		// in the same call.
		if (left) {
			try {
				for (int i = 0; i < speed; i++) {
					if (cmap != null && cmap.getRGB((x-1)/2, y/2 + half) != ClientGraphics.COLLISION) {
						x--;
					}
					else if (cmap == null) {
						x--;
						if (x < 0) {
							if (roomx > 0 && ClientGraphics.rooms.get(group)[roomx-1][roomy] != null) {
								roomx--;
								x += 500;
								return;
							}
							else x++;
						}
					}
					else break;
				}
			}
			// Null room, make sure player doesn't move outside of region
			catch (Exception e) {
				for (int i = 0; i < speed; i++) {
					x--;
					if (x < 0) {
						if (roomx > 0 && ClientGraphics.rooms.get(group)[roomx-1][roomy] != null) {
							roomx--;
							x += 500;
							return;
						}
						else x++;
					}
				}
			}
			moved = true;
			// direction picks the frame column: 1 faces left, 0 faces right. Up and down keep the
			// last one.
			direction = 1;
		}
		else if (right) {
			try {
				for (int i = 0; i < speed; i++) {
					if (cmap != null && cmap.getRGB((x+1)/2, y/2 + half) != ClientGraphics.COLLISION) {
						x++;
					}
					else if (cmap == null) {
						x++;
						if (x > 498) {
							if (roomx < 9 && ClientGraphics.rooms.get(group)[roomx+1][roomy] != null) {
								roomx++;
								x -= 500;
								return;
							}
							else x--;
						}
					}
					else break;
				}
			}
			// Null room, make sure player doesn't move outside of region
			catch (Exception e) {
				for (int i = 0; i < speed; i++) {
					x++;
					if (x > 498) {
						if (roomx < 9 && ClientGraphics.rooms.get(group)[roomx+1][roomy] != null) {
							roomx++;
							x -= 500;
							return;
						}
						else x--;
					}
				}
			}
			moved = true;
			direction = 0;
		}
		// If we've moved, lower frameCounter or if max, return to beginning
		if (moved) {
			if (frameCounter > 0) frameCounter--;
			else {
				// Frames bounce within 0..2 (0,1,2,1,0,1,...), so frames needs at least three
				// rows.
				if (frameOn + framedir <= 2 && frameOn + framedir >= 0) frameOn += framedir;
				else {
					framedir = -framedir;
					frameOn += framedir;
				}
				frameCounter = frameCounterMax;
			}
		}
		// If we're not moving draw in my correct direction and idle
		else frameOn = 1;
		// Teleporters come from ClientGraphics.player's room and are tested at the feet. Only the
		// first hit applies, and dy - half*2 puts the feet on dy.
		for (Teleporter t : ClientGraphics.rooms.get(ClientGraphics.player.group)[ClientGraphics.player.roomx][ClientGraphics.player.roomy].teles)
			if (t.pointIsInMe(x, y + (half * 2))) {
				x = t.dx;
				y = t.dy - (half * 2);
				group = t.dgroup;
				roomx = t.droomx;
				roomy = t.droomy;
				break;
			}
	}
	
	public void say(String s) {
		chat = s;
		chatCounter = 250;
	}

	/**
	 * Only the constructors set draw back to true.
	 */
	public void dontDraw() {
		draw = false;
	}
	
}
