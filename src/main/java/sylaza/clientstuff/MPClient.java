/*
 * Runs the chat client window: it builds the Swing frame, loads the player's sprite sheet and
 * animations as images and PNG bytes, and connects to a server over KryoNet. The constructor first
 * creates the input listeners, then builds the frame, then records the OS name. The listeners pass
 * every event to static MotherPanel handlers. connectToServer creates a fresh Client on each call,
 * registers the packet classes with it, then connects. changeSprite swaps the shared static sprite
 * fields for files the user picks.
 */
package sylaza.clientstuff;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sylaza.serverstuff.Packet.*;
import sylaza.serverstuff.RoomPack;
import sylaza.serverstuff.TeleportMarker;
import sylaza.serverstuff.TextPack;

public class MPClient extends JFrame {
	public static int version = 12;
	public static String compatibleVersions = "12";
	/**
	 * Extra width on each side of the 500-pixel play area, so the frame is 500 + 2 * 200 = 900
	 * pixels wide.
	 */
	public static int leftoffset = 200;
	public static MPClient myClient;
	public static BufferedImage playerBufferedImage;
	public static ArrayList<BufferedImage> playerBufferedAnimation;
	public static byte[] playerImage;
	public static ArrayList<byte[]> playerAnimation;
	/**
	 * One flag per animation slot (five slots), true only when that slot's image was read and
	 * encoded to PNG bytes.
	 */
	public static boolean[] animsValid;
	public static boolean disconnecting;
	public static Client client;
	public static KeyAdapter kl;
	public static MouseAdapter ml;
	public static MouseWheelListener mwl;
	public static MouseMotionListener mml;
	public static String operatingSystem = "";
	public static BufferedImage mushIcon;
	public JPanel myPanel;

	public void initialize() {
		// The bundled files give only three animations, so slots 3 and 4 stay false after
		// start-up.
		animsValid = new boolean[5];
		for (int i = 0; i < 5; i++) animsValid[i] = false;
		// load the bundled default sprite and animations
		try {
			// Any failure in this block skips the rest of the loading without a message, but the
			// window is still built below.
			mushIcon = ImageIO.read(getClass().getResource("img/mushmanicon.png"));
			playerBufferedImage = ImageIO.read(getClass().getResource("img/char.png"));
			playerBufferedAnimation = new ArrayList<BufferedImage>();
			playerAnimation = new ArrayList<byte[]>();
			playerBufferedAnimation.add(ImageIO.read(getClass().getResource("img/anim1.png")));
			playerBufferedAnimation.add(ImageIO.read(getClass().getResource("img/anim2.png")));
			playerBufferedAnimation.add(ImageIO.read(getClass().getResource("img/anim3.png")));
			Menu.playerDisplay = ImageHelp.sheetToArray(playerBufferedImage)[1][0];
			// The sheet is also kept as PNG bytes in playerImage, next to the decoded image.
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ImageIO.write(playerBufferedImage, "png", output);
			output.flush();
			playerImage = output.toByteArray();
			output.close();
			for (int animIndex = 0; animIndex < 3; animIndex++) {
				output = new ByteArrayOutputStream();
				ImageIO.write(playerBufferedAnimation.get(animIndex), "png", output);
				output.flush();
				playerAnimation.add(output.toByteArray());
				output.close();
				animsValid[animIndex] = true;
			}
		}
		catch(Exception e) {}
		myPanel = new MotherPanel();
		myPanel.setPreferredSize(new Dimension(500+leftoffset*2, 500));
		// These listeners are created by loadListeners, which the constructor runs first;
		// otherwise they would still be null here.
		addKeyListener(kl);
		addMouseListener(ml);
		addMouseWheelListener(mwl);
		addMouseMotionListener(mml);
		getContentPane().add(myPanel, BorderLayout.CENTER);
		setSize(500+leftoffset*2, 500);
		getContentPane().setSize(500+leftoffset*2, 500);
		setResizable(false);
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		getContentPane().setBackground(new Color(0, 0, 0));
		this.setIconImage(mushIcon);
		setTitle("Charatalk");
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {}
		// The frame is shown before pack, and is centred on screen only after pack has sized it.
		this.setVisible(true);
		this.pack();
		setLocationRelativeTo(null);
	}
	
