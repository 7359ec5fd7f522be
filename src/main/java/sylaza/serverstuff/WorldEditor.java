/*
 * Runs the world editor screen, which holds all its state in static fields. A world is split into
 * numbered groups, and each group is a 10 by 10 grid of 250-pixel rooms, with a spawn point and
 * teleporters between rooms. The mouse handlers hit-test fixed screen regions and change that
 * state, and paint draws it according to menuMode: 0 shows a group's grid and 1 shows the room at
 * index roomon. startup must run first, because it creates the lists and the file chooser that
 * every other method uses. A new teleporter takes a press, a drag, a release and then a second
 * press for its destination. save and load move the whole state through World and RoomPack
 * objects.
 */
package sylaza.serverstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import sylaza.clientstuff.ImageHelp;
import sylaza.clientstuff.Teleporter;

//handles the world editor panel
public class WorldEditor {
	/**
	 * Button and icon images filled by loadImages. paint treats a null back as a failed load and
	 * draws nothing at all.
	 */
	public static BufferedImage back;
	public static BufferedImage delete;
	public static BufferedImage newGroup;
	public static BufferedImage spawn;
	public static BufferedImage button;
	public static BufferedImage buttonOutline;
	public static BufferedImage save;
	public static BufferedImage load;
	public static BufferedImage trash;
	public static BufferedImage telemark;
	public static BufferedImage resize;
	public static BufferedImage clearall;
	public static BufferedImage auto;
	public static BufferedImage rain;
	public static BufferedImage snow;
	public static BufferedImage nope;
	public static ArrayList<BufferedImage> groupIcons; //a group icon is a small image that represents the group so that a preview of it can be had from menu 0
	/**
	 * 0 shows the selected group's room grid with the group list. 1 edits the single room at index
	 * roomon.
	 */
	public static int menuMode;
	/**
	 * Copied from ParentPanel in startup and used only for hit-testing the button areas. paint
	 * receives its own width and height as parameters.
	 */
	public static int wid, hei;
	/**
	 * Index into rooms, not a grid position, of the room open in menuMode 1. It is set to -1 after
	 * that room is deleted.
	 */
	public static int roomon;
	/**
	 * Number of the selected group. It also serves as the index into groupIcons, and new rooms are
	 * tagged with it.
	 */
	public static int groupon;
	/**
	 * Index of the first group shown in the scrolling list on the left, which shows at most seven
	 * rows at a time.
	 */
	public static int groupStart;
	/**
	 * Spawn group, the spawn room's grid cell and the pixel position within it, with -1 in every
	 * field meaning no spawn is set. spawnX keeps the raw panel X of the click, while spawnY has
	 * 25 subtracted.
	 */
	public static int spawnG,spawnRX,spawnRY,spawnX,spawnY;
	/**
	 * Rooms of every group in one list. Each room is found by its group, gridX and gridY fields,
	 * never by its position in the list.
	 */
	public static ArrayList<Room> rooms;
	/**
	 * Number of groups. startup, the new-group row and group deletion keep it equal to
	 * groupIcons.size(), and load takes it from the saved World.
	 */
	public static int groupAmount;
	/**
	 * Used by makeRoom and autoLoad to pick the path separator they join onto the chosen folder.
	 */
	public static String operatingSystem;
	/**
	 * One chooser shared by makeRoom, autoLoad, save and load. Each of them resets its selection
	 * mode, selected file and title before showing it.
	 */
	public static JFileChooser fileChoose;
	/**
	 * 1 is spawn, 2 is add teleporter, 3 is remove, 4 is resize, and 0 means no tool has been
	 * picked.
	 */
	public static int menuOption; //which tool in the room menu is activated
	/**
	 * True from the press that creates a teleporter until the mouse is released, while its corner
	 * follows the drag.
	 */
	public static boolean dragging;
	/**
	 * True after that release until a destination is clicked or the right button cancels. While it
	 * is set, the tool column, save, load and several buttons ignore clicks.
	 */
	public static boolean placing;
	/**
	 * True while the teleporter at teleOn is being resized by dragging.
	 */
	public static boolean resizing;
	public static int teleOn, teleRoom; //these variables are used to store teleporter and its room so that the teleporter knows where it goes
								//in the case of it being new.
	public static BufferedImage errorText;//error text is used to show errors, and errorTimer is used to show its duration
	/**
	 * Counts paint calls rather than time. paint lowers it by one each frame, so the 60*2 used by
	 * the callers shows errorText for 120 paints.
	 */
	public static int errorTimer;
	/**
	 * Resets the editor to one empty group with no spawn and no tool selected. The images load
	 * first, so a failure shows up before any state exists.
	 */
	public static void startup(){
		loadImages();
		operatingSystem = System.getProperty("os.name");
		wid = ParentPanel.wid;
		hei = ParentPanel.hei;
		rooms = new ArrayList<Room>();
		groupIcons = new ArrayList<BufferedImage>();
		// 30 by 30 pixels because each of the 10 by 10 grid cells is drawn as a 3 by 3 tile at
		// gridX*3, gridY*3.
		groupIcons.add(new BufferedImage(30,30,BufferedImage.TYPE_INT_ARGB));
		groupAmount = 1;
		groupStart = 0;
		groupon = 0;
		menuMode = 0;
		menuOption = 0;
		spawnG = -1;
		spawnRX = -1;
		spawnRY = -1;
		spawnX = -1;
		spawnY = -1;
		dragging = false;
		placing = false;
		fileChoose = new JFileChooser();
		teleOn = -1;
		teleRoom = -1;
		errorTimer = 0;
		errorText = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
	}
	/**
	 * Scrolls the group list only when the wheel turns over the left panel. Turning the wheel away
	 * from the user moves toward later groups.
	 */
	public static void mouseWheel(MouseWheelEvent mwevt){
		if (mwevt.getX() < MPServer.leftoffset){
			//the groups
			if (mwevt.getWheelRotation() < 0){
				if (groupStart>0){
					groupStart--;
				}
			}
			else {
				// Stops once the last seven groups are in view. For example, with 10 groups
				// groupStart can reach 3, which shows groups 3 to 9.
				if (groupStart < groupAmount-1 && groupStart < groupAmount-7){
					groupStart++;
				}
			}
		}
	}
	/**
	 * Dispatches on the mouse button, then on menuMode, and then on which fixed screen region was
	 * hit. The first region that matches wins, so the order of the else-if chain decides overlaps.
	 */
	public static void mousePressed(MouseEvent mevt){
		switch (mevt.getButton()){
			case MouseEvent.BUTTON1:
				if (menuMode==0){
					// Grid area of menuMode 0. A click at (352, 130) gives gridX 150/50 = 3 and
					// gridY 105/50 = 2.
					if (mevt.getX()-202>0 && mevt.getX()-202<500){
						int gridX = (mevt.getX()-202)/50;
						int gridY = (mevt.getY()-25)/50;
						int rm = -1;
						int rn = 0;
						//search through, looking for a room at that location
						for (Room r : rooms){
							if (r!=null && r.gridX == gridX && r.gridY==gridY && r.group == groupon){
								rm = rn;
								break;
							}
							rn++;
						}
						//if one couldn't be found...
						if (rm==-1){
							// makeRoom shows a folder dialog and returns null when it is cancelled
							// or bg.png is missing. A new room is also drawn onto the group icon
							// as a 3 by 3 tile at its cell.
							Room temp = makeRoom(groupon,gridX,gridY);//then make one!
							if (temp!=null){
								rooms.add(temp);
								groupIcons.set(groupon,ImageHelp.drawOnImage(groupIcons.get(groupon), ImageHelp.resizeImage(temp.bg,3,3), gridX*3, gridY*3));
							}
						} else {
							// Clicking an existing cell opens it for editing instead of replacing
							// it.
							roomon = rm;//otherwise select the room that was found
							menuMode = 1;
						}
					} else if (mevt.getX() < wid-67 && mevt.getX() > wid-150 && mevt.getY()> hei-55 && mevt.getY()<hei-15 && !placing){
						ParentPanel.panelMode = 0;//main menu
					} else if (mevt.getX() < wid-67 && mevt.getX() > wid-150 && mevt.getY()> 75 && mevt.getY()<115 && !placing){
						autoLoad();
					} else if (mevt.getX() < wid-67 && mevt.getX() > wid-150 && mevt.getY()> 135 && mevt.getY()<175 && !placing){//if deleting a group
						// The spawn is cleared before the group goes, since its group number would
						// otherwise point at a group that no longer exists.
						if (spawnG==groupon){
							spawnG = -1;
							spawnX = -1;
							spawnY = -1;
							spawnRX = -1;
							spawnRY = -1;
						}
						// The last remaining group is never deleted, so at least one group and one
						// icon always exist.
						if (groupAmount>1){
							// Decrementing i after a removal keeps the next room from being
							// skipped. The markers of a deleted room's teleporters go with it,
							// wherever they are.
							for (int i=0;i<rooms.size();i++){
								if (rooms.get(i).group==groupon){
									Room gone = rooms.remove(i);
									for (Room r : rooms){
										r.teleMarkers.removeIf(m -> gone.teles.contains(m.myParent));
									}
									i--;
								}
							}
							// Group numbers above the deleted one shift down so that they keep
							// matching indexes in groupIcons, in rooms, teleporters and the spawn.
							for (Room r : rooms){
								if (r.group>groupon){
									r.group--;
								}
								for (Teleporter t : r.teles){
									if (t.group>groupon){
										t.group--;
									}
									if (t.dgroup>groupon){
										t.dgroup--;
									}
								}
							}
							if (spawnG>groupon){
								spawnG--;
							}
							groupIcons.remove(groupon);
							groupAmount--;
							// Keeps the selection in range. Deleting group 2 of 3 leaves
							// groupAmount at 2, so groupon becomes 1.
							if (groupon>groupAmount-1){
								groupon = groupAmount-1;//then select one a little before
							}
							// Scrolls back one row when fewer than seven groups would remain
							// visible below groupStart.
							if (groupStart>0 && groupAmount-groupStart<7){
								groupStart--;
							}
						}
					} else if (mevt.getX() < MPServer.leftoffset && mevt.getY() > 70){
						// Rows are 50 pixels tall from y = 70. With groupStart at 2, a click at y
						// 170 gives 100/50 + 2 = 4.
						int groupSelect = (mevt.getY()-70)/50+groupStart;
						// y from 70 to 419 covers the seven group rows. Rows past the last group
						// do nothing.
						if (mevt.getY()<420){
							if (groupSelect<groupAmount){
								groupon = groupSelect;
							}
						} else {
							// The eighth row, y from 420 to 469, adds a group with a blank icon.
							// Lower clicks save from the left half of the panel and load from the
							// right half.
							if (groupSelect == groupStart+7){
								groupAmount++;
								groupIcons.add(new BufferedImage(30,30,BufferedImage.TYPE_INT_ARGB));
							} else 
							if (placing){
								//saving and loading are disabled while placing a teleporter
							} else if (mevt.getX()-2 < MPServer.leftoffset/2){
								save();
							} else {
								load();
							}
						}
					}
				} else if (menuMode == 1){
					// Back from the room view works even while placing, so a destination can be
					// picked in another room.
					if (mevt.getX() < wid-67 && mevt.getX() > wid-150 && mevt.getY()> hei-55 && mevt.getY()<hei-15 ){
						menuMode = 0;
					} else if (mevt.getX() < wid-67 && mevt.getX() > wid-150 && mevt.getY()> 75 && mevt.getY()<115 && !placing){
						menuMode = 0;
						// The spawn is cleared only if it lies in the room being deleted.
						if (spawnG==groupon && spawnRX == rooms.get(roomon).gridX && spawnRY == rooms.get(roomon).gridY){
							spawnG = -1;
							spawnRX = -1;
							spawnRY = -1;
							spawnX = -1;
							spawnY = -1;
						}
						//remove the markers belonging to this room's teleporters
						for (int i=0;i<rooms.get(roomon).teles.size();i++){
							for (Room r : rooms){
								for (int z=0;z<r.teleMarkers.size();z++){
									if (r.teleMarkers.get(z).myParent.equals(rooms.get(roomon).teles.get(i))){
										r.teleMarkers.remove(z);
										z--;
									}
								}
							}
						}
						rooms.remove(roomon);
						// A tile cannot be erased from the combined icon, so the icon is rebuilt
						// from a blank image using the group's remaining rooms.
						groupIcons.set(groupon, new BufferedImage(30,30,BufferedImage.TYPE_INT_ARGB));
						for (Room r : rooms){
							if (r.group==groupon){
								groupIcons.set(groupon, ImageHelp.drawOnImage(groupIcons.get(groupon), ImageHelp.resizeImage(r.bg,3,3), r.gridX*3, r.gridY*3));
							}
						}
						roomon = -1;

					} else if (mevt.getX() > MPServer.leftoffset + 500 && mevt.getY() > hei/2+25 && mevt.getY() < hei/2+65){
						if (mevt.getX() > MPServer.leftoffset + 515 && mevt.getX() < MPServer.leftoffset + 555){
							rooms.get(roomon).setPrecipitation(0);
							rooms.get(roomon).droplets = null;
						} else if (mevt.getX() > MPServer.leftoffset + 580 && mevt.getX() < MPServer.leftoffset + 620){
							rooms.get(roomon).setPrecipitation(1);
							// Each choice rebuilds the room's droplet list from 100 fresh
							// particles.
							rooms.get(roomon).droplets = new ArrayList<>();
							for (int i=0;i<100;i++){
								rooms.get(roomon).droplets.add(new Rain(false,Color.WHITE));
							}
						} else if ( mevt.getX() > MPServer.leftoffset + 645 && mevt.getX() < MPServer.leftoffset + 685){
							rooms.get(roomon).setPrecipitation(2);
							rooms.get(roomon).droplets = new ArrayList<>();
							for (int i=0;i<100;i++){
								rooms.get(roomon).droplets.add(new Snow(false,Color.WHITE));
							}
						}
					} else if (mevt.getX() < MPServer.leftoffset && placing){
						//do nothing here
					} else if (mevt.getX() < MPServer.leftoffset && mevt.getY() <= 85){
						menuOption = 1; //spawn
					} else if (mevt.getX() < MPServer.leftoffset && mevt.getY() <= 145){
						menuOption = 2; //teleporter add
					} else if (mevt.getX() < MPServer.leftoffset && mevt.getY() <= 205){
						menuOption = 3; //remove tele
					} else if (mevt.getX() < MPServer.leftoffset && mevt.getY() <= 265){
						menuOption = 4; //resize tele
					} else if (mevt.getX() < MPServer.leftoffset && mevt.getY() < 325){
						// Clear all first removes every marker that points at this room's
						// teleporters, in any room, and then empties the room's teleporter list.
						for (int i=0;i<rooms.get(roomon).teles.size();i++){
							for (Room r : rooms){
								for (int z=0;z<r.teleMarkers.size();z++){
									if (r.teleMarkers.get(z).myParent.equals(rooms.get(roomon).teles.get(i))){
										r.teleMarkers.remove(z);
										z--;
									}
								}
							}
						}
						rooms.get(roomon).teles.clear();
					} else if (mevt.getX() < wid - MPServer.leftoffset && mevt.getX()-2 > MPServer.leftoffset){
						
						if (menuOption==1){//spawn
							spawnG = groupon;
							spawnRX = rooms.get(roomon).gridX;
							spawnRY = rooms.get(roomon).gridY;
							spawnX = mevt.getX();
							spawnY = mevt.getY()-25;
						} else if (menuOption==2){//teleporter add
							// The first click starts a teleporter with its origin and corner on
							// the same point. teleOn takes the last index of teles for it, and
							// mouseDragged grows it from there.
							if (!placing){
								rooms.get(roomon).addTeleporter(new Teleporter(groupon, rooms.get(roomon).gridX, rooms.get(roomon).gridY, mevt.getX()-MPServer.leftoffset - 2, mevt.getY()-25));
								teleOn = (rooms.get(roomon).teles.size()-1);
								teleRoom = roomon;
								rooms.get(roomon).teles.get(teleOn).setCorner(mevt.getX()-MPServer.leftoffset - 2, mevt.getY()-25);
								dragging = true;
							} else {
								// The second click sets the destination in the room now open,
								// which may differ from teleRoom. A marker is added there with
								// myParent linked to the teleporter, so deleting the teleporter
								// can find the marker.
								rooms.get(teleRoom).teles.get(teleOn).setDestination(groupon, rooms.get(roomon).gridX, rooms.get(roomon).gridY, mevt.getX()-MPServer.leftoffset - 2, mevt.getY()-25);
								rooms.get(roomon).teleMarkers.add(new TeleportMarker(mevt.getX()-MPServer.leftoffset - 2, mevt.getY()-25));
								rooms.get(roomon).teleMarkers.get(rooms.get(roomon).teleMarkers.size()-1).myParent = rooms.get(teleRoom).teles.get(teleOn);
								placing = false;
							}
						} else if (menuOption == 3){ //remove tele
							// Every teleporter whose inclusive bounds contain the point is
							// removed, along with its markers. i-- keeps the next teleporter from
							// being skipped.
							for (int i=0;i<rooms.get(roomon).teles.size();i++){
								Teleporter toRemove = rooms.get(roomon).teles.get(i);
								if (mevt.getX()-MPServer.leftoffset - 2 <= toRemove.x2 && mevt.getX()-MPServer.leftoffset - 2 >= toRemove.x && mevt.getY()-25 <= toRemove.y2 && mevt.getY()-25 >= toRemove.y){
									for (Room r : rooms){
										for (int z=0;z<r.teleMarkers.size();z++){
											if (r.teleMarkers.get(z).myParent.equals(rooms.get(roomon).teles.get(i))){
												r.teleMarkers.remove(z);
												z--;
											}
										}
									}
									rooms.get(roomon).teles.remove(i);
									i--;
								}
							}
						} else if (menuOption == 4){ //resize teleporter
							// The search runs from the end of the list because paint draws
							// teleporters in list order, so the last one that contains the point
							// is the one on top. Only that one is picked.
							for (int i=rooms.get(roomon).teles.size()-1;i>=0;i--){
								Teleporter toResize = rooms.get(roomon).teles.get(i);
								if (mevt.getX()-MPServer.leftoffset - 2 <= toResize.x2 && mevt.getX()-MPServer.leftoffset - 2 >= toResize.x && mevt.getY()-25 <= toResize.y2 && mevt.getY()-25 >= toResize.y){
									teleOn = i;
									teleRoom = roomon;
									// Offsets of the click from the teleporter's left and top
									// edges, used to find which quarter was hit.
									int relativeX = mevt.getX()-MPServer.leftoffset - 2 - toResize.x;
									int relativeY = mevt.getY()-25-toResize.y;
									//the corner opposite the clicked quarter becomes the fixed origin
									if (relativeX<(toResize.x2-toResize.x)/2){
										if (relativeY<(toResize.y2-toResize.y)/2){
											rooms.get(roomon).teles.get(teleOn).setOrigin(toResize.x2, toResize.y2);
										} else {
											rooms.get(roomon).teles.get(teleOn).setOrigin(toResize.x2, toResize.y);
										}
									} else {
										if (relativeY<(toResize.y2-toResize.y)/2){
											rooms.get(roomon).teles.get(teleOn).setOrigin(toResize.x, toResize.y2);
										} else {
											rooms.get(roomon).teles.get(teleOn).setOrigin(toResize.x, toResize.y);
										}
									}
									// The grabbed corner jumps to the pointer at once, and
									// mouseDragged keeps it there until release.
									rooms.get(roomon).teles.get(teleOn).setCorner(mevt.getX()-MPServer.leftoffset - 2, mevt.getY()-25);
									resizing = true;
									break;
								}
							}
						}
					}
				}
				break;
			case MouseEvent.BUTTON3:
				// A right click while placing drops the teleporter that has no destination yet,
				// from the room where it was drawn.
				if (placing){
					rooms.get(teleRoom).teles.remove(teleOn);
					placing = false;
				}
				break;
		}
	}
	/**
	 * Ending a drag is what arms placing, so the destination is taken from the next press and not
	 * from this release.
	 */
	public static void mouseReleased(MouseEvent mevt){
		if (dragging){
			dragging = false;
			placing = true;
		}
		if (resizing){
			resizing = false;
			teleOn = -1;
		}
	}
	public static void mouseDragged(MouseEvent mevt){
		if (dragging || resizing){
			// The corner tracks the pointer in room-local coordinates, the same way mousePressed
			// computes them.
			rooms.get(roomon).teles.get(teleOn).setCorner(mevt.getX()-MPServer.leftoffset - 2, mevt.getY()-25);
		}
	}
	
