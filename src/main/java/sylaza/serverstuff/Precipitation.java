/*
 * Contract for a falling particle that can advance and draw in the game view or the world editor.
 */
package sylaza.serverstuff;

import java.awt.Graphics;

public interface Precipitation
	{
	void fall();
	void draw(Graphics g);
	void drawWorldEditor(Graphics g);
	}
