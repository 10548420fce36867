/*
 * Tests ScrollControl buttons on pages that also hold a ScrollingText. One test checks the
 * button's drawing: background colour, image and a centred white label. It then checks that a
 * click runs the comma-separated action list, in order, on the named scroller. The other test
 * checks the status-line messages printed for a missing target, a malformed action list, an
 * unknown or wrong-class target and an unsupported method. Results are read through PageTest's
 * screen captures, reflected private fields and printed host output.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScrollControlTest extends PageTest {

	@Test
	public void buttonRunsItsActionsOnTheTarget() throws Exception {
		BufferedImage dot = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = dot.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 8, 8);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(dot, "png", png);
		write("dot.png", png.toByteArray());
		load(tag("ScrollingText", "scroller", 200, 60, "SCROLLSPEED", "50")
			+ tag("ScrollControl", "button", 120, 40, "text", "Go", "color", "ffffff", "bgcolor", "008000", "image", "dot.png",
				"target", "scroller", "action", "SetSpeed(30),SetText(hello),StopScroll(),DecSpeed(10)"));
		final Applet button = viewer.getApplet("button");
		// The image can appear after the first paint, so wait for its red pixel before capturing
		// the button.
		waitFor("image", () -> pixels(button).getRGB(2, 2) == 0xffff0000);
		BufferedImage image = pixels(button);
		// The bottom-right corner lies outside both the 8 by 8 image and the label, so it shows
		// bgcolor 008000.
		assertEquals(0xff008000, image.getRGB(119, 39));
		int left = 120, right = -1;
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 120; x++) {
				if (image.getRGB(x, y) == 0xffffffff) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		// The midpoint of the leftmost and rightmost white pixels must lie within 2 of 60, half
		// the width; white from 45 to 74 gives (45+74+1)/2 = 60.
		assertEquals("text centred", 60, (left + right + 1) / 2.0, 2);

		click(button);
		final ScrollingText s = (ScrollingText) viewer.getApplet("scroller");
		// SetSpeed(30) then DecSpeed(10) leaves the interval at 40, because a lower speed
		// lengthens scroll_interval.
		waitFor("actions", () -> field(s, "scroll_interval").equals(40));
		assertEquals(true, field(s, "thread_suspended"));
		// Index 2 because the banner and a blank line come first.
		assertEquals("hello", lines("scroller").get(2));
	}

	@Test(timeout = 30000)
	public void reportsErrorsOnTheStatusLine() throws Exception {
		load(tag("ScrollingText", "scroller", 100, 40)
			+ tag("ScrollControl", "untargeted", 60, 40, "action", "StopScroll()")
			+ tag("ScrollControl", "invalid", 60, 40, "target", "scroller", "action", "StopScroll")
			+ tag("ScrollControl", "joined", 60, 40, "target", "scroller", "action", "StopScroll()StartScroll()")
			+ tag("ScrollControl", "lost", 60, 40, "target", "nowhere", "action", "StopScroll()")
			+ tag("ScrollControl", "wrong", 60, 40, "target", "untargeted", "action", "StopScroll()")
			+ tag("ScrollControl", "unknown", 60, 40, "target", "scroller", "action", "Jump(1)"));
		// Both messages are printed during init, before any click: one for the tag with no target,
		// one for the action without brackets.
		assertTrue(printed().contains("Missing required applet parameter\n"));
		assertTrue(printed().contains("Applet action parameter invalid\n"));
		// Two actions with no comma between them leave the list unparsed.
		assertEquals(null, field(viewer.getApplet("joined"), "Actions"));
		click(viewer.getApplet("lost"));
		// Target lookups happen only on a click, so these messages are awaited after each click.
		waitForPrinted("Could not find nowhere applet\nFailed to get applet\n");
		click(viewer.getApplet("wrong"));
		waitForPrinted("untargeted was found, but is not if the correct class\n");
		click(viewer.getApplet("unknown"));
		waitForPrinted("Unsupported method scroller.Jump\n");
	}
}
