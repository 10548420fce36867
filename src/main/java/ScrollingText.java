import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class ScrollingText extends Applet implements Runnable {

	// variables
	private Thread t;
	private Vector MessageLines;		// vector that holds lines of text
	private String MessageString;		// string that holds the original message string
	private int CurrentY;			// y position of start of message
	private int StartY; 			// start CurrentY
	private int LastY;			// y position of last line of message

	private boolean thread_paint = false;	// allows paint() to be called from thread

	private Color TxtColor;			// color of text
	private Color bg_color;			// background color

	private int scroll_interval = 90;	// number of milliseconds between scrolling

	private String	font_name;		// name of font to use
	private int	font_size;		// size of font
	private int	font_style;		// 0 = plain, 1 = bold, 2= italic, 3=bolditatlic
	private Font	font;

	private Image gbuffer;			// future image of the screen
	private Image gbuffer2;
	private Graphics gOffScreen;		// place to write image before it is drawn
	private Graphics g2;			// graphics of double buffer
	private Graphics g1;			// graphics of real screen

	private boolean goff = false;		// use offscreen graphics
	private boolean goff2 = false;		// use gbuffer2

	private Frame ParentFrame;		// keep track of parents frame for mouse enter/exit
	private URL link_url;			// url to load when clicking on the applet, from HREF=
	private String target_url;		// where to load the url from TARGET=

	private boolean FAILED = true;
	private boolean thread_suspended = false;
	private boolean create_image = true;
	private int ImageSize;
	private boolean REGISTERED = false;
	private LicenseChecker security;

	public void init() {
		security = new LicenseChecker(this);
		if (security.Authorized()) REGISTERED = true;

		MessageLines = new Vector();

		////
		// parameter stuff
		MessageString = getParameter("TEXT");
		// TEXT wins over FILE; a failed FILE read falls back to the default text.
		if (MessageString == null) {
			MessageString = getParameter("FILE");
			if (MessageString != null) {
				MessageString = GetTextFromFile(MessageString);
			}
		}
		if (MessageString == null) {
			// The escaped backslash leaves backslash-n pairs in the text, which ParseMessageString
			// turns into line breaks.
			MessageString = new String("Scrolling Text applet\\nAuthor: Sam Quill\\nVersion: 1.0");
		}
		ParseMessageString(MessageString);

		// start off screen
		StartY = CurrentY = size().height;
			
		// parse bgcolor
		Integer red = new Integer(255);
		Integer green = new Integer(255);
		Integer blue = new Integer(255);
		String bgcolor = getParameter("BGCOLOR");
		if (bgcolor != null) {
			// Any other length keeps the white defaults; non-hex digits throw
			// NumberFormatException. E.g. "FF8000" gives 255, 128, 0.
			if (bgcolor.length() == 6) { // make sure bgcolor satisfies RGB style color
				red = Integer.valueOf(bgcolor.substring(0,2), 16);
				green = Integer.valueOf(bgcolor.substring(2,4), 16);
				blue = Integer.valueOf(bgcolor.substring(4,6), 16);
			}
			bg_color = new Color(red.intValue(), green.intValue(), blue.intValue());
		} else {
			bg_color = Color.white; // no BGCOLOR=, set it to the default white
		}
		setBackground(bg_color);

		// parse text color
		Integer txt_red = new Integer(0);
		Integer txt_green = new Integer(0);
		Integer txt_blue = new Integer(0);
		String txt_color = getParameter("COLOR");
		if (txt_color != null) {
			if (txt_color.length() == 6) {
				txt_red = Integer.valueOf(txt_color.substring(0,2), 16);
				txt_green = Integer.valueOf(txt_color.substring(2,4), 16);
				txt_blue = Integer.valueOf(txt_color.substring(4,6), 16);
			}
		}
		TxtColor = new Color(txt_red.intValue(), txt_green.intValue(), txt_blue.intValue());

		// parse scroll speed
		String scrollspeed = getParameter("SCROLLSPEED");
		if (scrollspeed != null) {
			scroll_interval = Integer.parseInt(scrollspeed);
		}

		// parse font name and size
		font_name = getParameter("FONTNAME");
		String fsz = getParameter("FONTSIZE");
		if (fsz != null) {
			font_size = Integer.parseInt(fsz);
		}

		// parse font style
		String fst = getParameter("FONTSTYLE");
		if (fst != null) {
			if (fst.equalsIgnoreCase("bold")) {
				font_style = Font.BOLD;
			} else if (fst.equalsIgnoreCase("italic")) {
				font_style = Font.ITALIC;
			} else if (fst.equalsIgnoreCase("bolditalic")) {
				font_style = Font.BOLD+Font.ITALIC;
			}
		}
		
		// create thread t
		t = new Thread(this);

		////
		// hotlink stuff - nead this to keep track of parent frame
		String Href = getParameter("HREF");
		if (Href != null) {
			// ok, the user wants a hotlinked applet
			// store HREF parameter and get the users parent frame

			target_url = getParameter("TARGET");
			if (target_url == null) {
				target_url = new String("_self");
			}

			// ok, first, create a URL link handle
			try {
					link_url = new URL(getDocumentBase(), Href);
			} catch (MalformedURLException e) {
				showStatus("Failed to create URL");

				// give time to read the status line
				// otherwise you wouldn't see it!
				sleep(3000);
			}

			// now, lets get the parent frame
			if (link_url != null) {
				Container p = getParent();

				// Walks up to the first Frame; with none, ParentFrame stays null and mouse enter
				// and exit do nothing.
				for (;;) {
					if (p instanceof Frame) {
						ParentFrame = (Frame)p;
						break;
					}
					if (p == null) break;
					p = p.getParent();
				}
			}
		}
	}

	private boolean started = false;

	/**
	 * The first call starts and suspends the thread so the resume below is the same for every
	 * call. thread_suspended must mirror the thread's state; StopScroll, StartScroll and the Set
	 * methods test it.
	 */
	public void start() {
		if (!started) {
			t.start();
			t.suspend();
			started = true;
		}
		t.resume();
		thread_suspended = false;
	}

	public void stop() {
		t.suspend();
		thread_suspended = true;
	}

	public void destroy() {
		t.stop();
		// release resources that were allocated in init
		// in this class, there are no resources.
	}

	private void sleep(int t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
		}
	}

	// scrolling thread
	public void run() {
		Dimension d;

		// get graphics, and external frame dimensions
		g1 = getGraphics();
		init_Gcontext(g1); // set normal screen graphics
		d = size();

		// create second double buffer
		gbuffer2 = createImage(d.width, d.height);
		g2 = gbuffer2.getGraphics();
		init_Gcontext(g2); // set second graphics same as first

		while (true) {
			// gbuffer holds the whole message drawn once; it is rebuilt only when create_image is
			// set, so text and font changes take effect here while CurrentY is kept.
			if (create_image) {
				int t_y = CurrentY;
				CurrentY = 0;
				ImageSize = getImageSize(g1);
				gbuffer = createImage(d.width, ImageSize);
				gOffScreen = gbuffer.getGraphics();
				init_Gcontext(gOffScreen); // set off screen graphics same as first
				System.gc();

				// get off screen image drawn
				thread_paint = true;
				// Only inside this flag does paint render text; otherwise it copies buffers or
				// returns, so AWT repaints never draw text directly.
				paint(gOffScreen);
				thread_paint = false;
				create_image = false;
				CurrentY = t_y;
			}
			// load the off screen image buffer
			goff = true;

			// load the second buffer
			g2.setColor(bg_color);	// set the color
			// When CurrentY is positive gbuffer does not cover the rows above it, so g2 is cleared
			// first.
			g2.fillRect(0,0,d.width, d.height);
			paint(g2);
			goff2 = false;
			sleep(scroll_interval);

			// copy buffer2 to screen
			goff2 = true;
			goff = true;

			// The finished frame in g2 goes to the screen in one drawImage, never half drawn.
			paint(g1);
			goff2 = false;
			goff = false;

			// move up one pixel
			CurrentY--;

			// reset CurrentY if we have scrolled the whole message
			if (LastY < 0) {
				CurrentY = StartY;
			}
		}
	}

	////
	// graphics context initialization
	private void init_Gcontext(Graphics g) {

		// init the fonts
		if ((font_size > 0) || (font_style != 0) || (font_name != null)) {
			// A missing size or name is taken from this context's font and stored, so later
			// contexts get the same font; style is replaced only when given.
			Font f = g.getFont();
			int style = f.getStyle();

			if (font_style != 0) style = font_style;
			if (font_size == 0) font_size = f.getSize();
			if (font_name == null) font_name = f.getName();
			font = new Font(font_name, style, font_size);
				
			// if font exists, set it as our font
			if (font != null) {
				g.setFont(font);
			}
		}
	}

	public void paint(Graphics g) {
		char chars[];
		int s;
		int n = 0;
		int msg_lines = MessageLines.size();
		Dimension d;
		int y = CurrentY;
		int x = 0;
		String a = null;

		if (!thread_paint && !goff) {
			return;
		}

		FontMetrics fm = g.getFontMetrics();

		int yinc = fm.getHeight();

		// if we are laying off a graphics image
		if (goff) {
			if (goff2) {
				g.drawImage(gbuffer2, 0, 0, this);
			} else {
				g.drawImage(gbuffer, 0, y, this);
			}

			LastY = y + ImageSize;

			return;
		}

		// get the applet size
		d = size();

		if (thread_paint) {
			// clear the off screen image
			g.setColor(bg_color);	// set the color
			gOffScreen.fillRect(0, 0, gbuffer.getWidth(this),
				 gbuffer.getHeight(this));
		}

		// first baseline is one line down
		y = yinc;

		while (msg_lines-- > 0)	{
			a = (String)MessageLines.elementAt(n++);
			if (a == null) break;

			x = 0;

			// if string is larger then the area, spread it over more than one line
			if (fm.stringWidth(a) > d.width) {
				chars = a.toCharArray();
				while (true) {
					// skip over space and/or return
					if ((chars[x] == ' ') || 
					    (chars[x] == '\r') ||
					    (chars[x] == '\n')) {
						if (++x >= chars.length) break;
					} else {
						s = StringThatFits(chars, x, d.width, fm);
						// color the text
						g.setColor(TxtColor);
						g.drawChars(chars, x, s, 0, y);
						y += yinc;
						x += s;
						// s <= 0 means not one character fits; stopping keeps a very narrow applet
						// from looping forever.
						if ((x >= chars.length) || (s <= 0)) break;
					}
				}
			} // else string should fit on one single line
			else {
				// color the text
				g.setColor(TxtColor);
				g.drawString(a, 0, y);	// draw them out
				y += yinc;
			}
			LastY = y;

			if (thread_paint) {
				// The render pass replaces the padded height from getImageSize with the height of
				// the drawn text only, so LastY and the restart test in run follow the last text
				// line.
				ImageSize = y;
			}
		}
	}

	// version of paint that is modified for test for image size
	private int getImageSize(Graphics g) {
		// Must wrap lines exactly as paint does, or gbuffer is shorter than the text drawn into
		// it. Returns text height plus six blank lines, e.g. 10 lines at height 15 give 150 + 90 =
		// 240.
		char chars[];
		int s;
		int n = 0;
		int msg_lines = MessageLines.size();
		Dimension d;
		int y = 0;
		int x = 0;
		String a = null;

		FontMetrics fm = g.getFontMetrics();

		int yinc = fm.getHeight();

		// get the applet size
		d = size();

		while (msg_lines-- > 0)	{
			a = (String)MessageLines.elementAt(n++);
			if (a == null) break;

			x = 0;

			// if string is larger then the area, spread it over more than one line
			if (fm.stringWidth(a) > d.width) {
				chars = a.toCharArray();
				while (true) {
					// skip over space and/or return
					if ((chars[x] == ' ') || 
					    (chars[x] == '\r') ||
					    (chars[x] == '\n')) {
						if (++x >= chars.length) break;
					} else {
						s = StringThatFits(chars, x, d.width, fm);
						y += yinc;
						x += s;
						if ((x >= chars.length) || (s <= 0)) break;
					}
				}
			} // else string should fit on one single line
			else {
				y += yinc;
			}
		}
		return(y + (yinc*6));
	}

	// calculate how many characters in character array
	// will fit on one lone
	// this method is called by paint()
	private int StringThatFits(char chars[],
		int x, int w, FontMetrics fm) {
		// Returns how many characters from x go on one line. If the rest fits, all of it is taken;
		// otherwise the width is cut by one 'W' and the line ends before the last space that fits,
		// which the caller skips. With no such space the word is cut; 0 means not one character
		// fits. E.g. w 200 and 'W' 12 keep wrapped lines under 188 pixels.
		int n = chars.length-1;
		int cw = fm.charWidth('W'); // width of a wide character

		// if there is not enough chars to fill across 
		// the whole screen, then end it
		if (fm.charsWidth(chars, x, chars.length-x) < w) {
			return(chars.length-x);
		}

		// lets not run it right to the edge of the screen
		w -= cw;

		// look backwards for a space where the line can break
		while (n > x) {
			// is there is a space there close enuff
			if ((chars[n] == ' ') && 
			  (fm.charsWidth(chars, x, n-x) < w)) {
				return(n-x);
			}
			n--;
		}
			
		// a big word was found at the end of the line
		n = chars.length-1;
		while (n >= x) {
			if (fm.charsWidth(chars, x, (n+1)-x) < w) {
				return((n+1)-x);
			}
			n--;
		}
		return(0);
	}

	// parse the message string
	private void ParseMessageString(String str) {
		// Breaks on a real newline (dropping a '\r' before it) or on a backslash followed by 'n'.
		// A doubled backslash leaves one; a lone backslash is removed. E.g. Hi\nthere with a
		// literal backslash gives "Hi" and "there". Text ending in a break adds no empty last
		// line.
		String a = null;
		int x;
		int n = 0;
		int t = 0;
		int s = 0;

		// add the unregistered text
		if (!REGISTERED) {
			MessageLines.addElement("UNREGISTERED VERSION");
			MessageLines.addElement(" ");
		}

		do {
			s = str.indexOf('\\', n);	// look for backslash
			x = str.indexOf('\n', n);	// look for newline
			if (s < 0) {
				s = x;
			} else if (x > -1) {
				// use whichever comes first
				if (s > x) s = x;
			}

			if (s > -1) {
				if ((str.charAt(s) == '\\') && (s < str.length()-1) && (str.charAt(s+1) == 'n')) {
					a = str.substring(t, s);
					MessageLines.addElement(a);
					n = s + 2;
					t = s + 2;
				} else if (str.charAt(s) == '\n') {
					int d = 1;
					// trim the "\r\n" if any
					if ((s > 0) && (str.charAt(s-1) == '\r')) {
						s--;
						d = 2;
					}
					a = str.substring(t, s);
					MessageLines.addElement(a);
					n = s + d;
					t = s + d;
				} else if ((s < str.length()-1) && (str.charAt(s+1) == '\\')) {
					// remove a double backslash
					str = str.substring(0, s).concat(str.substring(s+1));
					n = s + 1;
				} else {
					// just remove the single backslash
					str = str.substring(0, s).concat(str.substring(s+1));
				}
			}
		} while ((s > -1) && (n <= str.length()-1));

		// if there is some string left
		if (t < str.length()) {
				MessageLines.addElement(str.substring(t));
		}

		// add the unregistered text
		if (!REGISTERED) {
			MessageLines.addElement(" ");
			MessageLines.addElement("UNREGISTERED VERSION");
		}
	}

	// when the mouse enters the component
	// this method is used to change the pointing finger
	// and the status field
	public boolean mouseEnter(Event ev, int x, int y) {
		if (ParentFrame != null) {
			ParentFrame.setCursor(Frame.HAND_CURSOR);
			showStatus(link_url.toString());
		}
		return(true);
	}

	public boolean mouseExit(Event ev, int x, int y) {
		if (ParentFrame != null) {
			ParentFrame.setCursor(Frame.DEFAULT_CURSOR);
			showStatus("");
		}
		return(true);
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (link_url != null) {
			getAppletContext().showDocument(link_url, target_url);
			return(true);
		}
		return(false);
	}

	private String GetTextFromFile(String file_url) {
		String a;
		String str = new String();
		URL url = null;
		InputStream in;

		try {
			url = new URL(getDocumentBase(), file_url);
		} catch (MalformedURLException e) {
			showStatus("URL exception: " + e.toString());
			return(null);
		}

		try {
			in = url.openStream();
			DataInputStream dis = new DataInputStream(in);

			// readLine strips line ends, so one '\n' per line is added back for
			// ParseMessageString.
			while ((a = dis.readLine()) != null) {
				a = a.concat("\n");
				str = str.concat(a);
			}
		} catch (IOException e) {
			showStatus("IO Exception: " + e.toString());
			return(null);
		}
		return(str);
	}

	// the following methods are purly meant to be used by other applets
	// to control (send messages to) this applet

	public void SetFont(String s) {
		boolean restart = false;

		// The drawing thread is paused while fields it reads change; create_image then makes run
		// rebuild gbuffer with the new font. Scrolling resumes only if it was running.
		if (!thread_suspended) {
			StopScroll();
			restart = true;
		}
		font_name = s;
		init_Gcontext(g2); // apply the font to the double buffer
		init_Gcontext(gOffScreen); // apply the font to the off screen image
		init_Gcontext(g1); // apply the font to the screen
		create_image = true;
		if (restart) {
			StartScroll();
		}
	}

	public void SetFontSize(String s) {
		boolean restart = false;
	
		if (!thread_suspended) {
			StopScroll();
			restart = true;
		}
		font_size = Integer.parseInt(s);
		init_Gcontext(g2); // apply the font to the double buffer
		init_Gcontext(gOffScreen); // apply the font to the off screen image
		init_Gcontext(g1); // apply the font to the screen
		create_image = true;
		if (restart) {
			StartScroll();
		}
	}

	public void SetText(String text) {
		boolean restart = false;
		create_image = true;

		if (!thread_suspended) {
			StopScroll();
			restart = true;
		}
		MessageLines = new Vector();
		ParseMessageString(text);
		// start off screen
		StartY = CurrentY = size().height;
		if (restart) {
			StartScroll();
		}
	}

	public void SetTextFile(String file_url) {
		String text = GetTextFromFile(file_url);
		if (text != null) {
			SetText(text);
		}
	}

	public void SetSpeed(String s) {
		scroll_interval = Integer.parseInt(s);
	}

	public void IncSpeed(String s) {
		Integer c = new Integer(s);
		scroll_interval -= c.intValue();
		// Subtracting shortens the delay, so scrolling speeds up; a result below zero becomes 1
		// ms.
		if (scroll_interval < 0) {
			scroll_interval = 1;
		}
	}

	public void DecSpeed(String s) {
		Integer c = new Integer(s);
		scroll_interval += c.intValue();
	}

	public void StopScroll() {
		if ((t != null) && (!thread_suspended)) {
			t.suspend();
			thread_suspended = true;
		}
	}

	public void StartScroll() {
		if ((t != null) && (thread_suspended)) {
			t.resume();
			thread_suspended = false;
		}
	}

	public String getAppletInfo() {
		return "ScrollingText by Sam Quill. Version 1.0. Copyright(c) 1998";
	}

	public String[][] getParameterInfo() {
		String[][] info = {
			{"text","string","text that will be scrolled"},
			{"file","url","a text file containing the text to be scrolled"},
			{"bgcolor","string","a string containing a hex RGB color value for the background"},
			{"color","string","a string containing a hex RGB color value for the text"},
			{"scrollspeed","int","milliseconds to delay before updating text"},
			{"fontstyle","string","bold, italic, or bolditalic"},
			{"fontsize","int","size of font"},
			{"href","url","destination page for mouse click on applet"},
			{"target","name","name of frame to use for href, default to _self"}
		};

		return(info);
	}
}
