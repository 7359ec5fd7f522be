/*
 * Runs the server's menus and background as static state. startup fills the fields and loads the
 * images; the key, wheel and mouse handlers change menuMode and the input fields; paint draws
 * whichever screen menuMode selects and scrolls the tiled background on each call. Mode 0 leads to
 * the world editor or to the options screen, mode 3 edits the port, player limit and size limit
 * and starts the server, and mode 2 lists connected players from NetworkListener and offers
 * chat-log saving and a music URL. Each numeric field is kept twice, as an int that is -1 when
 * empty and as the typed string, and every edit changes both together.
 */
package sylaza.serverstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import sylaza.clientstuff.ImageHelp;

public class ServerMenu { //Class that contains the menus and background of the server.
	
	// Mode 0: Main Screen
	// Mode 2: Server Running
	// Mode 3: Server Options
	
	public static BufferedImage startServ, editWorld, serverRunning, needRoom, needSpawn, title, background, bgradient, chatLog, portI, maxPlayersI,
		sizeLimit, go, back, music;
	/**
	 * Selects the screen: startup sets 0, the options screen's go button sets 2, and escape
	 * returns from 2 to 0.
	 */
	public static int menuMode;
	/**
	 * wid and hei are copied from ParentPanel once, at startup, and the click tests use them,
	 * while paint uses its own wid and hei arguments; the two timers are zeroed when the world
	 * editor is opened.
	 */
	public static int wid, hei, needRoomTimer, needSpawnTimer;
	public static double bgoffx, bgoffy;
	/**
	 * Drawn centred on every screen while errorTimer is above zero; paint lowers the timer by one
	 * per call, so 120 keeps the message up for 120 frames.
	 */
	public static BufferedImage errorText;
	public static int errorTimer;
	/**
	 * -1 marks an empty field, the same as for port and maxPlayers.
	 */
	public static int maxSize;
	public static String maxSizeString;

	public static ArrayList<BufferedImage> playerImages; //The images of the players, scaled down.
	public static ArrayList<BufferedImage> playerNames;
	public static ArrayList<Integer> validPlayers; //Indices of the players that are not null.
	public static int playerStart; //PlayerStart is used to scroll through a list when there are too many players.
	
	/**
	 * launchSelect picks which field typing and backspace edit and where paint draws the cursor
	 * box: 0 is port, 1 is max players, 2 is size limit.
	 */
	public static int launchSelect, port, maxPlayers; //The values changed by launch values used during menu mode 3.
	public static String portString, maxPlayersString;
	
	/**
	 * Set by emptyPlayerImages so the next mode-2 paint reloads each valid player's icon, after
	 * which paint clears it.
	 */
	public static boolean playerImagesEmptied;

	public static void startup() { // Prepare the menu
		loadImages();
		bgoffx = 0;
		bgoffy = 0;
		wid = ParentPanel.wid;
		hei = ParentPanel.hei;
		menuMode = 0;
		errorTimer = 0;
		errorText = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		maxSize = -1;
		maxSizeString = "";
		playerImages = new ArrayList<>();
		playerNames = new ArrayList<>();
		validPlayers = new ArrayList<>();
		launchSelect = 0;
		// Default port; portString holds the same digits so the field shows it from the start.
		port = 18547;
		portString = "18547";
		maxPlayers = -1;
		maxPlayersString = "";
		playerStart = 0;
		playerImagesEmptied = false;
	}

