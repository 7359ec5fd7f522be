/*
 * Hosts the client's drawing and routes its input: a panelMode of 0 sends events and painting to
 * Menu, and 1 sends them to ClientGraphics. The constructor starts a thread that waits for the
 * client size, runs Menu.startUp once, then forever steps the active mode, sleeps 15 ms and
 * repaints.
 */
package sylaza.clientstuff;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

public class MotherPanel extends JPanel implements Runnable {
	
	public static int wid,hei,panelMode; // panelMode == 0 is the menu
	
	public MotherPanel(){
		panelMode=0;
		Thread t=new Thread(this);
		t.start();
	}
	
	public static void mouseWheel(MouseWheelEvent mwevt){
		if(panelMode==1){
			// A negative rotation is the wheel turned away from the user, which maps to scrolling
			// up.
			if(mwevt.getWheelRotation()<0){
				ClientGraphics.mouseWheelUp();
			}
			else{
				ClientGraphics.mouseWheelDown();
			}
		}
	}
	
	public static void mousePressed(MouseEvent mevt){
		if(panelMode==0){
			Menu.mousePressed(mevt);
		}
		else if(panelMode==1){
			// In game, clicks in the right bar, where the chat is drawn, act as the wheel: the top
			// half scrolls up, the bottom half down.
			if(mevt.getX()>wid-MPClient.leftoffset){
				if(mevt.getY()<hei/2){
					ClientGraphics.mouseWheelUp();
				}
				else{
					ClientGraphics.mouseWheelDown();
				}
			}
		}
	}
	public static void mouseReleased(MouseEvent mevt) {
		if(panelMode==0){
			Menu.mouseReleased(mevt);
		}
	}
	public static void mouseDragged(MouseEvent mevt) {
		if(panelMode==0){
			Menu.mouseDragged(mevt);
		}
	}
	public static void keyPressed(KeyEvent kevt){
		// Escape quits from any mode, before the mode dispatch.
		if(kevt.getKeyCode()==KeyEvent.VK_ESCAPE){
			System.exit(0);
		}
		if(panelMode==0){
			Menu.keyPressed(kevt);
		}
		else if(panelMode==1){			
			ClientGraphics.keyPressed(kevt);		
		}
	}
	public static void keyReleased(KeyEvent kevt){
		if(panelMode==1){
			ClientGraphics.keyReleased(kevt);
		}
	}
	
	public void paintComponent(Graphics g){
		super.paintComponents(g);
		this.setOpaque(false);	
		if(panelMode==0){
			Menu.paint(g, wid, hei);
		}
		else if(panelMode==1){
			ClientGraphics.paint(g,wid,hei);
		}
	}
	
	public void run() {
		// Polls every 5 ms until the client reports a nonzero width; this loop does not read wid
		// and hei again afterwards.
		while(wid==0){ // Wait for client to init
			if(MPClient.myClient!=null){
				wid=MPClient.myClient.getWidth();hei=MPClient.myClient.getHeight();
			}
			wait(5);
		}
		Menu.startUp();
		while(true){
			if(panelMode==0){
				Menu.step();
			}
			else if(panelMode==1){
				ClientGraphics.step();
			}
			wait(15);
			repaint();
		}
	}
	
	/**
	 * Taking an int makes this an overload distinct from Object.wait(long), so wait(5) resolves
	 * here and only sleeps; an interrupt just cuts the pause short.
	 */
	public void wait(int i){
		try{
			Thread.sleep(i);
		} catch(Exception e){
			
		}
	}

}