	/**
	 * Draws a black background and the blue work area, then the view for menuMode. The back
	 * button, the placing prompt and any pending error are drawn last so that they stay on top.
	 */
	public static void paint(Graphics g, int wid, int hei){
		if (back==null){return;} //skip drawing if the editor images failed to load
		g.setColor(Color.BLACK);
		g.fillRect(0,0,wid,hei);
		g.setColor(new Color(50,50,150));
		if (MPServer.operatingSystem.toLowerCase().startsWith("win")){
			g.fillRect(MPServer.leftoffset,0,wid-2*MPServer.leftoffset-5,hei);//narrower on Windows
		} else {
			g.fillRect(MPServer.leftoffset,0,wid-2*MPServer.leftoffset,hei);
		}
		if (menuMode==0){
			g.setColor(Color.WHITE);
			for (int i=0;i<11;i++){
				g.drawLine(MPServer.leftoffset+i*50,0,MPServer.leftoffset+i*50,hei);
			}
			for (int i=1;i<10;i++){
				if (MPServer.operatingSystem.toLowerCase().startsWith("win")){
					g.drawLine(MPServer.leftoffset,i*50,MPServer.leftoffset+(wid-2*MPServer.leftoffset)-6,i*50);
				} else {
					g.drawLine(MPServer.leftoffset,i*50,MPServer.leftoffset+(wid-2*MPServer.leftoffset),i*50);
				}
			}
			for (Room r : rooms){
				if (r.group==groupon){
					r.drawIcon(g);
				}
			}
			// Text images are drawn at twice their size. wid-110-width keeps them in the right
			// panel.
			BufferedImage roomtext = ImageHelp.stringToWhiteText("Group");
			g.drawImage(roomtext,wid-110-roomtext.getWidth(),0,roomtext.getWidth()*2,roomtext.getHeight()*2,null);
			g.drawImage(auto,wid-110-delete.getWidth(),50,auto.getWidth()*2,auto.getHeight()*2,null);
			g.drawImage(delete,wid-110-delete.getWidth(),110,delete.getWidth()*2,delete.getHeight()*2,null);
			roomtext = ImageHelp.stringToWhiteText("World");
			g.drawImage(roomtext,MPServer.leftoffset/2-roomtext.getWidth(),0,roomtext.getWidth()*2,roomtext.getHeight()*2,null);
			// Draws at most seven rows, i from 0 to 6, starting at groupStart. The selected group
			// gets a filled button.
			for (int i=0;i<groupAmount-groupStart;i++){
				if (groupon==i+groupStart){
					g.drawImage(button, MPServer.leftoffset/2-button.getWidth() , 50+(i)*50,button.getWidth()*2,button.getHeight()*2,null);
				} else {
					g.drawImage(buttonOutline, MPServer.leftoffset/2-button.getWidth() , 50+(i)*50,button.getWidth()*2,button.getHeight()*2,null);
				}
				BufferedImage groupText = ImageHelp.stringToWhiteText("Group "+(i+1+groupStart));
				g.drawImage(groupText, MPServer.leftoffset/2-groupText.getWidth() , 50+(i)*50,groupText.getWidth()*2,groupText.getHeight()*2,null);
				// Each row shows the group's 30 by 30 icon at its real size, next to the label.
				g.drawImage(groupIcons.get(i+groupStart),MPServer.leftoffset/2-80,50+(i)*50+5,null);
				if (i>5){
					break;
				}
			}
			g.setColor(new Color(150,150,150));
			g.drawLine(0,395,MPServer.leftoffset,395);
			g.drawImage(newGroup, MPServer.leftoffset/2-newGroup.getWidth() , 400,newGroup.getWidth()*2,newGroup.getHeight()*2,null);
			g.drawImage(save, MPServer.leftoffset/2-newGroup.getWidth() , 450,save.getWidth()*2,save.getHeight()*2,null);
			g.drawImage(load, MPServer.leftoffset/2+newGroup.getWidth()-load.getWidth()*2 , 450,load.getWidth()*2,load.getHeight()*2,null);
		} else if (menuMode==1) {
		   if (rooms.get(roomon)!=null){
			rooms.get(roomon).drawBG(g);
			rooms.get(roomon).drawOverlayWorldEditor(g); //the overlay goes below the spawn point and teleporters
			// Black bars cover both side panels, hiding any part of the room image that reaches
			// past the 500-pixel editing area.
			g.setColor(Color.BLACK);
			g.fillRect(0,0,MPServer.leftoffset,hei);
			g.fillRect(MPServer.leftoffset+500,0,MPServer.leftoffset,hei);
			BufferedImage roomtext = ImageHelp.stringToWhiteText("Room");
			g.drawImage(roomtext,wid-110-roomtext.getWidth(),0,roomtext.getWidth()*2,roomtext.getHeight()*2,null);
			g.drawImage(delete,wid-110-delete.getWidth(),50,delete.getWidth()*2,delete.getHeight()*2,null);
			g.drawImage(spawn,5,10,40,40,null);
			roomtext = ImageHelp.stringToWhiteText("Spawnpoint");
			g.drawImage(roomtext, 50, 10, roomtext.getWidth()*2,roomtext.getHeight()*2,null);
			g.setColor(Color.RED);
			g.fillRect(5,70,40,40);
			roomtext = ImageHelp.stringToWhiteText("Teleporter");
			g.drawImage(roomtext, 50, 70, roomtext.getWidth()*2, roomtext.getHeight()*2, null);
			g.drawImage(trash,5,130,40,40,null);
			roomtext = ImageHelp.stringToWhiteText("Remove");
			g.drawImage(roomtext, 50, 130, roomtext.getWidth()*2, roomtext.getHeight()*2, null);
			g.drawImage(resize,5,190,40,40,null);
			roomtext = ImageHelp.stringToWhiteText("Resize");
			g.drawImage(roomtext, 50, 190, roomtext.getWidth()*2, roomtext.getHeight()*2, null);
			g.drawImage(clearall,5,250,40,40,null);
			roomtext = ImageHelp.stringToWhiteText("Clear All");
			g.drawImage(roomtext, 50, 250, roomtext.getWidth()*2, roomtext.getHeight()*2, null);
			// The spawn image is drawn only in its own room. It is twice its size and placed so
			// that spawnX is its horizontal center and spawnY its bottom edge.
			if (groupon==spawnG && rooms.get(roomon).gridX == spawnRX && rooms.get(roomon).gridY == spawnRY){
				g.drawImage(spawn,spawnX-spawn.getWidth(),spawnY-spawn.getHeight()*2,spawn.getWidth()*2,spawn.getHeight()*2,null);
			}
			// Highlights the active tool row. Row 1 starts at y 1, and later rows start at
			// 60*(menuOption-1).
			if (menuOption==1){
				g.setColor(new Color(255,225,0));
				g.drawRect(1,1,MPServer.leftoffset-3,60);
			}
			else if (menuOption>1){
				g.setColor(new Color(255,225,0));
				g.drawRect(1,60*(menuOption-1),MPServer.leftoffset-3,60);
			}
			for (Teleporter t : rooms.get(roomon).teles){
				t.draw(g);
			}
			// Markers are drawn after the teleporters so they appear above them.
			rooms.get(roomon).drawTeleMarkers(g);
		   } else {
		   	// A null entry sends the editor back to the grid view.
		   	roomon = -1;
		   	menuMode = 0;
		   }
			g.drawImage(nope, MPServer.leftoffset + 510 , hei/2-60 ,nope.getWidth()*2,nope.getHeight()*2,null);
			g.drawImage(rain, MPServer.leftoffset + 575 , hei/2-60 ,nope.getWidth()*2,nope.getHeight()*2,null);
			g.drawImage(snow, MPServer.leftoffset + 640 , hei/2-60 ,nope.getWidth()*2,nope.getHeight()*2,null);
			g.setColor(new Color(100,255,100));
			// The filled box marks the current type. precipiType 2 gives 515 + 130 = 645, the snow
			// box.
			g.fillRect(MPServer.leftoffset + 515 + 65*rooms.get(roomon).precipiType,hei/2,40,40);
			g.setColor(Color.WHITE);
			g.drawRect(MPServer.leftoffset + 515 ,hei/2,40,40);
			g.drawRect(MPServer.leftoffset + 580 ,hei/2,40,40);
			g.drawRect(MPServer.leftoffset + 645 ,hei/2,40,40);
		}
		g.drawImage(back , wid-110-back.getWidth(),hei-80,back.getWidth()*2,back.getHeight()*2,null);
		if (placing){
			BufferedImage pleasePlace = ImageHelp.stringToColoredText("Please place the teleporter destination (RMB to cancel).", Color.RED);
			g.drawImage(pleasePlace, MPServer.leftoffset, 0, 500, pleasePlace.getHeight()*2, null);
		}
		if (errorTimer>0){
			// The error is centered at twice its size, and the countdown advances once per paint.
			g.drawImage(errorText, wid/2-errorText.getWidth(),hei/2-errorText.getHeight(),errorText.getWidth()*2,errorText.getHeight()*2,null);
			errorTimer--;
		}
	}
	/**
	 * Does nothing. The editor's state changes only through the mouse handlers and the dialogs
	 * they open.
	 */
	public static void step(){
		
	}
	/**
	 * Resources resolve relative to this class's package. Any failure ends the try block, leaves
	 * the remaining fields null and only prints a message.
	 */
	public static void loadImages(){
		try {
			back = ImageIO.read(WorldEditor.class.getResource("img/back.png"));
			delete = ImageIO.read(WorldEditor.class.getResource("img/delete.png"));
			spawn = ImageIO.read(WorldEditor.class.getResource("img/spawnpoint.png"));
			button = ImageIO.read(WorldEditor.class.getResource("img/blankbutton.png"));
			buttonOutline = ImageIO.read(WorldEditor.class.getResource("img/transparentbutton.png"));
			save = ImageIO.read(WorldEditor.class.getResource("img/save.png"));
			load = ImageIO.read(WorldEditor.class.getResource("img/load.png"));
			newGroup = ImageIO.read(WorldEditor.class.getResource("img/newGroup.png"));
			trash = ImageIO.read(WorldEditor.class.getResource("img/trashcan.png"));
			telemark = ImageIO.read(WorldEditor.class.getResource("img/telemark.png"));
			auto = ImageIO.read(WorldEditor.class.getResource("img/auto.png"));
			resize = ImageIO.read(WorldEditor.class.getResource("img/resize.png"));
			rain = ImageIO.read(WorldEditor.class.getResource("img/Rain.png"));
			snow = ImageIO.read(WorldEditor.class.getResource("img/Snow.png"));
			nope = ImageIO.read(WorldEditor.class.getResource("img/Nope.png"));
			clearall = ImageIO.read(WorldEditor.class.getResource("img/clearall.png"));
		} catch (Exception e) {
			System.out.println("Could not load editor images");
		}
	}
	/**
	 * Builds one room for the given cell from a folder the user picks. The folder must hold
	 * bg.png, while cmap.png and overlay.png may be absent and stay null. Returns null on cancel
	 * or when bg.png is missing.
	 */
	public static Room makeRoom(int group, int x, int y){
		BufferedImage backgroundBufferedImage = null;
		BufferedImage collisionMapBuffered = null;
		BufferedImage overlayBuffered = null;
		fileChoose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChoose.setSelectedFile(null);
		fileChoose.setDialogTitle("Open Room");
		// In directory mode a double click would otherwise select a folder instead of entering it.
		// This listener opens the folder instead.
		MouseListener doubleClick = new MouseListener(){
		    public void mouseClicked(MouseEvent mevt){
		        if(mevt.getClickCount() == 2){
		            File fileSelected = fileChoose.getSelectedFile();
		            if(fileSelected != null && fileSelected.isDirectory()){
		                fileChoose.setCurrentDirectory(fileSelected);
		                fileChoose.rescanCurrentDirectory();
		            }
		        }
		    } 
		    public void mousePressed(MouseEvent e){}
		    public void mouseReleased(MouseEvent e){}
		    public void mouseEntered(MouseEvent e){}
		    public void mouseExited(MouseEvent e){}
		};
		fileChoose.addMouseListener(doubleClick);
		int option = fileChoose.showOpenDialog(null);
		// The listener is removed once the modal dialog closes, so repeated calls do not stack
		// listeners on the shared chooser.
		fileChoose.removeMouseListener(doubleClick);
		if (operatingSystem.startsWith("win")){
			try {	
				backgroundBufferedImage = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"\\bg.png"));
			} catch (Exception e) {
				// A cancelled dialog also falls into this catch, usually from the null selection,
				// and returns without an error message.
				if (option!=JFileChooser.CANCEL_OPTION){
					errorText = ImageHelp.stringToColoredText("Selected folder missing bg.png!", Color.RED);
					errorTimer = 60*2;
				}
				return null;
			}
			try {
				collisionMapBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"\\cmap.png"));
			} catch (Exception e) {
				
			}
			try {
				overlayBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"\\overlay.png"));
			} catch (Exception e) {
				
			}

		} else {
			try {
				backgroundBufferedImage = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"/bg.png"));
			} catch (Exception e) {
				if (option!=JFileChooser.CANCEL_OPTION){
					errorText = ImageHelp.stringToColoredText("Selected folder missing bg.png!", Color.RED);
					errorTimer = 60*2;
				}
				return null;
			}
			try {
				collisionMapBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"/cmap.png"));
			} catch (Exception e) {
				
			}
			try {
				overlayBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"/overlay.png"));
			} catch (Exception e) {
				
			}
		}
		// Only the width is checked. A 500 by 500 image, or a 250-wide image of any other height,
		// is scaled to 250 by 250.
		if (backgroundBufferedImage!=null && backgroundBufferedImage.getWidth()!=250){
			//then make a soft scaled resize to fit to its optimal size of 250x250
			backgroundBufferedImage = ImageHelp.resizeImage(backgroundBufferedImage, 250, 250);
		}
		if (collisionMapBuffered!=null && collisionMapBuffered.getWidth()!=250){
			//then make a soft scaled resize to fit to its optimal size of 250x250
			collisionMapBuffered = ImageHelp.resizeImage(collisionMapBuffered, 250, 250);
		}
		if (overlayBuffered!=null && overlayBuffered.getWidth()!=250){
			//then make a soft scaled resize to fit to its optimal size of 250x250
			overlayBuffered = ImageHelp.resizeImage(overlayBuffered, 250, 250);
		}
		return new Room(group,x,y, backgroundBufferedImage, collisionMapBuffered, overlayBuffered);
	}
	/**
	 * Images are written as byte arrays through RoomPack, since BufferedImage is not Serializable.
	 * Cancelling makes the stream constructor throw on the null file, and a message is printed; a
	 * file that fails to write shows an error.
	 */
	public static void save(){
		fileChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChoose.setSelectedFile(null);
		fileChoose.setDialogTitle("Save World");
		fileChoose.showSaveDialog(null);
		// Try-with-resources closes both streams whether or not the write succeeds.
		try (FileOutputStream output = new FileOutputStream(fileChoose.getSelectedFile());
				ObjectOutputStream objout = new ObjectOutputStream(output)) {
			ArrayList<RoomPack> roomsToWrite = new ArrayList<RoomPack>();
			for (Room r : rooms){
				roomsToWrite.add(new RoomPack(r,true));
			}
			ArrayList<byte[]> groupIconsToWrite = new ArrayList<byte[]>();
			for (BufferedImage b : groupIcons){
				// Icons are stored in group order so that each list index still matches its group
				// number after loading.
				groupIconsToWrite.add(RoomPack.BIMGToByteArray(b));
			}
			// One World object holds every room, every icon, the group count and all five spawn
			// fields.
			objout.writeObject(new World(roomsToWrite,groupAmount,groupIconsToWrite, spawnG,spawnRX,spawnRY,spawnX,spawnY));
			objout.flush();
		} catch (IOException e) {
		      System.out.println("There was a problem saving it!");
		      errorText = ImageHelp.stringToColoredText("Problem saving world!", Color.RED);
		      errorTimer = 60*2;
		  } catch (Exception e) {
		      System.out.println("Other type of exception");
		  }
	}
	public static void load(){
		fileChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChoose.setSelectedFile(null);
		fileChoose.setDialogTitle("Load World");
		fileChoose.showOpenDialog(null);
		try (FileInputStream input = new FileInputStream(fileChoose.getSelectedFile());
				ObjectInputStream objin = new ObjectInputStream(input)) {
			// Only classes under sylaza, java.lang and java.util may be deserialized, and any
			// other class in the stream fails the load. A field of a new type in World or RoomPack
			// must be allowed here.
			objin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("sylaza.**;java.lang.*;java.util.*;!*"));
			World temp = (World) objin.readObject();
			// The lists are cleared only after readObject succeeds, so a cancelled dialog or a
			// failed read leaves the current world in place.
			groupIcons.clear();
			rooms.clear();
			for (RoomPack rp : temp.rooms){
				rooms.add(new Room(rp,false));
			}
			for (byte[] bar : temp.groupIcons){
				groupIcons.add(RoomPack.byteArrayToBIMG(bar));
			}
			spawnG = temp.spawnG;
			spawnRX = temp.spawnRX;
			spawnRY = temp.spawnRY;
			spawnX = temp.spawnX;
			spawnY = temp.spawnY;
			groupAmount = temp.groups;
			// Keeps the selected group inside the loaded world's range.
			if (groupon>groupAmount-1){
				groupon = groupAmount-1;
			}
		} catch (IOException e) {
			errorText = ImageHelp.stringToColoredText("Problem loading world!", Color.RED);
			errorTimer = 60*2;
		} catch (Exception e) {
			System.out.println("Other type of exception");
		}
	}
	/**
	 * Slices one large image set from a chosen folder into 250-pixel rooms on the selected group's
	 * grid. Each image present must have sides that are multiples of 250, between 250 and 2500,
	 * which is at most 10 by 10 tiles. The first failed check shows an error and adds nothing.
	 */
	public static void autoLoad(){
		BufferedImage backgroundBufferedImage = null;
		BufferedImage collisionMapBuffered = null;
		BufferedImage overlayBuffered = null;
		fileChoose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChoose.setSelectedFile(null);
		fileChoose.setDialogTitle("Open Room");
		MouseListener doubleClick = new MouseListener(){
			public void mouseClicked(MouseEvent mevt){
				if(mevt.getClickCount() == 2){
					File fileSelected = fileChoose.getSelectedFile();
					if(fileSelected != null && fileSelected.isDirectory()){
						fileChoose.setCurrentDirectory(fileSelected);
						fileChoose.rescanCurrentDirectory();
					}
				}
			} 
			public void mousePressed(MouseEvent e){}
			public void mouseReleased(MouseEvent e){}
			public void mouseEntered(MouseEvent e){}
			public void mouseExited(MouseEvent e){}
		};
		fileChoose.addMouseListener(doubleClick);
		int option = fileChoose.showOpenDialog(null);
		fileChoose.removeMouseListener(doubleClick);
		if (operatingSystem.startsWith("win")){
			try {	
				backgroundBufferedImage = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"\\bg.png"));
			} catch (Exception e) {
				if (option!=JFileChooser.CANCEL_OPTION){
					errorText = ImageHelp.stringToColoredText("Selected folder missing bg.png!", Color.RED);
					errorTimer = 60*2;
				}
				return;
			}
			try {
				collisionMapBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"\\cmap.png"));
			} catch (Exception e) {
			}
			try {
				overlayBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"\\overlay.png"));
			} catch (Exception e) {
			}

		} else {
			try {
				backgroundBufferedImage = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"/bg.png"));
			} catch (Exception e) {
				if (option!=JFileChooser.CANCEL_OPTION){
					errorText = ImageHelp.stringToColoredText("Selected folder missing bg.png!", Color.RED);
					errorTimer = 60*2;
				}
				return;
			}
			try {
				collisionMapBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"/cmap.png"));
			} catch (Exception e) {
				
			}
			try {
				overlayBuffered = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath()+"/overlay.png"));
			} catch (Exception e) {
				
			}
		}
		if (backgroundBufferedImage != null){
			if (backgroundBufferedImage.getWidth() % 250 != 0 || backgroundBufferedImage.getHeight() % 250 != 0){
				errorText = ImageHelp.stringToColoredText("Dimensions must be evenly divisible by 250! (background)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			if (backgroundBufferedImage.getWidth() > 2500 || backgroundBufferedImage.getHeight() > 2500){
				errorText = ImageHelp.stringToColoredText("Dimensions must be at most 2500! (background)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			if (backgroundBufferedImage.getWidth() < 250 || backgroundBufferedImage.getHeight() < 250){
				errorText = ImageHelp.stringToColoredText("Dimensions must be at least 250! (background)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			
		}
		if (collisionMapBuffered !=null){
			if (collisionMapBuffered.getWidth() % 250 != 0 || collisionMapBuffered.getHeight() % 250 != 0){
				errorText = ImageHelp.stringToColoredText("Dimensions must be evenly divisible by 250! (collision map)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			if (collisionMapBuffered.getWidth() > 2500 || collisionMapBuffered.getHeight() > 2500){
				errorText = ImageHelp.stringToColoredText("Dimensions must be at most 2500! (collision map)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			if (collisionMapBuffered.getWidth() < 250 || collisionMapBuffered.getHeight() < 250){
				errorText = ImageHelp.stringToColoredText("Dimensions must be at least 250! (collision map)", Color.RED);
				errorTimer = 60*2;
				return;
			}
		}
		if (overlayBuffered != null){
			if (overlayBuffered.getWidth() % 250 != 0 || overlayBuffered.getHeight() % 250 != 0){
				errorText = ImageHelp.stringToColoredText("Dimensions must be evenly divisible by 250! (overlay)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			if (overlayBuffered.getWidth() > 2500 || overlayBuffered.getHeight() > 2500){
				errorText = ImageHelp.stringToColoredText("Dimensions must be at most 2500! (overlay)", Color.RED);
				errorTimer = 60*2;
				return;
			}
			if (overlayBuffered.getWidth() < 250 || overlayBuffered.getHeight() < 250){
				errorText = ImageHelp.stringToColoredText("Dimensions must be at least 250! (overlay)", Color.RED);
				errorTimer = 60*2;
				return;
			}
		}
		//split into 250x250 rooms, starting at the top left
		for (int x=0;x<backgroundBufferedImage.getWidth()/250;x++){
			for (int y=0;y<backgroundBufferedImage.getHeight()/250;y++){
				// A tile counts as blank when the alpha of its top-left pixel is 0. Only that one
				// pixel is tested, and blank tiles add no room.
				boolean blankroom = ((backgroundBufferedImage.getRGB(x*250,y*250) >> 24) &0xff)==0;
				if (!blankroom){ //only add one if it contains content
					BufferedImage roomBG = backgroundBufferedImage.getSubimage(x*250, y*250, 250, 250);
					BufferedImage roomCmap = null;
					BufferedImage roomOverlay = null;
					try {
						// When the collision map or overlay is absent or too small for this tile,
						// the call throws, the catch swallows it, and the tile stays null.
						roomCmap = collisionMapBuffered.getSubimage(x*250, y*250, 250, 250);
					} catch (Exception e){
						
					}
					try {
						roomOverlay = overlayBuffered.getSubimage(x*250, y*250, 250, 250);
					} catch (Exception e){
						
					}
					// A room already at this cell is replaced, and the tile is drawn on the group icon.
					final int cellX = x, cellY = y;
					rooms.removeIf(r -> r.group==groupon && r.gridX==cellX && r.gridY==cellY);
					rooms.add(new Room(groupon,x,y,roomBG,roomCmap,roomOverlay));
					groupIcons.set(groupon,ImageHelp.drawOnImage(groupIcons.get(groupon), ImageHelp.resizeImage(roomBG,3,3), x*3, y*3));
				}
			}
		}
	}
}
