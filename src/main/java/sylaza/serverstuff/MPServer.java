/*
 * Runs the server window and the KryoNet network server. main builds an MPServer, whose
 * constructor first creates the four input listeners and then builds the window, which attaches
 * them. Each listener only forwards events to static ParentPanel handlers. startServer is
 * separate: it creates the Server, registers the classes sent over the wire, seeds a
 * NetworkListener with one RoomPack per room, and then binds and starts. Most state lives in
 * static fields, so other classes reach the frame, panel, server and offset without holding a
 * reference.
 */
package sylaza.serverstuff;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import sylaza.clientstuff.ImageHelp;
import sylaza.clientstuff.PlayerInfo;
import sylaza.clientstuff.Teleporter;

public class MPServer extends JFrame {
	
	// Make sure compatibleVersions is current after changing version
	public static int version = 12;
	public static String compatibleVersions = "12";

	public static Server server;
	public static int assignIndex = 0;
	
	public static BufferedImage backgroundBufferedImage;
	public static byte[] backgroundImage;
	public static BufferedImage collisionMapBuffered;
	public static byte[] collisionMap;
	
	public static String operatingSystem;
	public static JPanel myPanel;
	
	/**
	 * This is the width of the side strip on each side of the 500-pixel play area, so the window
	 * is 500 + 2 * 200 = 900 wide. Teleporter.draw shifts its x by this amount.
	 */
	public static int leftoffset = 200;
	
	public static MouseWheelListener mwl;
	public static MouseMotionListener mml;
	public static MouseListener ml;
	public static KeyListener kl;
	
	public static MPServer myServer;
	
	public static BufferedImage mushIcon;
	
	public static void main(String[] args) {
		myServer = new MPServer();
	}
		
	public void initialize() {
		operatingSystem = System.getProperty("os.name").toLowerCase();
		
		// If the icon fails to load, the error is dropped and mushIcon stays null.
		try { mushIcon = ImageIO.read(getClass().getResource("img/mushmanicon.png")); } catch (Exception e) { }
		
		myPanel = new ParentPanel();
		myPanel.setPreferredSize(new Dimension(500 + (leftoffset * 2), 500));
		
		this.addKeyListener(kl);
		this.addMouseListener(ml);
		this.addMouseWheelListener(mwl);
		this.addMouseMotionListener(mml);
		this.getContentPane().add(myPanel, BorderLayout.CENTER);
		
		this.setSize(500 + (leftoffset * 2), 500);
		this.getContentPane().setSize(500 + (leftoffset * 2), 500);
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.getContentPane().setBackground(new Color(0, 0, 0));
		// If the platform look and feel cannot be set, the default one is kept.
		try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) { }
		this.setIconImage(mushIcon);
		this.setTitle("Charatalk Server");
		this.setVisible(true);
		// pack runs after the panel's preferred size is set, so the frame fits 900x500 content.
		// Centring comes after it, so it uses the final size.
		this.pack();
		this.setLocationRelativeTo(null);
	}

	public MPServer() {
    	// This must run before initialize, because initialize attaches these static listener
    	// fields.
    	loadListeners();
    	initialize();
    }
	
	public void startServer(int port) {
		// These are KryoNet's write and object buffer sizes in bytes. The object buffer limits how
		// large a single serialized object can be.
		server = new Server(300000, 300000);
		// Kryo gives class IDs in registration order. The client has to register the same classes
		// in the same order, and this must happen before bind and start.
		registerPackets();
		
		NetworkListener nl = new NetworkListener();
		// The rooms are copied into the listener's send list before the listener is attached, so
		// connections handled by it see the full list.
		for (Room r : WorldEditor.rooms) nl.roomsToSend.add(new RoomPack(r, false));
		server.addListener(nl);

		try {
			// The same port number is used for TCP and UDP.
			server.bind(port, port);
			System.out.println("port bound");
		}
		catch (IOException e) {
			// After this message is shown for 120 ticks, execution still goes on to server.start.
			ServerMenu.errorText = ImageHelp.stringToColoredText("Problem starting server: Could not bind port.", Color.RED);
			ServerMenu.errorTimer = 120;
		}
		server.start();
		System.out.println("server started");
	}
	
	private void registerPackets() {
		Kryo kryo = server.getKryo();
		kryo.register(Packet.Packet0LoginRequest.class);
		kryo.register(Packet.Packet1LoginAccepted.class);
		kryo.register(Packet.Packet2Message.class);
		kryo.register(Packet.Packet3LogoutRequest.class);
		kryo.register(Packet.Packet4LogoutAccepted.class);
		kryo.register(Packet.Packet5Animation.class);
		kryo.register(Packet.Packet6AnimationReceived.class);
		kryo.register(Packet.Packet7AnimatePlayer.class);
		kryo.register(Packet.Packet8Chat.class);
		kryo.register(Packet.Packet9ChatReceived.class);
		kryo.register(Packet.Packet10RoomPack.class);
		kryo.register(Packet.Packet11INeedMoreRooms.class);
		kryo.register(Packet.Packet12LoginPermission.class);
		kryo.register(Packet.Packet13PermissionGranted.class);
		kryo.register(Packet.Packet14MusicChange.class);
		kryo.register(PlayerInfo.class);
		kryo.register(ArrayList.class);
		kryo.register(byte[].class);
		kryo.register(RoomPack.class);
		kryo.register(Teleporter.class);
		kryo.register(TeleportMarker.class);
		kryo.register(TextPack.class);
	}
	
	public void loadListeners() {
		mwl = new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent mwevt) {
				ParentPanel.mouseWheel(mwevt);
			}	
		};
		ml = new MouseAdapter() {
			public void mousePressed(MouseEvent mevt) {
				ParentPanel.mousePressed(mevt);
			}
			public void mouseReleased(MouseEvent mevt) {
				ParentPanel.mouseReleased(mevt);
			}
		};
		mml = new MouseAdapter() {
			public void mouseDragged(MouseEvent mevt) {
				ParentPanel.mouseDragged(mevt);
			}
		};
		kl = new KeyAdapter() {
			public void keyPressed(KeyEvent kevt) {
				ParentPanel.keyPressed(kevt);
			}
			public void keyReleased(KeyEvent kevt) {
				ParentPanel.keyReleased(kevt);
			}
		};
	}
	
}