	public static void keyPressed(KeyEvent kevt) {
		switch (kevt.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			if (menuMode == 2) {
				// Stops and closes the server, resets MPServer.assignIndex and drops the cached
				// name and icon images, so a later run builds them again.
				MPServer.server.stop();
				MPServer.server.close();
				MPServer.assignIndex = 0;
				playerImages = new ArrayList<>();
				playerNames = new ArrayList<>();
				menuMode = 0;
			}
			break;
		case KeyEvent.VK_BACK_SPACE:
			if (menuMode == 3) {
				try {
					// Integer division drops the last digit and substring drops the last
					// character, e.g. 185 becomes 18 and "185" becomes "18"; with one digit left,
					// 7 / 10 is 0, so the field returns to -1 and "". An empty field (-1) is left
					// as it is.
					if (launchSelect == 0) { // Don't divide if there are no digits
						if (port > 0) {
							port = port / 10;
							if (port == 0) {
								port = -1; // -1 is used to signify no input.
							}
							portString = portString.substring(0, portString.length() - 1); // Keep portString in sync.
						}
					} else if (launchSelect == 1) {
						if (maxPlayers > 0) {
							maxPlayers = maxPlayers / 10;
							if (maxPlayers == 0) {
								maxPlayers = -1;
							}
							maxPlayersString = maxPlayersString.substring(0, maxPlayersString.length() - 1);
						}
					} else if (launchSelect == 2) {
						if (maxSize > 0) {
							maxSize = maxSize / 10;
							if (maxSize == 0) {
								maxSize = -1;
							}
							maxSizeString = maxSizeString.substring(0, maxSizeString.length() - 1);
						}
					}
				} catch (Exception e) {}
			}
			break;
		default:
			if (menuMode == 3) {
				if (launchSelect == 0) { // Input digits while supressing 0 at the beginning.
					try {
						char c = kevt.getKeyChar();
						// A key that is not a digit makes parseInt throw, and the catch below
						// ignores that key.
						int newDigit = Integer.parseInt(c + "");
						// A 0 typed into an empty field is dropped, so the number never gets a
						// leading zero and the string can be rebuilt from it. For example, -1 then
						// 8 gives 8, and then 0 gives 80. A digit that takes it past 65535, the
						// highest port, is dropped too.
						if ((port != -1 || newDigit != 0) && port * 10 + newDigit <= 65535) {
							portString += c;
							if (port >= 0) {
								port = port * 10 + newDigit;
							} else {		
								port = newDigit;
							}
						}
					} catch (Exception e) {}
				} if (launchSelect == 1) {
					try {
						char c = kevt.getKeyChar();
						int newDigit = Integer.parseInt(c + "");
						// Same rule as for the port but with no upper bound, e.g. -1, then 1, then
						// 2 gives 12 and "12".
						if (maxPlayers != -1 || newDigit != 0) {
							maxPlayersString += c;
							if (maxPlayers >= 0) {
								maxPlayers = maxPlayers * 10 + newDigit;
							} else {
								maxPlayers = newDigit;
							}
						}
					} catch (Exception e) {}
				} if (launchSelect == 2) {
					try {
						char c = kevt.getKeyChar();
						int newDigit = Integer.parseInt(c + "");
						if (maxSize != -1 || newDigit != 0) {
							maxSizeString += c;
							if (maxSize >= 0) {
								maxSize = maxSize * 10 + newDigit;
							} else {
								maxSize = newDigit;
							}
						}
					} catch (Exception e) {}
				}
			}
			break;
		}
	}

	public static void mouseWheel(MouseWheelEvent mwevt) {
		if (mwevt.getX() < MPServer.leftoffset) {
			// Only acts over the left strip where the player list is drawn; playerStart is an
			// index into validPlayers and stays between 0 and its last entry.
			if (mwevt.getWheelRotation() < 0) { // Go back in time to the earlier players.
				if (playerStart > 0) {
					playerStart--;
				}
			} else { // Go forward in time to the more current players.
				if (playerStart < validPlayers.size() - 1) {
					playerStart++;
				}
			}
		}
	}

