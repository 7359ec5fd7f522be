/*
 * Cuts sprite sheets into grids of frames, renders strings into transparent ARGB images, and does
 * small image edits: mirroring, resizing, stamping one image onto another and clearing a
 * rectangle. The text methods measure the string with FontMetrics from a throwaway 1x15 image,
 * then allocate an image sized from that measurement and draw into it. The width-limited variants
 * first break the text into lines that fit a pixel width, then stack those lines at a fixed pitch.
 * All methods are static and share no state; drawOnImage and clearRectangle change and return the
 * image passed in, while the rest build new images.
 */
package sylaza.clientstuff;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ImageHelp {
	// convert an image to 2x3 array
	public static BufferedImage[][] sheetToArray(BufferedImage b) {
		// Indexed [column][row], three columns by two rows. Integer division drops leftover
		// pixels: a 100x50 sheet gives 33x25 frames, and its last pixel column is never used.
		BufferedImage[][] temp = new BufferedImage[3][2];
		int frameWidth = b.getWidth() / 3, frameHeight = b.getHeight() / 2;

		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				temp[x][y] = b.getSubimage(x * frameWidth, y * frameHeight,
						frameWidth, frameHeight);
			}
		}

		return temp;
	}

	// image to animation array
	// the width relies on the height!
	public static BufferedImage[][] sheetToAnimation(BufferedImage b) {
		// Frames are squares whose side is half the sheet height, and the column count is width
		// divided by that side. A 128x32 sheet gives side 16 and an [8][2] array. A sheet under 2
		// pixels tall makes the side zero, and the division throws ArithmeticException.
		BufferedImage[][] temp = new BufferedImage[b.getWidth()
				/ (b.getHeight() / 2)][2];

		for (int i = 0; i < temp.length; i++) {
			for (int j = 0; j < 2; j++) {
				// Frame (i, j) starts at x = i*side, y = j*side. getSubimage shares pixel data
				// with the sheet, so drawing on a frame also changes the sheet.
				temp[i][j] = b.getSubimage(i * (b.getHeight() / 2), b
						.getHeight() / 2 * j, b.getHeight() / 2, b.getHeight()
						/ 2);
			}
		}

		return temp;
	}

	// font stuff! all with different colors

	public static BufferedImage stringToText(String s) {
		// Create set of settings to create image from text
		BufferedImage img = new BufferedImage(1, 15,
				BufferedImage.TYPE_INT_ARGB);
		// This first image only supplies a Graphics2D for measuring; its pixels are never used.
		Graphics2D gtd = (Graphics2D) img.getGraphics();

		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics fm = gtd.getFontMetrics(new Font("Arial", 10, 10));
		int wid = fm.stringWidth(s);

		// An empty string measures 0, and BufferedImage rejects a zero width, so the image is at
		// least 1 pixel wide.
		if (wid == 0) {
			wid = 1;
		}

		// String to text process
		img = new BufferedImage(wid, 15, BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) img.getGraphics();

		gtd.setFont(new Font("Arial", 10, 10));
		gtd.setColor(Color.BLACK);
		// A baseline at y = 13 leaves 2 pixels below it inside the 15-pixel-tall image.
		gtd.drawString(s, 0, 13);
		gtd.dispose();

		return img;
	}

	/**
	 * Same steps as stringToText; only the drawing colour is white.
	 */
	public static BufferedImage stringToWhiteText(String s) {
		// Create set of settings to create image from text
		BufferedImage img = new BufferedImage(1, 15,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D gtd = (Graphics2D) img.getGraphics();

		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics fm = gtd.getFontMetrics(new Font("Arial", 10, 10));
		int wid = fm.stringWidth(s);

		if (wid == 0) {
			wid = 1;
		}

		// String to text process
		img = new BufferedImage(wid, 15, BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) img.getGraphics();

		gtd.setFont(new Font("Arial", 10, 10));
		gtd.setColor(Color.WHITE);
		gtd.drawString(s, 0, 13);
		gtd.dispose();

		return img;
	}

	/**
	 * Same steps as stringToText, drawn in the caller's colour c.
	 */
	public static BufferedImage stringToColoredText(String s, Color c) {
		// Create set of settings to create image from text
		BufferedImage img = new BufferedImage(1, 15,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D gtd = (Graphics2D) img.getGraphics();

		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics fm = gtd.getFontMetrics(new Font("Arial", 10, 10));
		int wid = fm.stringWidth(s);

		if (wid == 0) {
			wid = 1;
		}

		// String to text process
		img = new BufferedImage(wid, 15, BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) img.getGraphics();

		gtd.setFont(new Font("Arial", 10, 10));
		gtd.setColor(c);
		gtd.drawString(s, 0, 13);
		gtd.dispose();

		return img;
	}

	// white text, width limited
	public static BufferedImage stringToWhiteTextLimited(String string, int width) {
		// Breaks the string into lines character by character, moving a cut word to the next line,
		// then draws the lines left-aligned in white.
		ArrayList<String> lines = new ArrayList<String>();
		BufferedImage imgToReturn = new BufferedImage(1, 15, BufferedImage.TYPE_INT_ARGB);
		String temp;
		int place;
		boolean space;
		int spaces;
		String lastLine;
		String toReplace;
		Graphics2D gtd;
		FontMetrics fm;
		String[] lines2;

		// Each pass measures a fresh prefix against what remains. It always takes the first
		// character, so even a character wider than width becomes its own line, and the loop
		// always moves forward.
		while (string.length() > 0) {
			// figure out how to divvy text up
			temp = string.substring(0, 1);
			place = 1;
			space = false;
			gtd = (Graphics2D) imgToReturn.getGraphics();
			fm = gtd.getFontMetrics(new Font("Arial", 10, 10));

			// Adds characters while the line plus the next character is strictly narrower than
			// width, and records whether a space was taken.
			while (place < string.length()
					&& fm.stringWidth(temp + string.charAt(place)) < width) {
				temp += string.charAt(place);

				if (string.charAt(place) == ' ') {
					space = true;
				}

				place++;
			}

			// might need to subtract characters
			spaces = 0;

			// Backtracks only when at least two characters remain, the line holds a space, and the
			// cut falls between two non-space characters, that is, mid-word.
			if (place < string.length() - 1) {
				if (space && string.charAt(place) != ' '
						&& string.charAt(place - 1) != ' ') {
					// Drops characters back to the last space. For "hello world" with "hello wo"
					// fitting, place is 8 and i runs 8, 7, 6, so three characters go: temp becomes
					// "hello", spaces is 3, and the next pass starts at index 5 with " world".
					for (int i = place; string.charAt(i) != ' '; i--) {
						// backtracks to get the last word
						temp = temp.substring(0, temp.length() - 1);
						spaces++;
					}

					lines.add(temp + "");
				} else {
					lines.add(temp + "");
				}
			} else {
				lines.add(temp + "");
			}

			// The whole remainder fitted, so the pass ends the loop.
			if (place == string.length()) {
				string = "";
			} else if (place == string.length() - 1) {
				// check singleplace thing
				lines2 = lines.get(lines.size() - 1).split(" ");

				// Exactly one character was left over. If the line has several words, its last
				// word moves down with that character so the character isn't stranded alone. For
				// "ab cd" with "ab c" fitting, the lines become "ab " and "cd". Here spaces is
				// always 0, so substring(place - spaces) is just the last character.
				if (lines2.length > 1) {
					lastLine = lines2[lines2.length - 1]
							+ string.substring(place - spaces);
					// modify lines accordingly
					toReplace = "";

					for (int wordIndex = 0; wordIndex < lines2.length - 1; wordIndex++) {
						toReplace += lines2[wordIndex] + " ";
					}

					lines.remove(lines.size() - 1);
					lines.add(toReplace);
					lines.add(lastLine);
					string = "";
				} else {
					// A single-word line keeps the leftover character for a pass of its own.
					string = string.substring(place - spaces);
				}
			} else {
				string = string.substring(place - spaces);
			}
		}

		// Clean the lines...
		for (int i = 0; i < lines.size(); i++) {
			// Backtracking leaves the break's space at the front of the next line, so that space
			// is stripped; a line that is only one character is left alone.
			if (lines.get(i).length() >= 2 && lines.get(i).charAt(0) == ' ') {
				lines.set(i, lines.get(i).substring(1));
			}
		}

		// draw the lines
		imgToReturn = new BufferedImage(width, 15 * lines.size() + 4,
				BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) imgToReturn.getGraphics();

		// Baselines sit at 15*(i+1) at x = 0, and the height 15*n + 4 leaves 4 pixels under the
		// last line. Three lines give a 49-pixel image with baselines at 15, 30 and 45. Empty
		// input gives no lines and a width x 4 image.
		for (int i = 0; i < lines.size(); i++) {
			gtd.setFont(new Font("Arial", 10, 10));
			gtd.setColor(Color.WHITE);
			gtd.drawString(lines.get(i), 0, 15 * (i + 1));
		}

		gtd.dispose();
		return imgToReturn;
	}

	// a new way to do it
	// black text, width limited
	public static BufferedImage newStringToTextLimited(String input, int width) {
		// Works by words instead of characters. It splits on single spaces, breaks over-wide words
		// across lines, and appends the other words to the current line while they fit; lines are
		// drawn centred in black.
		ArrayList<String> lines = new ArrayList<String>();

		// Starting with one empty line keeps lines.get(lines.size() - 1) valid from the first word
		// on.
		lines.add("");

		BufferedImage imgToReturn = new BufferedImage(1, 15,
				BufferedImage.TYPE_INT_ARGB);
		String[] words = input.split(" ");
		Graphics2D gtd = (Graphics2D) imgToReturn.getGraphics();
		FontMetrics fm = gtd.getFontMetrics(new Font("Arial", 10, 10));
		int wordChar;

		for (int i = 0; i < words.length; i++) {
			// While the word is wider than width, fills the current line with the word's leading
			// characters, keeps the remainder for the next round, and opens a new empty line.
			while (fm.stringWidth(words[i]) > width) {
				wordChar = 0;
				// The first part of the word is kept apart from a word already on the line.
				if (!lines.get(lines.size() - 1).equals("")) {
					lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " ");
				}

				while (fm.stringWidth(lines.get(lines.size() - 1)
						+ words[i].charAt(wordChar)) < width
						&& wordChar < words[i].length()) {
					lines.set(lines.size() - 1, lines.get(lines.size() - 1)
							+ words[i].charAt(wordChar));
					wordChar++;
				}

				// The remainder is the part that didn't fit. It is tested again in the loop
				// condition and then placed by the steps below.
				words[i] = words[i].substring(wordChar);
				lines.add("");
			}

			// An empty current line, meaning the first word or the line just after a split, takes
			// the word with no leading space.
			if (lines.get(lines.size() - 1).equals("")) {
				// no line break unless the thing doesn't fit
				if (fm.stringWidth(lines.get(lines.size() - 1) + words[i]) <= width) {
					lines.set(lines.size() - 1, words[i]);
				} else {
					System.out.println("That's not good!");
				}
			} else {
				// add to end of current line
				if (fm.stringWidth(lines.get(lines.size() - 1) + " " + words[i]) < width) {
					lines.set(lines.size() - 1, lines.get(lines.size() - 1)
							+ " " + words[i]);
				} else {
					lines.add(words[i]);
				}
			}
		}

		// Lines are 12 pixels apart, and 3 pixels remain under the last baseline.
		imgToReturn = new BufferedImage(width, 12 * lines.size() + 3,
				BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) imgToReturn.getGraphics();

		for (int i = 0; i < lines.size(); i++) {
			gtd.setFont(new Font("Arial", 10, 10));
			gtd.setColor(Color.BLACK);
			// Centres each line by integer division: with width 100 and a 41-pixel line, x is 50 -
			// 20 = 30. The fm used here came from the throwaway image's graphics.
			gtd.drawString(
					lines.get(i),
					imgToReturn.getWidth() / 2
							- fm.stringWidth(lines.get(i)) / 2,
					12 * (i + 1));
		}

		gtd.dispose();
		return imgToReturn;
	}

	// black text, width limited
	public static BufferedImage stringToTextLimited(String string, int width) {
		// Breaks lines with the same steps as stringToWhiteTextLimited, but draws them centred in
		// black at a 12-pixel pitch.
		ArrayList<String> lines = new ArrayList<String>();
		BufferedImage imgToReturn = new BufferedImage(1, 15, BufferedImage.TYPE_INT_ARGB);
		String temp;
		int place;
		boolean space;
		int spaces;
		String lastLine;
		String toReplace;
		Graphics2D gtd;
		FontMetrics fm;
		String[] lines2;

		while (string.length() > 0) {
			// figure out how to divvy text up
			temp = string.substring(0, 1);
			place = 1;
			space = false;
			gtd = (Graphics2D) imgToReturn.getGraphics();
			fm = gtd.getFontMetrics(new Font("Arial", 10, 10));

			while (place < string.length()
					&& fm.stringWidth(temp + string.charAt(place)) < width) {
				temp += string.charAt(place);

				if (string.charAt(place) == ' ') {
					space = true;
				}

				place++;
			}

			// might need to subtract characters
			spaces = 0;

			if (place < string.length() - 1) {
				if (space && string.charAt(place) != ' '
						&& string.charAt(place - 1) != ' ') {
					for (int i = place; string.charAt(i) != ' '; i--) {
						// backtracks to get the last word
						temp = temp.substring(0, temp.length() - 1);
						spaces++;
					}

					lines.add(temp + "");
				} else {
					lines.add(temp + "");
				}
			} else {
				lines.add(temp + "");
			}

			if (place == string.length()) {
				string = "";
			} else if (place == string.length() - 1) {
				// check single letter thing
				lines2 = lines.get(lines.size() - 1).split(" ");

				if (lines2.length > 1) {
					lastLine = lines2[lines2.length - 1]
							+ string.substring(place - spaces);
					// modify lines accordingly
					toReplace = "";

					for (int wordIndex = 0; wordIndex < lines2.length - 1; wordIndex++) {
						toReplace += lines2[wordIndex] + " ";
					}

					lines.remove(lines.size() - 1);
					lines.add(toReplace);
					lines.add(lastLine);
					string = "";
				} else {
					string = string.substring(place - spaces);
				}
			} else {
				string = string.substring(place - spaces);
			}
		}

		// Clean the lines...
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).length() >= 2 && lines.get(i).charAt(0) == ' ') {
				lines.set(i, lines.get(i).substring(1));
			}
		}

		// draw the lines
		imgToReturn = new BufferedImage(width, 12 * lines.size() + 3,
				BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) imgToReturn.getGraphics();
		// Metrics are fetched again from the new image's graphics for centring.
		fm = gtd.getFontMetrics(new Font("Arial", 10, 10));

		for (int i = 0; i < lines.size(); i++) {
			gtd.setFont(new Font("Arial", 10, 10));
			gtd.setColor(Color.BLACK);
			// x = width/2 - lineWidth/2 with integer division, and baseline 12*(i+1).
			gtd.drawString(
					lines.get(i),
					imgToReturn.getWidth() / 2
							- fm.stringWidth(lines.get(i)) / 2,
					12 * (i + 1));
		}

		gtd.dispose();
		return imgToReturn;
	}

	/**
	 * Same line breaking and left-aligned 15-pixel layout as stringToWhiteTextLimited, drawn in
	 * the colour col.
	 */
	public static BufferedImage stringToColoredTextLimited(String string,
			Color col, int width) {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedImage imgToReturn = new BufferedImage(1, 15, BufferedImage.TYPE_INT_ARGB);
		String temp;
		int place;
		boolean space;
		int spaces;
		String lastLine;
		String toReplace;
		Graphics2D gtd;
		FontMetrics fm;
		String[] lines2;

		while (string.length() > 0) {
			// figure out how to divvy text up
			temp = string.substring(0, 1);
			place = 1;
			space = false;
			gtd = (Graphics2D) imgToReturn.getGraphics();
			fm = gtd.getFontMetrics(new Font("Arial", 10, 10));

			while (place < string.length()
					&& fm.stringWidth(temp + string.charAt(place)) < width) {
				temp += string.charAt(place);

				if (string.charAt(place) == ' ') {
					space = true;
				}

				place++;
			}

			// might need to subtract characters
			spaces = 0;

			if (place < string.length() - 1) {
				if (space && string.charAt(place) != ' '
						&& string.charAt(place - 1) != ' ') {
					for (int i = place; string.charAt(i) != ' '; i--) {
						// backtracks to get the last word
						temp = temp.substring(0, temp.length() - 1);
						spaces++;
					}

					lines.add(temp + "");
				} else {
					lines.add(temp + "");
				}
			} else {
				lines.add(temp + "");
			}

			if (place == string.length()) {
				string = "";
			} else if (place == string.length() - 1) {
				// check singleplace thing
				lines2 = lines.get(lines.size() - 1).split(" ");

				if (lines2.length > 1) {
					lastLine = lines2[lines2.length - 1]
							+ string.substring(place - spaces);
					// modify lines accordingly
					toReplace = "";

					for (int wordIndex = 0; wordIndex < lines2.length - 1; wordIndex++) {
						toReplace += lines2[wordIndex] + " ";
					}

					lines.remove(lines.size() - 1);
					lines.add(toReplace);
					lines.add(lastLine);
					string = "";
				} else {
					string = string.substring(place - spaces);
				}
			} else {
				string = string.substring(place - spaces);
			}
		}

		// Clean the lines...
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).length() >= 2 && lines.get(i).charAt(0) == ' ') {
				lines.set(i, lines.get(i).substring(1));
			}
		}

		// draw the lines
		imgToReturn = new BufferedImage(width, 15 * lines.size() + 4,
				BufferedImage.TYPE_INT_ARGB);
		gtd = (Graphics2D) imgToReturn.getGraphics();

		for (int i = 0; i < lines.size(); i++) {
			gtd.setFont(new Font("Arial", 10, 10));
			gtd.setColor(col);
			gtd.drawString(lines.get(i), 0, 15 * (i + 1));
		}

		gtd.dispose();
		return imgToReturn;
	}

	// flip an image
	public static BufferedImage flipImage(BufferedImage b) {
		// The copy keeps the source's size and type. A TYPE_CUSTOM source makes this constructor
		// throw IllegalArgumentException.
		BufferedImage temp = new BufferedImage(b.getWidth(), b.getHeight(), b
				.getType());
		int w = b.getWidth();
		int h = b.getHeight();
		Graphics2D g = temp.createGraphics();

		// Destination corners run 0..w while source x runs w..0, so drawImage mirrors left to
		// right; rows keep their order.
		g.drawImage(b, 0, 0, w, h, w, 0, 0, h, null);
		g.dispose();
		return temp;
	}

	// resize an image
	public static BufferedImage resizeImage(BufferedImage b, int width,
			int height) {
		BufferedImage temp = new BufferedImage(width, height, b.getType());
		Graphics2D g = temp.createGraphics();

		// Scales the whole source into width x height; no rendering hints are set, so Graphics2D
		// uses its default interpolation.
		g.drawImage(b, 0, 0, width, height, null);
		g.dispose();
		return temp;
	}

	// draw an image onto the other image
	public static BufferedImage drawOnImage(BufferedImage canvas,
			BufferedImage stamp, int x, int y) {
		// Draws straight onto canvas and returns the same object. Parts of the stamp past the
		// canvas edges are clipped.
		Graphics2D g = canvas.createGraphics();

		g.drawImage(stamp, x, y, null);
		g.dispose();
		return canvas;
	}

	// clear an image
	public static BufferedImage clearRectangle(BufferedImage b, int x, int y,
			int width, int height) {
		// Changes b in place and returns the same object.
		Graphics2D g = b.createGraphics();
		// clearRect fills with the background colour, which is fully transparent here.
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(x, y, width, height);
		g.dispose();
		return b;
	}
}
