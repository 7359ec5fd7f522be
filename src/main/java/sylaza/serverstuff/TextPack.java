/*
 * Pairs a chat line's text with three integers, r, g and b, set together.
 */
package sylaza.serverstuff;

public class TextPack
	{
	public int		r, g, b;
	public String	text;
	
	public TextPack()
		{
		}
	
	public TextPack(int r, int g, int b, String text)
		{
		this.r = r;
		this.g = g;
		this.b = b;
		this.text = text;
		}
	}