	public static void mousePressed(MouseEvent mevt) {
		switch (mevt.getButton()) {
		case MouseEvent.BUTTON1:
			if (menuMode == 0) {
				// The left box opens the world editor through ParentPanel.panelMode and restarts
				// the need-room and need-spawn timers; the right box opens the options screen.
				if (mevt.getX() > wid / 2 - 225 && mevt.getX() < wid / 2 - 75 && mevt.getY() > 326 && mevt.getY() < 400) {
					ParentPanel.panelMode = 1;
					needRoomTimer = 0;
					needSpawnTimer = 0;
				} else if (mevt.getX() > wid / 2 + 75 && mevt.getX() < wid / 2 + 225 && mevt.getY() > 326 && mevt.getY() < 400) {
					menuMode = 3;
				}
			} else if (menuMode == 2) {
				// The mouse position is shifted by 2 and 25 before being tested against the chat
				// log and music buttons, which paint draws at y 10 and 60.
				if (mevt.getX() - 2 > MPServer.leftoffset + 515 && mevt.getX() - 2 < MPServer.leftoffset + 695 && mevt.getY() - 25 < 50 && mevt.getY() - 25 > 10) {
					saveChatLog(); // Pop up a JFileChooser to save a copy of the chat log to disk.
				} else if (mevt.getX() - 2 > MPServer.leftoffset + 515 && mevt.getX() - 2 < MPServer.leftoffset + 695 && mevt.getY() - 25 < 100 && mevt.getY() - 25 > 60) {
					// Pop up a JOptionPane to ask the user for a URL.
					String musicInput = JOptionPane.showInputDialog(null,
					"Please paste the URL of a .mp3 file, or type \"stop\" to stop the music.");
					// "stop" in any letter case clears the music; a cancelled dialog (null) or
					// empty text leaves it unchanged; any other text is stored as typed.
					if (musicInput != null && musicInput.equalsIgnoreCase("stop")) {
						NetworkListener.music = "";
					} else if (musicInput != null && !musicInput.equals("")) {
						NetworkListener.music = musicInput;
					}
				}
			} else if (menuMode == 3) {
				// The three field bands are each 20 pixels tall and spaced 110 pixels apart; a
				// click sets which field receives typing.
				if (mevt.getX() > wid / 2 - 150 && mevt.getX() < wid / 2 + 150 && mevt.getY() > hei / 2 - 145 && mevt.getY() < hei / 2 - 125) {
					launchSelect = 0;
				} else if (mevt.getX() > wid / 2 - 150 && mevt.getX() < wid / 2 + 150 && mevt.getY() > hei / 2 - 35 && mevt.getY() < hei / 2 - 15) {
					launchSelect = 1;
				} else if (mevt.getX() > wid / 2 - 150 && mevt.getX() < wid / 2 + 150 && mevt.getY() > hei / 2 + 75 && mevt.getY() < hei / 2 + 95) {
					launchSelect = 2;
				} else if (mevt.getX() > wid / 2 - 75 && mevt.getX() < wid / 2 + 75 && mevt.getY() > hei / 2 + 175 && mevt.getY() < hei / 2 + 251) {
					// The server is not started without rooms or without a spawn group, but only a
					// missing spawn shows a message, for 120 frames.
					if (WorldEditor.rooms == null || WorldEditor.rooms.size() == 0 || WorldEditor.spawnG == -1) {
						if (WorldEditor.spawnG == -1) {
							errorTimer = 120;
							errorText = ImageHelp.stringToColoredText("You need a spawnpoint!", Color.RED);
						}
					} else {
						// A port of -1 means the field is empty; otherwise the server starts on
						// that port and the screen switches to the running view.
						if (port == -1) {
							errorTimer = 120;
							errorText = ImageHelp.stringToColoredText("You need a port!", Color.RED);
						} else {
							MPServer.myServer.startServer(port);
							menuMode = 2;
						}
					}
				} else if (mevt.getX() < 80 && mevt.getY() > hei - 40) {
					// The bottom-left corner, under the back image, returns to the main screen.
					menuMode = 0;
				}
			}
		}
	}

	public void step() { // No step
	}

