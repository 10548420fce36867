import java.applet.Applet;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

// loads a page of the test's own through the applet host stand-in, and reads what the host sees
public abstract class PageTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected AppletViewer viewer;
	protected Robot robot;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout = System.out;

	interface Check {
		boolean done() throws Exception;
	}

	// a file beside the page
	protected File write(String name, byte[] data) throws Exception {
		// The name may hold folders, as in "lib/registered.lic"; missing parent folders are made.
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	// open the page and start its applets, as a browser does
	protected void load(String applets) throws Exception {
		File page = write("index.html", ("<html><body>\n" + applets + "\n</body></html>").getBytes("UTF-8"));
		// Output is taken before the viewer exists, so status lines printed during init are caught
		// too.
		System.setOut(new PrintStream(out, true));
		robot = new Robot();
		viewer = new AppletViewer(page.toURI().toURL());
		viewer.start();
		final Applet first = viewer.getApplets().nextElement();
		// Only the first applet is checked: once its bottom-right pixel shows its background, the
		// page is taken as painted.
		waitFor("page on screen", () -> pixels(first).getRGB(first.getWidth() - 1, first.getHeight() - 1)
			== first.getBackground().getRGB());
	}

	// an applet tag with its params, given as name, value pairs
	protected static String tag(String code, String name, int width, int height, String... params) {
		// Values go between double quotes as they are, so none may hold a double quote.
		String s = "<applet code=\"" + code + ".class\" name=\"" + name + "\" width=\"" + width + "\" height=\"" + height + "\">\n";
		for (int i = 0; i < params.length; i += 2) {
			s += "<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n";
		}
		return s + "</applet>\n";
	}

	// leave the page: a scroller's thread ends by Thread.stop, so first pause it where it sleeps,
	// not where it holds or awaits the awt lock, which it would then never give back
	protected void close() throws Exception {
		for (Applet a : Collections.list(viewer.getApplets())) {
			// Only a ScrollingText has a thread to pause; other applets are closed as they are.
			Thread t = a instanceof ScrollingText ? (Thread) field(a, "t") : null;
			while (t != null && t.isAlive()) {
				a.stop();
				if (t.getState() == Thread.State.TIMED_WAITING) break;
				// Not asleep yet: run it again and retry after a millisecond.
				a.start();
				Thread.sleep(1);
			}
		}
		viewer.close();
		robot.waitForIdle();	// its window is off the screen before the next page's
	}

	@After
	public void leave() throws Exception {
		if (viewer != null) close();
		// Restored only after close, so output printed while closing is still caught.
		System.setOut(stdout);
	}

	protected String url(String name) throws Exception {
		return new File(folder.getRoot(), name).toURI().toURL().toString();
	}

	// the status lines and documents that the host printed
	protected String printed() {
		return out.toString();
	}

	// the lines that a ScrollingText scrolls
	protected Vector lines(String name) throws Exception {
		return (Vector) field(viewer.getApplet(name), "MessageLines");
	}

	protected static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected static void waitFor(String what, Check check) throws Exception {
		// Polls every 10 ms and fails after five seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!check.done()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected void waitForPrinted(final String text) throws Exception {
		waitFor(text, () -> printed().contains(text));
	}

	// what the screen shows of a component
	protected BufferedImage pixels(Component c) {
		// Reads the screen, so the component must be showing and not covered by another window.
		return robot.createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
	}

	protected void point(Component c) {
		Point p = c.getLocationOnScreen();
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		robot.waitForIdle();
	}

	protected void click(Component c) {
		point(c);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}
}
