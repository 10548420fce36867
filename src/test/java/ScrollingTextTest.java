/*
 * Exercises ScrollingText on real pages: scrolling and restarting, the splitting of TEXT and FILE
 * into MessageLines, wrapping, font, colour and link parameters, the public control methods, and
 * pausing and ending with the page. Each test loads a page through PageTest and then checks screen
 * captures or the applet's private fields, read by reflection. Those fields change on the
 * scroller's own thread, so most checks poll with waitFor instead of reading once.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScrollingTextTest extends PageTest {

	static final String UNREGISTERED = "UNREGISTERED VERSION";

	// first row of the image that holds a pixel of the colour, or -1
	private static int topRow(BufferedImage image, int rgb) {
		// Rows are scanned top down, so the first hit is the highest pixel of that colour, the top
		// of the visible text.
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) == rgb) return y;
			}
		}
		return -1;
	}

	// the scroller stays where it is; returns where that is
	private static Object assertStill(Applet s) throws Exception {
		Object y = field(s, "CurrentY");
		// 300 ms lets a running scroller move, so an unchanged CurrentY shows it is paused.
		Thread.sleep(300);
		assertEquals(y, field(s, "CurrentY"));
		return y;
	}

	@Test
	public void scrollsTheTextUpAndStartsAgainBelow() throws Exception {
		load(tag("ScrollingText", "s", 200, 60, "TEXT", "one\\ntwo", "BGCOLOR", "000080", "COLOR", "ffff00", "SCROLLSPEED", "5"));
		Applet s = viewer.getApplet("s");
		long end = System.currentTimeMillis() + 10000;
		boolean up = false;
		int previous = -1;
		while (true) {
			assertTrue("text starts again", System.currentTimeMillis() < end);
			BufferedImage image = pixels(s);
			// The corner pixel must show BGCOLOR 000080 in every frame.
			assertEquals(0xff000080, image.getRGB(199, 59));
			int top = topRow(image, 0xffffff00);
			// Frames with no yellow pixel, such as between the end of the text and its restart,
			// are skipped.
			if (top < 0) continue;
			if (previous >= 0 && top < previous) up = true;
			// Once the text has been seen moving up, a jump down of more than 30 rows means it
			// restarted, and it must then begin below row 40 of the 60-row applet.
			if (up && top > previous + 30) {
				assertTrue("starts again at the bottom", top > 40);
				break;
			}
			previous = top;
		}
	}

	@Test
	public void fontAndColourParameters() throws Exception {
		load(tag("ScrollingText", "a", 100, 40, "FONTNAME", "Serif", "FONTSIZE", "20", "FONTSTYLE", "bolditalic")
			+ tag("ScrollingText", "b", 100, 40, "FONTSTYLE", "bold", "BGCOLOR", "fff", "COLOR", "00f")
			+ tag("ScrollingText", "c", 100, 40, "FONTSTYLE", "italic"));
		final Applet a = viewer.getApplet("a"), b = viewer.getApplet("b"), c = viewer.getApplet("c");
		// Each font field stays null until its scroller has built it, so all three are awaited.
		waitFor("fonts", () -> field(a, "font") != null && field(b, "font") != null && field(c, "font") != null);
		Font f = (Font) field(a, "font");
		assertEquals("Serif", f.getName());
		assertEquals(20, f.getSize());
		// bolditalic maps to Font.BOLD + Font.ITALIC, style 3.
		assertEquals(Font.BOLD + Font.ITALIC, f.getStyle());
		assertEquals(Font.BOLD, ((Font) field(b, "font")).getStyle());
		assertEquals(Font.ITALIC, ((Font) field(c, "font")).getStyle());
		// colours of another length than six digits fall back to white and black
		assertEquals(Color.white, b.getBackground());
		assertEquals(Color.black, field(b, "TxtColor"));
	}

	@Test(timeout = 30000)
	public void splitsTextAtLineBreaksAndDropsBackslashes() throws Exception {
		// In these literals \\n is a backslash and n, which breaks a line like \r\n and \n do; a
		// doubled backslash keeps one, and a lone backslash is dropped, so next\\path\q becomes
		// next\pathq and C:\ becomes C:.
		load(tag("ScrollingText", "s", 200, 60, "TEXT", "one\\ntwo\r\nthree\nnext\\\\path\\q")
			+ tag("ScrollingText", "end", 200, 60, "TEXT", "C:\\"));
		assertEquals(Arrays.asList(UNREGISTERED, " ", "one", "two", "three", "next\\pathq", " ", UNREGISTERED), lines("s"));
		assertEquals(Arrays.asList(UNREGISTERED, " ", "C:", " ", UNREGISTERED), lines("end"));
	}

	@Test
	public void wrapsALongLineAtSpaces() throws Exception {
		FontMetrics fm = new Canvas().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
		// The W width and 4 pixels give slack so that two words fit on a row.
		int width = fm.stringWidth("mmmm mmmm") + fm.charWidth('W') + 4;	// two words a row
		load(tag("ScrollingText", "one", width, 60, "FONTNAME", "Dialog", "FONTSIZE", "12", "TEXT", "mmmm")
			+ tag("ScrollingText", "three", width, 60, "FONTNAME", "Dialog", "FONTSIZE", "12", "TEXT", "mmmm mmmm mmmm mmmm mmmm mmmm")
			+ tag("ScrollingText", "padded", width, 60, "FONTNAME", "Dialog", "FONTSIZE", "12", "TEXT", "mmmm mmmm mmmm mmmm      "));
		final Applet one = viewer.getApplet("one"), three = viewer.getApplet("three"), padded = viewer.getApplet("padded");
		// ImageSize is compared only after create_image has gone false on all three scrollers.
		waitFor("images", () -> !(Boolean) field(one, "create_image") && !(Boolean) field(three, "create_image")
			&& !(Boolean) field(padded, "create_image"));
		// Six words at two a row take three rows against one row for a single word, so the image
		// grows by two line heights.
		assertEquals(2 * fm.getHeight(), (Integer) field(three, "ImageSize") - (Integer) field(one, "ImageSize"));
		// trailing spaces end the last row
		assertEquals(fm.getHeight(), (Integer) field(padded, "ImageSize") - (Integer) field(one, "ImageSize"));
	}

	@Test
	public void takesTheTextFromAFileOrShowsTheCredits() throws Exception {
		write("lines.txt", "first line\nnext line\n".getBytes("UTF-8"));
		load(tag("ScrollingText", "file", 200, 60, "FILE", "lines.txt") + tag("ScrollingText", "none", 200, 60));
		// Each file line becomes one entry, and the trailing newline adds no empty entry.
		assertEquals(Arrays.asList(UNREGISTERED, " ", "first line", "next line", " ", UNREGISTERED), lines("file"));
		// With neither TEXT nor FILE, the scroller shows its own credit lines.
		assertEquals(Arrays.asList(UNREGISTERED, " ", "Scrolling Text applet", "Author: Sam Quill", "Version: 1.0", " ", UNREGISTERED), lines("none"));
	}

	@Test
	public void reportsAFileThatCantBeRead() throws Exception {
		load(tag("ScrollingText", "s", 200, 60, "FILE", "missing.txt"));
		// The failed read is printed, and the scroller falls back to the credit lines, whose first
		// line sits at index 2.
		assertTrue(printed().contains("IO Exception: java.io.FileNotFoundException"));
		assertEquals("Scrolling Text applet", lines("s").get(2));
	}

	@Test
	public void hotLinkShowsTheHandAndOpensTheLink() throws Exception {
		load(tag("ScrollingText", "link", 150, 60, "HREF", "next.html", "TARGET", "main")
			+ tag("ScrollingText", "self", 150, 60, "HREF", "other.html"));
		point(viewer.getApplet("link"));
		// The hand cursor is set on the frame while the mouse is over a linked scroller; moving
		// below the frame brings back the default.
		waitFor("hand", () -> viewer.getCursor().getType() == Cursor.HAND_CURSOR);
		Point p = viewer.getLocationOnScreen();
		robot.mouseMove(p.x + 10, p.y + viewer.getHeight() + 50);
		waitFor("default cursor", () -> viewer.getCursor().getType() == Cursor.DEFAULT_CURSOR);
		// Hovering puts the resolved link on the status line and leaving clears it, so the output
		// holds the URL followed by an empty line.
		waitForPrinted(url("next.html") + "\n\n");
		click(viewer.getApplet("link"));
		click(viewer.getApplet("self"));
		// A click opens the link in its TARGET, or in _self when none is given, as the host prints
		// URL and target.
		waitForPrinted(url("next.html") + " main\n");
		waitForPrinted(url("other.html") + " _self\n");
	}

	@Test
	public void controlMethodsActOnTheRunningScroller() throws Exception {
		write("more.txt", "from a file\n".getBytes("UTF-8"));
		load(tag("ScrollingText", "s", 200, 60, "TEXT", "hello", "SCROLLSPEED", "50"));
		final ScrollingText s = (ScrollingText) viewer.getApplet("s");
		// Control calls start once the image exists and scrolling is under way.
		waitFor("scrolling", () -> !(Boolean) field(s, "create_image"));
		s.StopScroll();
		final Object y = assertStill(s);
		s.StartScroll();
		waitFor("scrolling again", () -> !y.equals(field(s, "CurrentY")));
		s.SetText("new\\ntext");
		assertEquals(Arrays.asList(UNREGISTERED, " ", "new", "text", " ", UNREGISTERED), lines("s"));
		s.SetTextFile("more.txt");
		assertEquals("from a file", lines("s").get(2));
		s.SetFont("Serif");
		s.SetFontSize("20");
		Font f = (Font) field(s, "font");
		assertEquals("Serif", f.getName());
		assertEquals(20, f.getSize());
		s.SetSpeed("30");
		// SetSpeed sets the interval directly, IncSpeed subtracts from it and DecSpeed adds to it:
		// 30, then 20, then 25.
		assertEquals(30, field(s, "scroll_interval"));
		s.IncSpeed("10");
		assertEquals(20, field(s, "scroll_interval"));
		s.DecSpeed("5");
		assertEquals(25, field(s, "scroll_interval"));
		s.IncSpeed("100");
		// An increase past zero stops at 1, since 25 − 100 would be negative.
		assertEquals(1, field(s, "scroll_interval"));
	}

	@Test
	public void pausesWhenThePageIsLeftAndEndsOnDestroy() throws Exception {
		load(tag("ScrollingText", "s", 200, 60, "SCROLLSPEED", "20"));
		final Applet s = viewer.getApplet("s");
		// CurrentY below 55 shows the thread is moving the text before stop is tried.
		waitFor("scrolling", () -> (Integer) field(s, "CurrentY") < 55);
		s.stop();
		final Object y = assertStill(s);
		s.start();
		waitFor("scrolling again", () -> !y.equals(field(s, "CurrentY")));
		// The thread is kept before close, which pauses and destroys the applet; the thread must
		// then finish.
		final Thread t = (Thread) field(s, "t");
		close();
		waitFor("thread ends", () -> !t.isAlive());
	}
}