	public static void paint(Graphics g, int wid, int hei) {
		// loadImages stops at the first failed read, so a null bgradient means a read at or before
		// it failed; only the loading text is then drawn, at four times size and centred.
		if (bgradient == null) { // If the details could not load, show a message on the screen.
			BufferedImage loadingText = ImageHelp.stringToWhiteText("Loading...");
			g.drawImage(loadingText, wid / 2 - loadingText.getWidth() * 2,
					hei / 2 - loadingText.getHeight() * 2, loadingText.getWidth() * 4, loadingText.getHeight() * 4, null);
		} else {
			g.setColor(new Color(50, 50, 150)); // Default background color
			g.fillRect(0, 0, wid, hei);	
			int backgroundWidth = background.getWidth();
			int backgroundHeight = background.getHeight();
			// The background is tiled four times so it scrolls diagonally without gaps.
			g.drawImage(background, (int) bgoffx, (int) bgoffy, null);
			g.drawImage(background, (int) bgoffx + backgroundWidth, (int) bgoffy, null);
			g.drawImage(background, (int) bgoffx, (int) bgoffy - backgroundHeight, null);
			g.drawImage(background, (int) bgoffx + backgroundWidth, (int) bgoffy - backgroundHeight, null);
			// The offsets move half a pixel per frame and jump back by one tile when they pass a
			// full tile; with a 400-pixel-wide tile, bgoffx reaches -400.5 after 801 frames and
			// becomes -0.5.
			bgoffx -= 0.5;
			bgoffy += 0.5;
			if (bgoffx < -backgroundWidth) {
				bgoffx += backgroundWidth;
			}
			if (bgoffy > backgroundHeight) {
				bgoffy -= backgroundHeight;
			}
			g.drawImage(bgradient, 0, 0, wid, hei, null);
			if (menuMode == 0) {
				g.drawImage(title, wid / 2 - title.getWidth(), 75, title.getWidth() * 2, title.getHeight() * 2, null);
				g.drawImage(editWorld, wid / 2 - startServ.getWidth() - 150, 300, startServ.getWidth() * 2, startServ.getHeight() * 2, null);
				g.drawImage(startServ, wid / 2 - startServ.getWidth() + 150, 300, startServ.getWidth() * 2, startServ.getHeight() * 2, null);
			} else if (menuMode == 2) {
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, MPServer.leftoffset, hei);
				g.fillRect(wid - MPServer.leftoffset, 0, MPServer.leftoffset, hei);
				g.drawImage(serverRunning, wid / 2 - serverRunning.getWidth(), 200, serverRunning.getWidth() * 2, serverRunning.getHeight() * 2, null);
				BufferedImage escText = ImageHelp.stringToWhiteText("Press esc to stop...");
				g.drawImage(escText, wid / 2 - escText.getWidth(), 250, escText.getWidth() * 2, escText.getHeight() * 2, null);
				// Adds at most one name per frame, for the player at index playerNames.size(), and
				// only once that player exists and has a name.
				if (playerNames != null && NetworkListener.players.size() > playerNames.size()) { // Make sure you have the indices filled out accordingly
					if (NetworkListener.players.get(playerNames.size()) != null) { // there are definite risks in using NetworkListener.players.get while the list may be changing
						if (NetworkListener.players.get(playerNames.size()).myName != null) {
							playerNames.add(ImageHelp.stringToWhiteText(NetworkListener.players.get(playerNames.size()).myName));
						}
					}
				}
				int drawY = 2;
				// Rebuilt every frame from the non-null entries of NetworkListener.players, so it
				// holds indices into that list and never stale ones.
				validPlayers.clear(); // ALWAYS clear validPlayers

				for (int i = 0; i < NetworkListener.players.size(); i++) { // gather all the valid players.
					if (NetworkListener.players.get(i) != null) {
						validPlayers.add(new Integer(i));
					}
				}
				// Players who joined since the last frame get their entries here; a name not yet set
				// stays null.
				for (Integer i : validPlayers) { // refresh the name images of every valid player.
					while (playerNames.size() <= i) playerNames.add(null);
					// Pads playerNames with nulls up to index i, then renders the name again on
					// every frame.
					if (NetworkListener.players.get(i).myName != null) playerNames.set(i, ImageHelp.stringToWhiteText(NetworkListener.players.get(i).myName));
				}
				if (playerImagesEmptied) { // if the icons have been emptied via emptyPlayerImages, set them to the images given.
					for (Integer i : validPlayers) {
						// Decodes the player's image bytes and keeps the middle third of the width
						// and the top half of the height, e.g. a 96x64 image gives the 32x32
						// region starting at x 32; set needs playerImages to already hold index i.
						playerImages.set(i, Room.byteArrayToBIMG(NetworkListener.playerImages.get(i)));
						playerImages.set(i, playerImages.get(i).getSubimage(playerImages.get(i).getWidth() / 3, 0, playerImages.get(i).getWidth() / 3, playerImages.get(i).getHeight() / 2)); // starting y should be zero
					}
					playerImagesEmptied = false; 
				}
				// Keeps playerStart inside validPlayers; with no valid players it becomes -1 and
				// the list loop below is skipped.
				if (playerStart >= validPlayers.size()) {
					playerStart = validPlayers.size() -1;
				}
				if (playerStart < 0 && validPlayers.size() > 0) {
					playerStart = 0;
				}
				if (playerStart >= 0) {
					// Draws from playerStart down in 50-pixel rows, skipping a player until both
					// icon and name exist; names under 75 pixels are drawn at double size, longer
					// ones squeezed to 150 pixels.
					for (int i = playerStart; i < validPlayers.size(); i++) { // render the images and names if they have been initialized.
						int playerIndex = validPlayers.get(i).intValue();
						if (NetworkListener.players.get(playerIndex) != null) {
							if (playerImages.get(playerIndex) != null) {
								if (playerNames.get(playerIndex) != null) {
									g.drawImage(playerImages.get(playerIndex), 2, drawY, 42, 42, null); // draw the character sprite.
									if (playerNames.get(playerIndex).getWidth() < 75) { // account for the width of the name when it draws
										g.drawImage(playerNames.get(playerIndex), 44, drawY, playerNames.get(playerIndex).getWidth() * 2, playerNames.get(playerIndex).getHeight() * 2, null);
									} else {
										g.drawImage(playerNames.get(playerIndex), 44, drawY, 150, playerNames.get(playerIndex).getHeight() * 2, null);
									}
									drawY += 50;
								}
							}
						}
					}
				}
				g.drawImage(chatLog, MPServer.leftoffset + 515, 10, chatLog.getWidth() * 2, chatLog.getHeight() * 2, null);
				g.drawImage(music, MPServer.leftoffset + 515, 60, chatLog.getWidth() * 2, chatLog.getHeight() * 2, null);
				// Pauses the painting thread 15 ms on each running-screen frame.
				try {Thread.sleep(15);} catch (Exception e) {}
			} else if (menuMode == 3) {
				g.drawImage(portI, wid / 2 - portI.getWidth(), hei / 2 - 210, portI.getWidth() * 2, portI.getHeight() * 2, null);
				g.setColor(new Color(0, 0, 0));
				g.drawRect(wid / 2 - 150, hei / 2 - 170, 300, 20);
				g.setColor(new Color(0, 0, 0, 150));
				g.fillRect(wid / 2 - 150, hei / 2 - 170, 300, 20);
				// Each field's text is rendered again every frame from its string, and the cursor
				// box sits 2 pixels after the doubled text width.
				BufferedImage bi = ImageHelp.stringToWhiteText(portString);
				g.drawImage(bi, wid / 2 - 148, hei / 2 - 179, bi.getWidth() * 2, bi.getHeight() * 2, null);
				if (launchSelect == 0) {
					g.setColor(new Color(255, 255, 255, 50));
					g.fillRect(wid / 2 - 150 + bi.getWidth() * 2 + 2, hei / 2 - 168, 10, 17);
				}
				g.drawImage(maxPlayersI, wid / 2 - maxPlayersI.getWidth(), hei / 2 - 100, maxPlayersI.getWidth() * 2, maxPlayersI.getHeight() * 2, null);
				g.setColor(new Color(0, 0, 0));
				g.drawRect(wid / 2 - 150 , hei / 2 - 60, 300, 20);
				g.setColor(new Color(0, 0, 0, 150));
				g.fillRect(wid / 2 - 150 , hei / 2 - 60, 300, 20);
				bi = ImageHelp.stringToWhiteText(maxPlayersString);
				g.drawImage(bi, wid / 2 - 148, hei / 2 - 69, bi.getWidth() * 2, bi.getHeight() * 2, null);
				if (launchSelect == 1) {
					g.setColor(new Color(255, 255, 255, 50));
					g.fillRect(wid / 2 - 150 + bi.getWidth() * 2 + 2, hei / 2 - 58, 10, 17);
				}
				g.drawImage(sizeLimit, wid / 2 - sizeLimit.getWidth(), hei / 2 + 10, sizeLimit.getWidth() * 2, sizeLimit.getHeight() * 2, null);
				g.setColor(new Color(0, 0, 0));
				g.drawRect(wid / 2 - 150, hei / 2 + 50, 300, 20);
				g.setColor(new Color(0, 0, 0, 150));
				g.fillRect(wid / 2 - 150, hei / 2 + 50, 300, 20);
				bi = ImageHelp.stringToWhiteText(maxSizeString);
				g.drawImage(bi, wid / 2 - 148, hei / 2 + 41, bi.getWidth() * 2, bi.getHeight() * 2, null);
				if (launchSelect == 2) {
					g.setColor(new Color(255, 255, 255, 50));
					g.fillRect(wid / 2 - 150 + bi.getWidth() * 2 + 2, hei / 2 + 52, 10, 17);
				}
				g.drawImage(go, wid / 2 - go.getWidth(), hei / 2 + 150, go.getWidth() * 2, go.getHeight() * 2, null);
				g.drawImage(back, 0, hei - (back.getHeight() * 2), 80, back.getHeight() * 2, null);
			}
			// Shown on top of every screen, and counted down only while it is visible.
			if (errorTimer > 0) {
				g.drawImage(errorText, wid / 2 - errorText.getWidth(), hei / 2 - errorText.getHeight(),
						errorText.getWidth() * 2, errorText.getHeight() * 2, null);
				errorTimer--;
			}
		}
	}

	/**
	 * Each path is resolved relative to this class's package, and a single try covers all reads,
	 * so one failure leaves that image and all later ones unloaded.
	 */
	public static void loadImages() {
		try {
			startServ = ImageIO.read(ServerMenu.class.getResource("img/startserver.png"));
			editWorld = ImageIO.read(ServerMenu.class.getResource("img/editworld.png"));
			serverRunning = ImageIO.read(ServerMenu.class.getResource("img/serverrunning.png"));
			title = ImageIO.read(ServerMenu.class.getResource("img/charatitle.png"));
			background = ImageIO.read(ServerMenu.class.getResource("img/background.png"));
			chatLog = ImageIO.read(ServerMenu.class.getResource("img/chatlog.png"));
			portI = ImageIO.read(ServerMenu.class.getResource("img/port.png"));
			maxPlayersI = ImageIO.read(ServerMenu.class.getResource("img/maxPlayers.png"));
			sizeLimit = ImageIO.read(ServerMenu.class.getResource("img/sizeLimit.png"));
			go = ImageIO.read(ServerMenu.class.getResource("img/go.png"));
			back = ImageIO.read(ServerMenu.class.getResource("img/back2.png"));
			bgradient = ImageIO.read(ServerMenu.class.getResource("img/bgradient.png"));
			music = ImageIO.read(ServerMenu.class.getResource("img/music.png"));
		} catch (Exception e) { // Report errors.
			System.out.println("Could not load menu images");
		}
	}

	/**
	 * A cancelled dialog writes nothing; ".txt" is always appended to the chosen path, so
	 * "log.txt" becomes "log.txt.txt". Each chat history entry's text becomes one line.
	 */
	public static void saveChatLog() {
		JFileChooser fileChoose = new JFileChooser();
		fileChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChoose.setSelectedFile(null);
		fileChoose.setDialogTitle("Save Chat Log");
		if (fileChoose.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			PrintWriter pw = new PrintWriter(fileChoose.getSelectedFile() + ".txt");
		    for (TextPack t : NetworkListener.chatHistory) {
		        pw.println(t.text);
		    }
		    pw.close(); // Save the file.
		} catch (IOException e) { // Report errors.
			System.out.println("There was a problem saving it!");
		} catch (Exception e) {
			System.out.println("Other type of exception");
		}
	}
	
	/**
	 * Entries are nulled rather than removed, so indices keep matching NetworkListener.players;
	 * the flag makes the next mode-2 paint fill them in again, and paint rebuilds validPlayers
	 * itself.
	 */
	public static void emptyPlayerImages() { // Make the icon indices null once again.
		for (int i = 0; i < playerImages.size(); i++) {
			playerImages.set(i, null);
		}
		playerImagesEmptied = true;
		for (int i = 0; i < NetworkListener.players.size(); i++) {
			if (NetworkListener.players.get(i) != null) {
				validPlayers.add(new Integer(i));
			}
		}
	}

}
