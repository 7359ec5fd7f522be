/*
 * Draws and drives the client's start menu: a main screen with connect and settings buttons
 * (menuMode 0), a connect form for address, username and sprite (1), and a settings screen with a
 * particle slider and two toggles (2). MotherPanel forwards mouse and key events here while its
 * own mode is the menu, and its loop calls paint on each repaint. All state is static and shared
 * between the event handlers and paint. startUp must run first, since it copies the panel size
 * into wid and hei, which the hit tests use. paint also advances the scrolling background and the
 * error countdown, so both move once per repaint.
 */
package sylaza.clientstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class Menu{
	
	/**
	 * Menu art read by loadImages. Most of it is drawn at twice its pixel size, so an x of width/2
	 * - getWidth() centres an image.
	 */
	public static BufferedImage connect,settings,back,IPImg,
	usernameimg,go,title,background,bgradient,characterSelect,playerDisplay,maxParticles,slider,slideMarker;
	public static double bgoffx,bgoffy; // Background offsets
	public static Thread t;
	public static boolean typing;
	
	/**
	 * menuMode selects the screen (0 main, 1 connect, 2 settings). connectSelect picks which
	 * connect field receives typing (0 address, 1 username).
	 */
	public static int menuMode,wid,hei,connectSelect;
	public static String IP,username;
	public static BufferedImage errorText; 
	/**
	 * Number of repaints errorText stays on screen; paint decrements it once per frame.
	 */
	public static int errorTimer;
	
	/**
	 * maxDrag is true only between a press on the slider and the next release; while it is set,
	 * drags move maxP.
	 */
	public static boolean maxDrag,showUsernames,muteMusic;
	public static int maxP; // Max particles, 0 to 300

	public static void startUp(){
		bgoffx=bgoffy=0;
		// Copied from MotherPanel, so this must run after the panel has read the client size, as
		// its run loop does before calling startUp.
		wid=MotherPanel.wid;hei=MotherPanel.hei;
		loadImages();
		IP="";
		username="";
		menuMode=0;
		connectSelect=0;
		errorTimer=0;
		// A blank 1x1 image keeps errorText non-null before any error is shown.
		errorText=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		maxDrag=false;
		maxP=150;
		showUsernames=false;
		muteMusic=false;
	}
	/**
	 * Only the left button acts. Each branch tests the click rectangles of the current screen in
	 * order and returns on the first hit, so a click changes at most one thing.
	 */
	public static void mousePressed(MouseEvent mevt){
		switch(mevt.getButton()){
		case MouseEvent.BUTTON1:
			if (menuMode==0){
				if (mevt.getX()>(wid/2)-225&&mevt.getX()<(wid/2)-75
						&&mevt.getY()>326&&mevt.getY()<(326)+74){ // Connect button clicked
					menuMode=1;
					//Connect to server
					return;
				}
				if (mevt.getX()>(wid/2)+75&&mevt.getX()<(wid/2)+225
						&&mevt.getY()>326&&mevt.getY()<(326)+74){ // Settings button clicked
					menuMode=2;
					//Settings
					return;
				}
			}
			else if(menuMode==1){ // Connect menu
				// Selecting a field only moves the typing focus; the text already typed is kept.
				if(mevt.getX()>wid/2-150&&mevt.getX()<wid/2+150&&mevt.getY()>(hei/2)-145&&mevt.getY()<(hei/2)-125){ // IP
					connectSelect=0;
					return;
				}
				if(mevt.getX()>wid/2-150&&mevt.getX()<wid/2+150&&mevt.getY()>(hei/2)-35&&mevt.getY()<(hei/2)-15){ // Username
					connectSelect=1;
					return;
				}
				// The sprite box spans characterSelect's width on each side of the centre,
				// matching its doubled drawing.
				if(mevt.getX()>wid/2-characterSelect.getWidth()&&mevt.getX()<wid/2+characterSelect.getWidth()
						&&mevt.getY()>(hei/2)+55&&mevt.getY()<(hei/2)+115){ // Character select
					MPClient.changeSprite();
					return;
				}
				// Go
				if(mevt.getX()>wid/2-75&&mevt.getX()<wid/2+75&&mevt.getY()>(hei/2)+175&&mevt.getY()<(hei/2)+251){
					// Connects with whatever has been typed into IP, which may be empty.
					MPClient.myClient.connectToServer(IP);
					return;
				}
				// Back
				if(mevt.getX()<80&&mevt.getY()>hei-40){
					menuMode=0;
				}
			}
			else if(menuMode==2){ // Settings menu
				// Back
				if(mevt.getX()<80&&mevt.getY()>hei-40){
					menuMode=0;
					return;
				}
				// The click is shifted by 2 and 25 pixels before these comparisons. A press only
				// arms maxDrag; maxP changes on the drags that follow.
				if(mevt.getX()-2>wid/2-120&&mevt.getX()-2<wid/2+120
						&&mevt.getY()-25<(hei/2)-130&&mevt.getY()-25>(hei/2)-170){ // Slider clicked
					maxDrag=true;
					return;
				}
				// Each checkbox flips its flag once per click, and paint fills the box green while
				// the flag is true.
				if(mevt.getX()-2>10&&mevt.getX()-2<50
						&&mevt.getY()-25>(hei/2)-90&&mevt.getY()-25<(hei/2)-50){ // Show usernames
					showUsernames=!showUsernames;
					return;
				}
				if(mevt.getX()-2>10&&mevt.getX()-2<50
						&&mevt.getY()-25>(hei/2)-40&&mevt.getY()-25<(hei/2)){ // Mute music
					muteMusic=!muteMusic;
					return;
				}
			}
			return;
		}
	}
	
	public static void mouseReleased(MouseEvent mevt){
		// Any release ends a slider drag, wherever the pointer is.
		maxDrag=false;
	}
	
	public static void mouseDragged(MouseEvent mevt){
		if(maxDrag){
			// Multiplying before dividing keeps integer precision. With wid 800, a slider 100 wide
			// and a marker 5 wide, a drag at x 400 gives (400-300)*3/2 - 10 = 140, then the result
			// is clamped to 0..300.
			maxP=(mevt.getX()-(wid/2-slider.getWidth()))*3/2-slideMarker.getWidth()*2;
			if(maxP<0){
				maxP=0;
			}
			if(maxP>300){
				maxP=300;
			}
		}
	}

	public static void keyPressed(KeyEvent kevt){
		// Enter, Shift, Backspace, Control and keys without a char (arrows, Alt) are never appended.
		// Every other key appends its key char.
		if(kevt.getKeyChar()!='\n'&&kevt.getKeyChar()!=KeyEvent.CHAR_UNDEFINED&&kevt.getKeyCode()!=KeyEvent.VK_SHIFT
				&&kevt.getKeyCode()!=KeyEvent.VK_BACK_SPACE&&kevt.getKeyCode()!=KeyEvent.VK_CONTROL){
			// Typing reaches only the field chosen by connectSelect and only on the connect
			// screen; the address has no length limit.
			if(connectSelect==0&&menuMode==1){
				IP+=kevt.getKeyChar();
			}
			else if(connectSelect==1&&menuMode==1){
				// The limit applies to the rendered width of the text before the new char, so the
				// last char accepted can take it past 130.
				if(ImageHelp.stringToText(username).getWidth()<130){ // Enforce max username length
					username+=kevt.getKeyChar();
				}
			}
		}
		else if(kevt.getKeyCode()==KeyEvent.VK_BACK_SPACE){
			if(connectSelect==0&&menuMode==1){
				try{			
					// On an empty field substring(0,-1) throws StringIndexOutOfBoundsException,
					// which is swallowed, so Backspace leaves the field empty.
					IP=IP.substring(0, IP.length()-1);
				}
				catch(Exception e){					
				}
			}
			if(connectSelect==1&&menuMode==1){
				try{			
					username=username.substring(0, username.length()-1);
				}
				catch(Exception e){					
				}
			}
		}
	}
	
	/**
	 * Besides drawing the current screen, this advances the background and the error timer, so
	 * each call is one frame.
	 */
	public static void paint(Graphics g,int width,int height){
		// bgradient is read last in loadImages, so it stays null until startUp has run and no
		// earlier read has thrown; until then only the loading text is shown.
		if (bgradient==null){
			BufferedImage loadingText=ImageHelp.stringToWhiteText("Loading...");
			g.drawImage(loadingText, width/2-loadingText.getWidth()*2, height/2-loadingText.getHeight()*2,
					loadingText.getWidth()*4, loadingText.getHeight()*4, null);
			return;
		}
		g.setColor(new Color(50, 50, 150)); // Background Color
		g.fillRect(0,0,width,height);
		
		int backgroundWidth=background.getWidth();int backgroundHeight=background.getHeight();
		
		// Four copies in a 2x2 grid, to the right of and above the offset, cover the panel as the
		// tile drifts left and down.
		g.drawImage(background, (int)bgoffx, (int)bgoffy, null);
		g.drawImage(background, (int)bgoffx+backgroundWidth, (int)bgoffy, null);
		g.drawImage(background, (int)bgoffx, (int)bgoffy-backgroundHeight, null);
		g.drawImage(background, (int)bgoffx+backgroundWidth, (int)bgoffy-backgroundHeight, null);
		
		bgoffx-=.5;
		bgoffy+=.5;
		
		// Wrapping by one tile keeps the offsets within a tile of zero, so the grid never leaves a
		// gap; with a tile 400 wide, -400.5 becomes -0.5.
		if (bgoffx<-backgroundWidth){
			bgoffx+=backgroundWidth;
		}
		if (bgoffy>backgroundHeight){
			bgoffy-=backgroundHeight;
		}		
		
		g.drawImage(bgradient, 0, 0, width, height, null);
		
		if (menuMode==0){
			g.drawImage(title, width/2-title.getWidth(), 75, title.getWidth()*2, title.getHeight()*2, null);	
			g.drawImage(connect, width/2-connect.getWidth()-150, 300, connect.getWidth()*2, connect.getHeight()*2, null);
			g.drawImage(settings, width/2-connect.getWidth()+150, 300, connect.getWidth()*2, connect.getHeight()*2, null);
		}
		else if (menuMode==1){
			
			
			g.drawImage(IPImg, width/2-IPImg.getWidth(), height/2-210, 40, 40, null);
			
			g.setColor(new Color(0,0,0)); // Outline
			g.drawRect(width/2-150, height/2-170, 300, 20);
			
			g.setColor(new Color(0,0,0,150));
			g.fillRect(width/2-150, height/2-170, 300, 20);
			
			BufferedImage bi=ImageHelp.stringToWhiteText(IP);
			g.drawImage(bi, width/2-148, (height/2)-179, bi.getWidth()*2, bi.getHeight()*2, null);
			
			// A translucent block just past the doubled text width marks the focused field.
			if(connectSelect==0){
				g.setColor(new Color(255,255,255,50));
				g.fillRect((width/2-150)+bi.getWidth()*2+2, (height/2)-168, 10, 17);
			}
			
			// Username
			g.drawImage(usernameimg, width/2-usernameimg.getWidth(), height/2-100, usernameimg.getWidth()*2,
					usernameimg.getHeight()*2, null);
			
			g.setColor(new Color(0,0,0)); // Outline
			g.drawRect(width/2-150, height/2-60, 300, 20);
			
			g.setColor(new Color(0,0,0,150));
			g.fillRect(width/2-150, height/2-60, 300, 20);
			
			bi=ImageHelp.stringToWhiteText(username);
			g.drawImage(bi, width/2-148, (height/2)-69, bi.getWidth()*2, bi.getHeight()*2, null);
			
			if(connectSelect==1){
				g.setColor(new Color(255,255,255,50));
				g.fillRect((width/2-150)+bi.getWidth()*2+2, (height/2)-58, 10, 17);
			}
			
			// Character selection
			BufferedImage characterText=ImageHelp.stringToWhiteText("Sprite:");
			BufferedImage clickToChange=ImageHelp.stringToWhiteText("Click to change.");
			g.drawImage(characterText, width/2-characterText.getWidth(), height/2,
					characterText.getWidth()*2, characterText.getHeight()*2, null);
			g.drawImage(characterSelect, width/2-characterSelect.getWidth(), height/2+30,
					characterSelect.getWidth()*2, characterSelect.getHeight()*2, null);
			
			// playerDisplay is not read by loadImages, so the sprite preview appears only once
			// something sets it.
			if(playerDisplay!=null){
				g.drawImage(playerDisplay, width/2-21,
						height/2+38, 42, 42, null);
			}
			

			g.drawImage(clickToChange, width/2-clickToChange.getWidth(), height/2+80,
					clickToChange.getWidth()*2, clickToChange.getHeight()*2, null);
			
			// "Go" button
			g.drawImage(go, width/2-go.getWidth(), height/2+150,
					go.getWidth()*2, go.getHeight()*2, null);
			
			// Back button
			g.drawImage(back,0,height-back.getHeight()*2-35,80,back.getHeight()*2,null);
		}
		else if(menuMode==2){
			
			g.drawImage(maxParticles, width/2-maxParticles.getWidth(), height/2-210,
					maxParticles.getWidth()*2, maxParticles.getHeight()*2, null);			
			g.drawImage(slider, width/2-slider.getWidth(), height/2-170,
					slider.getWidth()*2, slider.getHeight()*2, null);
			// maxP 150 puts the marker (150/3)*2 = 100 pixels right of the slider's left edge;
			// with integer division, 140 gives 46*2 = 92.
			g.drawImage(slideMarker,width/2-slider.getWidth()+(maxP/3)*2,height/2-170,slideMarker.getWidth()*2,slideMarker.getHeight()*2,null);
			
			// Back button
			g.drawImage(back,0,height-back.getHeight()*2-35,80,back.getHeight()*2,null);
			
			g.setColor(new Color(100,255,100));
			if(showUsernames){ // Show usernames
				g.fillRect(10,height/2-90,40,40);
			}
			if(muteMusic){
				g.fillRect(10, height/2-40, 40, 40);
			}
			
			g.setColor(Color.WHITE);
			g.drawRect(10,height/2-90,40,40);
			BufferedImage usernames=ImageHelp.stringToWhiteText("Show usernames under players");
			g.drawImage(usernames, 60, height/2-88, usernames.getWidth()*2,usernames.getHeight()*2, null);
			
			g.drawRect(10,height/2-40,40,40);
			BufferedImage mute=ImageHelp.stringToWhiteText("Mute music");
			g.drawImage(mute, 60, height/2-38, mute.getWidth()*2,mute.getHeight()*2, null);
		}
		
		// The message lasts errorTimer repaints, which MotherPanel's loop spaces at least 15 ms
		// apart.
		if(errorTimer>0){
			g.drawImage(errorText,width/2-errorText.getWidth(),height/2-errorText.getHeight(),
					errorText.getWidth()*2,errorText.getHeight()*2,null);
			errorTimer--;
		}
	}
	
	public static void step(){
		// Empty for now
	}
	
	/**
	 * Each path is resolved relative to this class's package. The reads share one try, so a read
	 * that throws skips all later ones and leaves those fields null.
	 */
	public static void loadImages(){
		try {
			connect=ImageIO.read(Menu.class.getResource("img/connect.png"));
			settings=ImageIO.read(Menu.class.getResource("img/settings.png"));
			back=ImageIO.read(Menu.class.getResource("img/back.png"));
			IPImg=ImageIO.read(Menu.class.getResource("img/IP.png"));
			usernameimg=ImageIO.read(Menu.class.getResource("img/username.png"));
			go=ImageIO.read(Menu.class.getResource("img/go.png"));
			title=ImageIO.read(Menu.class.getResource("img/charatitle.png"));
			characterSelect=ImageIO.read(Menu.class.getResource("img/characterSelect.png"));
			background=ImageIO.read(Menu.class.getResource("img/background.png"));
			maxParticles=ImageIO.read(Menu.class.getResource("img/maxparticles.png"));
			slideMarker=ImageIO.read(Menu.class.getResource("img/slidemarker.png"));
			slider=ImageIO.read(Menu.class.getResource("img/slider.png"));
			bgradient=ImageIO.read(Menu.class.getResource("img/bgradient.png"));

		} catch (Exception e) {
			System.out.println("Could not load menu images");
		}
	}
}
