// a plain stand-in for the browser or appletviewer that hosts the applets: no registry serves an applet
// host for this jdk. it reads a page's <applet> and <param> tags, puts the applets in one Frame, gives
// each a stub and the page's one AppletContext, and prints showStatus and showDocument on standard output.
// run: java -cp target/classes stubs/AppletViewer.java PAGE.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"removal", "deprecation"})
public class AppletViewer extends Frame implements AppletContext {

	private static final String ATTRS = "((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>";	// a tag's attributes
	private Vector<Applet> applets = new Vector<Applet>();
	private HashMap<String, Applet> names = new HashMap<String, Applet>();
	private boolean active = false;

	public static void main(String args[]) throws Exception {
		new AppletViewer(new File(args[0]).toURI().toURL()).start();
	}

	// load the page's applets, add them to the frame, init each and show the frame
	public AppletViewer(final URL page) throws Exception {
		super(page.toString());
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
				System.exit(0);
			}
		});

		Scanner in = new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A");
		Matcher tag = Pattern.compile("(?is)<applet\\b" + ATTRS + "(.*?)</applet>").matcher(in.next());
		in.close();
		while (tag.find()) {
			HashMap<String, String> a = attributes(tag.group(1));
			final HashMap<String, String> params = new HashMap<String, String>();
			Matcher p = Pattern.compile("(?is)<param\\b" + ATTRS).matcher(tag.group(2));
			while (p.find()) {
				HashMap<String, String> param = attributes(p.group(1));
				params.put(param.get("name").toLowerCase(), param.get("value"));
			}
			String cb = a.containsKey("codebase") ? a.get("codebase") : ".";
			final URL codebase = new URL(page, cb.endsWith("/") ? cb : cb + "/");

			Applet applet = (Applet) Class.forName(a.get("code").replaceFirst("\\.class$", "")).newInstance();
			applet.setStub(new AppletStub() {
				public boolean isActive() { return active; }
				public URL getDocumentBase() { return page; }
				public URL getCodeBase() { return codebase; }
				public String getParameter(String name) { return params.get(name.toLowerCase()); }
				public AppletContext getAppletContext() { return AppletViewer.this; }
				public void appletResize(int width, int height) { }
			});
			applet.setPreferredSize(new Dimension(Integer.parseInt(a.get("width")), Integer.parseInt(a.get("height"))));
			add(applet);
			applets.addElement(applet);
			if (a.containsKey("name")) names.put(a.get("name"), applet);
		}
		pack();
		for (Applet applet : applets) applet.init();
		setVisible(true);
	}

	// name="value", name='value' or name=value
	private static HashMap<String, String> attributes(String s) {
		HashMap<String, String> a = new HashMap<String, String>();
		Matcher m = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(s);
		while (m.find()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			a.put(m.group(1).toLowerCase(), v);
		}
		return a;
	}

	public void start() {
		active = true;
		for (Applet applet : applets) applet.start();
	}

	// the page is left: stop and destroy each applet
	public void close() {
		active = false;
		for (Applet applet : applets) applet.stop();
		for (Applet applet : applets) applet.destroy();
		dispose();
	}

	public Applet getApplet(String name) { return names.get(name); }
	public Enumeration<Applet> getApplets() { return applets.elements(); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
	// Status text goes to standard output in this stub, unlike the JDK appletviewer, which shows
	// it on its window's status line.
	public void showStatus(String status) { System.out.println(status); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { System.out.println(url + " " + target); }

	// Every clip is null in this stub, unlike the JDK appletviewer, which loads the clip from the
	// url.
	public AudioClip getAudioClip(URL url) { return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
