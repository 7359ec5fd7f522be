/*
 * Plays a player's frame animation, one tick per drawMe call: the constructor loads that player's
 * sheet for the chosen animation and sets a countdown. Each call picks a frame from the countdown,
 * then draws a shadow, the doubled sprite, the player's chat and optionally a name label, and
 * counts down by one.
 */
package sylaza.clientstuff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A timed frame animation played by a player at a position in a room
 */
public class Animation
{
	int x, y, playerNum, timer, direction, group, roomx, roomy;
	BufferedImage[][] frames;
	
	public Animation(int x, int y, int playerNum, int direction, int myNum, int group, int roomx, int roomy)
	{
		this.x = x;
		this.y = y;
		this.playerNum = playerNum;
		this.group = group;
		this.roomx = roomx;
		this.roomy = roomy;
		
		frames = ImageHelp.sheetToAnimation(ClientGraphics.otherPlayerBufferedAnimations.get(playerNum).get(myNum));
		
		// With 3 frames the timer starts at 27; 27/7 is 3, giving index 0, so the first frame
		// holds from 27 down to 21, and the last frame stays once the timer is below 7.
		timer = (frames.length * 7) + 6;
		this.direction = direction;
	}
	
	/**
	 * Draws the animation
	 * @param g
	 * @param dir
	 */
	public void drawMe(Graphics g, int dir)
	{
		try
		{	
			// The animation is only drawn when its player shares the viewer's group and room;
			// otherwise the timer still counts down.
			if(group == ClientGraphics.player.group && roomx == ClientGraphics.player.roomx && roomy == ClientGraphics.player.roomy)
			{
				BufferedImage imgToDraw = null;
				// each frame lasts 7 ticks; frames advance as the timer counts down
				if(timer >= 7)
					imgToDraw = this.frames[Math.abs((timer / 7) - frames.length)][dir];
				else
					imgToDraw = this.frames[frames.length-1][dir];

				g.setColor(new Color(0,0,0,50));
				g.fillOval(x - imgToDraw.getWidth() + 2, y + imgToDraw.getHeight() - 7, (imgToDraw.getWidth() * 2) - 4, 12);
				
				// The sprite is drawn at twice its size, centred horizontally on x and ending at y
				// plus its height.
				g.drawImage(imgToDraw, x - imgToDraw.getWidth(), y - imgToDraw.getHeight(), imgToDraw.getWidth() * 2, imgToDraw.getHeight() * 2, null);
				
				if(timer > 0)
					timer--;
				
				if(playerNum != ClientGraphics.myNum)
					((PlayerInfo)ClientGraphics.otherPlayers.get(playerNum)).drawMyChat(g, imgToDraw);
				else
					ClientGraphics.player.drawMyChat(g, imgToDraw);
				
				if(Menu.showUsernames)
				{
					BufferedImage nameToDraw = ImageHelp.stringToWhiteText(((PlayerInfo)ClientGraphics.otherPlayers.get(playerNum)).myName);
					g.setColor(new Color(0, 0, 0, 70));
					g.fillRect(x - ( nameToDraw.getWidth() / 2) - 2, y + frames[0][0].getHeight() + 6, nameToDraw.getWidth() + 4, nameToDraw.getHeight() - 2);
					g.drawImage(nameToDraw, x - ( nameToDraw.getWidth() / 2), y + frames[0][0].getHeight() + 2, null);
				}
			}
			else
			{
				if(timer > 0)
					timer--;
			}
		}
		catch(Exception e) {}
	}
}
