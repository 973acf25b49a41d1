/*
 * Draws text from a bitmap font packed in one resource: a run of 6-byte glyph records followed by
 * a PNG sheet. Each glyph is drawn by clipping to its cell and drawing the whole sheet offset so
 * the glyph's rectangle lands there. drawString places the text by its anchor, using measureWidth
 * and the fixed height, then drawGlyphs walks the characters, which glyphId maps to record
 * indices.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {

	private Image image;
	/**
	 * Indexed by glyph id. Each entry holds sheet x, sheet y, width, height and vertical offset,
	 * as drawGlyphs reads them; absent ids stay null.
	 */
	private int[][] glyphs;
	private int spacing = 1;
	private int height;

	private ImageFont(String fileName, int height) {

		this.height = height;
		int fileSize = 0;
		try {
			InputStream in;
			if ((in = getClass().getResourceAsStream(fileName)) == null) throw new IOException();

			// The file is read to its end, since available() may report fewer bytes than it has.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] chunk = new byte[1024];
				for (int n; (n = in.read(chunk)) != -1; fileSize += n)
					bytes.write(chunk, 0, n);
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] data = bytes.toByteArray();

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.glyphs = new int[256][];

			// 6-byte glyph records precede the embedded PNG image
			int i = 0;
			// Records are read until the PNG signature bytes appear. Without a signature the index
			// runs past the end, and the error is rethrown.
			while (((data[i] & 0xFF) != 137) || ((data[(i + 1)] & 0xFF) != 80) || 
				((data[(i + 2)] & 0xFF) != 78) || ((data[(i + 3)] & 0xFF) != 71)) {
				int id = data[i] & 0xFF;
				this.glyphs[id] = new int[5];
				this.glyphs[id][0] = (data[(i + 1)] & 0xFF);
				this.glyphs[id][1] = (data[(i + 2)] & 0xFF);
				this.glyphs[id][2] = (data[(i + 3)] & 0xFF);
				this.glyphs[id][3] = (data[(i + 4)] & 0xFF);
				this.glyphs[id][4] = (data[(i + 5)] & 0xFF);
				i += 6;
			}
				byte[] pngData = new byte[fileSize - i];
				System.arraycopy(data, i, pngData, 0, fileSize - i);
				this.image = Image.createImage(pngData, 0, pngData.length);
		} catch (Throwable e)
		{
			// Any failure, checked or not, leaves the constructor as the original Throwable
			// through rethrow.
			throw rethrow(e);
		}
	}

	public static ImageFont load(String name, int size) {

		// Every font gets a height of 16, which drawString uses for BOTTOM and VCENTER anchoring.
		return new ImageFont(name,16);
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		int ps = this.spacing;
		try
		{
			// Exactly one horizontal and one vertical anchor bit must be set. Zero or two bits in
			// either group reach a default, and the swallowed exception means nothing is drawn.
			switch (anchor & Graphics.RIGHT | anchor & Graphics.LEFT | anchor & Graphics.HCENTER)
			{
			case Graphics.HCENTER:
			case Graphics.LEFT:
			case Graphics.RIGHT:
				switch (anchor & Graphics.TOP | anchor & Graphics.BOTTOM | anchor & Graphics.VCENTER) {
				case Graphics.VCENTER:
				case Graphics.TOP:
				case Graphics.BOTTOM:
					int width = measureWidth(s);

					int translateX = 0;
					// For a 40-pixel string, RIGHT moves x by -40 and HCENTER by -20.
					if ((anchor & Graphics.RIGHT) != 0)
						translateX = -width;
					else if ((anchor & Graphics.HCENTER) != 0)
						translateX = -(width >> 1);
					x += translateX;

					int translateY = 0;
					if ((anchor & Graphics.BOTTOM) != 0)
						translateY = -height;
					else if ((anchor & Graphics.VCENTER) != 0)
						translateY = -(height >> 1);
					drawGlyphs(g, s, x, y + translateY, ps);
					return;
				default:
					throw new IllegalArgumentException();
				}
			default:
				throw new IllegalArgumentException();
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (NullPointerException e)
		{
		}
	}

	private void drawGlyphs(Graphics g, String s, int ox, int oy, int ps) {
		// The caller's clip is saved here and restored after the loop, since each glyph narrows it
		// to its own cell.
		int[] savedClip = new int[4];
		savedClip[0] = g.getClipX();
		savedClip[1] = g.getClipY();
		savedClip[2] = g.getClipWidth();
		savedClip[3] = g.getClipHeight();

		int advance = 0;

		for (int i = 0; i < s.length(); i++)
		{
			int id = glyphId(s.charAt(i));
			try
			{
				if (id < 0)
					continue;
				int clipX = savedClip[0];
				int clipY = savedClip[1];
				int clipW = savedClip[2];
				int clipH = savedClip[3];

				int x = ox + advance;
				// A missing record throws NullPointerException here before advance changes, so the
				// character is reported and takes no width.
				int y = oy + glyphs[id][4];
				int glyphW = glyphs[id][2];
				int glyphH = glyphs[id][3];

				// intersect the saved clip with the glyph's cell
				int[] clip = new int[4];
				clip[0] = clipX > x ? clipX : x;
				clip[1] = clipY > y ? clipY : y;
				int right1 = clipX + clipW;
				int right2 = x + glyphW;
				clip[2] = (right1 < right2 ? right1 : right2) - clip[0];
				int bottom1 = clipY + clipH;
				int bottom2 = y + glyphH;
				clip[3] = (bottom1 < bottom2 ? bottom1 : bottom2) - clip[1];
				g.setClip(clip[0], clip[1], clip[2], clip[3]);

				// Shifting the whole sheet left by sheet x and up by sheet y puts the glyph's
				// rectangle at the clipped cell.
				g.drawImage(image, ox + advance - (glyphs[id][0]),
					(oy - (glyphs[id][1]) + glyphs[id][4]), Graphics.LEFT | Graphics.TOP);

				advance += glyphs[id][2] + ps;
				if (id == 32)
					advance += 3;
			}
			catch (NullPointerException e) {
				System.out.println("'" + s.charAt(i) + "'" + "(" + i + ")" + 
					" cannot be found in the font.");
			}
		}

		g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	private int measureWidth(String text) {
		int width = 0;

		for (int i = 0; i < text.length(); i++)
			try {
				// Characters are measured as drawGlyphs draws them.
				int id = glyphId(text.charAt(i));
				if (id < 0) continue;
				if (id == ' ') {
					width += 3 + this.spacing;
				}
				else width += this.glyphs[id][2] + this.spacing;

			}
			catch (NullPointerException e)
			{
			}
		// The spacing after the last character is removed. For example, widths 5 and 6 with
		// spacing 1 give 6 + 7 - 1 = 12, and an empty string gives -1.
		return width - this.spacing;
	}
	/**
	 * Characters above 255 are drawn only for the four typographic quotes and dash, mapped to
	 * their ASCII forms; the rest give -1 and are skipped without advancing.
	 */
	private static int glyphId(char c) {
		int id = c & 0x7FFFFFFF;
		if (id > 255) {
			if (id == 8217) {
				id = 39;
			}
			else if (id == 8211) {
				id = 45;
			}
			else if (id == 8220) {
				id = 34;
			}
			else if (id == 8221) {
				id = 34;
			} else {
				id = -1;
			}
		}
		return id;
	}

	public final int getHeight() {
		return this.height;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		// The erased cast lets a checked Throwable be thrown without a throws clause. The
		// RuntimeException return type lets callers write throw rethrow(e).
		throw (T) x;
	}
}
