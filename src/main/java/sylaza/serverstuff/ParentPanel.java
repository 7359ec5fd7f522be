/*
 * Root Swing panel that routes input and painting to either the server menu or the world editor,
 * according to panelMode. Its constructor starts a thread that polls every 5 ms until the server
 * window reports a width. The thread then starts both screens and repaints about every 15 ms for
 * as long as the program runs.
 */
package sylaza.serverstuff;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ParentPanel extends JPanel implements Runnable
	{
	public static int	panelMode;	//0 = server menu, 1 = world editor
	
	/**
	 * Only set while wid is 0, so later window resizes are not picked up.
	 */
	public static int	wid, hei;
	
	public ParentPanel()
		{
		panelMode = 0;
		
		Thread t = new Thread(this);
		t.start();
		}
	
	public static void mouseWheel(MouseWheelEvent mwevt)
		{
		if (panelMode == 1)
			{
			WorldEditor.mouseWheel(mwevt);
			}
		else if (panelMode == 0)
			{
			ServerMenu.mouseWheel(mwevt);
			}
		}
	
	public static void mousePressed(MouseEvent mevt)
		{
		if (panelMode == 0)
			{
			ServerMenu.mousePressed(mevt);
			}
		else if (panelMode == 1)
			{
			WorldEditor.mousePressed(mevt);
			}
		}
	
	public static void mouseReleased(MouseEvent mevt)
		{
		if (panelMode == 1)
			{
			WorldEditor.mouseReleased(mevt);
			}
		}
	
	public static void mouseDragged(MouseEvent mevt)
		{
		if (panelMode == 1)
			{
			WorldEditor.mouseDragged(mevt);
			}
		}
	
	public static void keyPressed(KeyEvent kevt)
		{
		// Escape quits the whole program in either mode.
		if (kevt.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
			System.exit(0);
			}
		if (panelMode == 0)
			{
			ServerMenu.keyPressed(kevt);
			}
		}
	
	public static void keyReleased(KeyEvent kevt)
		{
		}
	
	public void paintComponent(Graphics g)
		{
		super.paintComponents(g);
		setOpaque(false);
		
		if (panelMode == 0)
			{
			ServerMenu.paint(g, wid, hei);
			}
		else if (panelMode == 1)
			{
			WorldEditor.paint(g, wid, hei);
			}
		
		}
	
	@Override
	public void run()
		{
		// Waits until the server window exists and has a nonzero width, so both startup methods
		// see real dimensions.
		while (wid == 0)
			{
			if (MPServer.myServer != null)
				{
				wid = MPServer.myServer.getWidth();
				hei = MPServer.myServer.getHeight();
				}
			wait(5);
			}
		
		ServerMenu.startup();
		WorldEditor.startup();
		
		while (true)
			{
			wait(15);
			repaint();
			}
		}
	
	/**
	 * Overload of wait that only sleeps; an interruption is swallowed and the caller carries on.
	 */
	public void wait(int millis)
		{
		try
			{
			Thread.sleep(millis);
			}
		catch (Exception e)
			{
			}
		}
	}