	public MPClient() {
		loadListeners();
		initialize();
		// This runs after initialize, so operatingSystem is still empty during start-up;
		// changeSprite reads it when it builds file paths.
		operatingSystem = System.getProperty("os.name").toLowerCase();
	}
	
	public void register() {
		// Kryo gives each class an id in the order it is registered. This list and its order must
		// therefore match the peer's registrations, or packets decode as the wrong types.
		Kryo kryo = this.client.getKryo();
		kryo.register(Packet0LoginRequest.class);
		kryo.register(Packet1LoginAccepted.class);
		kryo.register(Packet2Message.class);
		kryo.register(Packet3LogoutRequest.class);
		kryo.register(Packet4LogoutAccepted.class);
		kryo.register(Packet5Animation.class);
		kryo.register(Packet6AnimationReceived.class);
		kryo.register(Packet7AnimatePlayer.class);
		kryo.register(Packet8Chat.class);
		kryo.register(Packet9ChatReceived.class);
		kryo.register(Packet10RoomPack.class);
		kryo.register(Packet11INeedMoreRooms.class);
		kryo.register(Packet12LoginPermission.class);
		kryo.register(Packet13PermissionGranted.class);
		kryo.register(Packet14MusicChange.class);
		kryo.register(PlayerInfo.class);
		kryo.register(ArrayList.class);
		kryo.register(byte[].class);
		kryo.register(RoomPack.class);
		kryo.register(Teleporter.class);
		kryo.register(TeleportMarker.class);
		kryo.register(TextPack.class);
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				myClient = new MPClient();
			}
		});
		// Once the frame is scheduled on the Swing thread, the main thread only sleeps in 100 ms
		// steps; the program exits through the frame's EXIT_ON_CLOSE.
		while (true) {
			try {
				Thread.sleep(100);
			}
			catch(Exception e) {}
		}
	}

	public void loadListeners() {
		mwl = new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent mwevt) {
				MotherPanel.mouseWheel(mwevt);
			}
		};
		ml = new MouseAdapter() {
			public void mousePressed(MouseEvent mevt) {
				MotherPanel.mousePressed(mevt);
			}
			public void mouseReleased(MouseEvent mevt) {
				MotherPanel.mouseReleased(mevt);
			}
		};
		mml = new MouseAdapter() {
			public void mouseDragged(MouseEvent mevt) {
				MotherPanel.mouseDragged(mevt);
			}
		};
		kl = new KeyAdapter() {
			public void keyPressed(KeyEvent kevt) {
				MotherPanel.keyPressed(kevt);
			}
			public void keyReleased(KeyEvent kevt) {
				MotherPanel.keyReleased(kevt);
			}
		};
	}
	
	public void connectToServer(String IP) {
		disconnecting = false;
		boolean blankName = true;
		// The name counts as blank if it is empty or all spaces, because the loop only clears the
		// flag on a non-space character.
		for (int i = 0; i < Menu.username.length(); i++) if (Menu.username.charAt(i) != ' ') {
			blankName = false;
			break;
		}
		// When either tag is present, the whole name is also lowercased. For example,
		// "CharaDevBob" becomes "bob". The blank check runs before this, so a name of just
		// "charadev" becomes "" and then gets a random name through the equals("") test.
		if (Menu.username.toLowerCase().contains("charadev")) {
			Menu.username = Menu.username.toLowerCase().replaceAll("charadev","");
		}
		if (Menu.username.toLowerCase().contains("charahelp")) {
			Menu.username = Menu.username.toLowerCase().replaceAll("charahelp","");
		}
		String[] blankNames = {"No Name", "Anonymous", "John Doe", "Jane Doe", "Blanky", "nullPointer", "Steve", "...", "Missingno.", "[][]'M[][]"};
		if (Menu.username.equals("") || blankName) Menu.username = blankNames[(int)(Math.random() * blankNames.length)];
		ClientGraphics.startUpChatroom();
		// The chatroom screen is shown before connecting; the catch below switches back to mode 0
		// if the connection fails.
		MotherPanel.panelMode = 1;
		// Each connection gets a new Client with 300000-byte write and object buffers. register
		// must run on it before start and connect.
		client = new Client(300000, 300000);
		register();
		NetworkListener nl = new NetworkListener();
		nl.init(client);
		client.addListener(nl);
		client.start();
		try {
			String ipToConnectTo;
			int portToConnectThrough;
			// "host:1234" splits into host "host" and port 1234; an address without a colon uses
			// port 18547. The same number is used for both the TCP and UDP ports.
			if (IP.contains(":")) {
				ipToConnectTo = IP.split(":")[0];
				portToConnectThrough = Integer.parseInt(IP.split(":")[1]);
			}
			else {
				ipToConnectTo = IP;
				portToConnectThrough = 18547;
			}
			// "dev" is a shortcut to a fixed server address; -DdevServer points it elsewhere
			if (IP.equalsIgnoreCase("dev")) client.connect(100000, System.getProperty("devServer", "203.0.113.7"), 18547, 18547);
			else client.connect(100000, ipToConnectTo, portToConnectThrough, portToConnectThrough);
		}
		// A port part that is missing, not a number or out of range fails the same way.
		catch (IOException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// The error text is shown for 120 ticks of Menu.errorTimer.
			Menu.errorText = ImageHelp.stringToColoredText("Could not connect to server", Color.RED);
			Menu.errorTimer = 120;
			client.stop();
			MotherPanel.panelMode = 0;
		}
	}
	
	public static void changeSprite() {
		JFileChooser fileChoose = new JFileChooser();
		// In directory-only mode, the mouse listener below makes a double-click on a directory
		// open it and rescan it.
		fileChoose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChoose.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent mevt) {
				if (mevt.getClickCount() == 2) {
					File fileSelected = fileChoose.getSelectedFile();
					if (fileSelected != null && fileSelected.isDirectory()) {
						fileChoose.setCurrentDirectory(fileSelected);
						fileChoose.rescanCurrentDirectory();
					}
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
		// Cancelling leaves the sprite and animations as they were.
		if (fileChoose.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
		try {
			BufferedImage sheet;
			// The Windows check picks the path separator; before the constructor sets
			// operatingSystem, the "/" branch is used.
			if (operatingSystem.startsWith("win")) sheet = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath() + "\\char.png"));
			else sheet = ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath() + "/char.png"));
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// An image that cannot be decoded is read as null, and write then throws.
			ImageIO.write(sheet, "png", output);
			output.flush();
			playerImage = output.toByteArray();
			output.close();
			// The new sheet replaces the old one only after it has been encoded, so a failed read
			// or encode keeps the previous sprite.
			playerBufferedImage = sheet;
			Menu.playerDisplay = ImageHelp.sheetToArray(playerBufferedImage)[1][0];
		}
		catch(IOException e) {
			Menu.errorText = ImageHelp.stringToColoredText("Could not find char.png in selected folder!", Color.RED);
			Menu.errorTimer = 120;
			return;
		}
		catch(IllegalArgumentException e) {
			Menu.errorText = ImageHelp.stringToColoredText("Could not read char.png in selected folder!", Color.RED);
			Menu.errorTimer = 120;
			return;
		}
		// Once the sheet loads, all five animation slots are reset and reloaded from anim1.png to
		// anim5.png in the same folder.
		animsValid = new boolean[5];
		for (int i = 0; i < 5; i++) animsValid[i] = false;
		playerBufferedAnimation = new ArrayList<BufferedImage>();
		playerAnimation = new ArrayList<byte[]>();
		for (int animIndex = 0; animIndex < 5; animIndex++) {
			try {
				// A read that throws leaves nothing in either list, so the catch adds a null to
				// both lists. That keeps later slots at the index that get(animIndex) expects.
				if (operatingSystem.startsWith("win")) playerBufferedAnimation.add(ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath() + "\\anim" + (animIndex + 1) + ".png")));
				else playerBufferedAnimation.add(ImageIO.read(new File(fileChoose.getSelectedFile().getAbsolutePath() + "/anim" + (animIndex + 1) + ".png")));
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				ImageIO.write(playerBufferedAnimation.get(animIndex), "png", output);
				output.flush();
				playerAnimation.add(output.toByteArray());
				output.close();
				animsValid[animIndex] = true;
			}
			catch(IOException e) {
				System.out.println("Could not find animation " + (animIndex + 1));
				playerBufferedAnimation.add(null);
				playerAnimation.add(null);
			}
			catch(IllegalArgumentException e) {
				// The undecodable image was already added as null; the next animations still load.
				System.out.println("Could not read animation " + (animIndex + 1));
				playerAnimation.add(null);
			}
		}
	}
}
