import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Control that, on each click, finds the ScrollingText applet named by "target" on the same page
 * and calls the methods listed in "action" on it, in order.
 */
public class ScrollControl extends Applet {

	private String target_applet;		// name of applet to control
	private Color txt_color;		// text color
	private Color bg_color;
	private Image image;			// image

	private String action;			// applet action parameter
	private String param;			// action param

	private String text;

	private Applet ScrollApplet;
	Vector Actions;

	public void init() {
		getMyParameters();
	}
	
	public void start() {
	}

	public void paint(Graphics g) {
		Dimension d;

		if (image != null) {
			g.drawImage(image, 0, 0, this);
		}

		if (text != null) {
			d = size();
			g.setColor(txt_color);
			CenteredString(g, d.width, d.height, text);
		}
	}

	private void getMyParameters() {
		String img,col,bg;

		// REQUIRED ARGUMENTS
		// target = name of control applet
		// action = string containing comma separated methods to invoke with arguments
		// 		action is in the form of 'method()' or 'method(args)'
		// 		multiple methods are in the form of 'method(),method(args)'
		target_applet = getParameter("target");
		text = getParameter("text");
		img = getParameter("image");
		col = getParameter("color");
		bg = getParameter("bgcolor");
		action = getParameter("action");

		// Without these Actions stays null and clicks do nothing.
		if ((target_applet == null) || (action == null)) {
			// missing required parameter
			showStatus("Missing required applet parameter");
			return;
		}

		if (!parseActionParam(action)) { 
			showStatus("Applet action parameter invalid");
			// parseActionParam may have added entries before failing; clearing the list makes a
			// click run nothing rather than a partial list.
			Actions = null;
			return;
		}

		// OPTIONAL ARGUMENTS

		if (col != null) {
			// The value is one hex number, e.g. "FF0000" gives red; non-hex text throws
			// NumberFormatException out of init.
			txt_color = new Color(Integer.valueOf(col,16).intValue());
		} else {
			txt_color = getForeground();
		}
		if (bg != null) {
			bg_color = new Color(Integer.valueOf(bg,16).intValue());
		} else {
			bg_color = getBackground();
		}
		setBackground(bg_color);

		if (img != null) {
			URL url = null;

			try {
				url = new URL(getDocumentBase(), img);
			} catch (MalformedURLException e) {
				showStatus("Failed to get image: " + e.toString());
				return;
			}

			image = getImage(url);
		}
		return;
	}

	// input: string = comma separated list of methods and params
	// i.e. "action(param),action(param),action..."
	// results: the private member Actions is a vector of
	// all parsed actions
	private boolean parseActionParam(String action) {
		// Example: "StopScroll(),SetText(Hi)" yields ("StopScroll","") and ("SetText","Hi"). A
		// parameter ends at the first ')' after its '(', so it may hold commas but never ')'.
		// Names need at least two characters, and a space after a comma stays part of the next
		// name, so that name will not match in doAction.
		int s = 0;
		int e;
		int open;
		int error = 0;
		ActionParam ap;

		Actions = new Vector();

		// step through the string looking for "methodName() ," patterns
		do {
			// look for the '('
			open = action.indexOf('(',s);
			if (s > -1) {
				// find the ')' starting after the '('
				e = action.indexOf(')',open);
				if (e < 0) {
					// bad, there was a '(' without a matching ')'
					error = 1;
				} else { // found the patter -- namely "xyz(a)"
					// is there at least one char before the '('?
					if ((open - s) < 2) {
						// no, handle error
						error = 1;
					} else { // yes, add another ActionParam
						ap = new ActionParam();
						// NOTE: there is no code to prevent 
						// two or more of the same actions from being added;
						ap.action = action.substring(s,open);
						ap.param = action.substring(open+1,e);
						Actions.addElement(ap);
						s = e+1; // add one to get to the next comma
						if (s < action.length()) {
							// again, to find the comma
							s = action.indexOf(',',s);
							if (s < 0) error = 1; // no comma after the ')'
						}
						// After the last ')' s equals the length, so this step pushes it past the
						// end and the loop stops; a trailing comma ends it the same way.
						s++; // and then add one more to get past it
					}
				}
			}
		} while ((error == 0) && (s < action.length()));

		if (error != 0) return(false);

		return(true);
	}
	
	// draw the string centered in the given area
	void CenteredString(Graphics g, int width, int height, String s) {
		if(s == null) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int fmWidth = fm.stringWidth(s);
		int fmHeight = fm.getHeight();

		int startx = 0;		// left of text
		int starty = fmHeight;  // baseline of text
		
		// center the text if it is smaller than the specified area
		if(fmWidth < width) {
			startx = (width - fmWidth) / 2;
		}

		if(fmHeight < height) {
			// The baseline sits half a line below the middle, e.g. height 40 and font height 14
			// give 27. Text wider or taller than the area starts at the left or one line down and
			// is clipped.
			starty = (height / 2) + (fmHeight / 2);
		}

		// ok lets draw the string
		g.drawString(s, startx, starty);
	}

	// look up the target applet by name
	private Applet getScrollApplet(String applet) {
		ScrollApplet = getAppletContext().getApplet(applet);
		if (ScrollApplet != null) {
			// Only a ScrollingText is accepted, which keeps the casts in doAction from throwing
			// ClassCastException.
			if (!(ScrollApplet instanceof ScrollingText)) {
				showStatus(applet +
				  " was found, but is not if the correct class");
				return(null);
			}
			return(ScrollApplet);
		} else {
			showStatus("Could not find " + applet + " applet");
		}
		return(null);
	}

	public boolean mouseDown(Event ev, int x, int y) {
		// The target is looked up on every click, so it may finish loading after this applet.
		ScrollApplet = getScrollApplet(target_applet);
		if (ScrollApplet == null) {
			showStatus("Failed to get applet");
			return(false);
		}

		// lets do whatever the action parameter say
		doAction();
		return(false);
	}

	// doAction always assumes the target applet is a ScrollingText applet
	// the mouseDown method should have already verified this
	private void doAction() {
		int cnt;
		int i = 0;
		ActionParam p;

		if (Actions == null) return;

		cnt = Actions.size();

		while (cnt > 0) {
			p = (ActionParam) Actions.elementAt(i);

			if (p != null) {
				if (p.action.equals("StopScroll")) {
					((ScrollingText)ScrollApplet).StopScroll();
				} else if (p.action.equals("StartScroll")) {
					((ScrollingText)ScrollApplet).StartScroll();
				} else if (p.action.equals("SetText")) {
					// text can not contain a ')'
					if (p.param != null) {
						((ScrollingText)ScrollApplet).SetText(p.param);
					}
				} else if (p.action.equals("SetTextFile")) {
					if (p.param != null) {
						((ScrollingText)ScrollApplet).SetTextFile(p.param);
					}
				} else if (p.action.equals("SetSpeed")) {
					if (p.param != null) {
						((ScrollingText)ScrollApplet).SetSpeed(p.param);
					}
				} else if (p.action.equals("IncSpeed")) {
					if (p.param != null) {
						((ScrollingText)ScrollApplet).IncSpeed(p.param);
					}
				} else if (p.action.equals("DecSpeed")) {
					if (p.param != null) {
						((ScrollingText)ScrollApplet).DecSpeed(p.param);
					}
				} else if (p.action.equals("SetFont")) {
					if (p.param != null) {
						((ScrollingText)ScrollApplet).SetFont(p.param);
					}
				} else if (p.action.equals("SetFontSize")) {
					if (p.param != null) {
						((ScrollingText)ScrollApplet).SetFontSize(p.param);
					}
				} else {
					// An unknown name only shows a status message; the remaining actions still run
					// in order.
					showStatus("Unsupported method " + target_applet + "." + p.action);
				}
			}
			cnt--;
			i++;
		}
	}

	public String getAppletInfo() {
		return "ScrollControl by Sam Quill. Version 1.0. Copyright(c) 1998";
	}

	public String[][] getParameterInfo() {
		String[][] info = {
			{"text","string","text that will be displayed on control"},
			{"bgcolor","string","a string containing a hex RGB color value for the background"},
			{"color","string","a string containing a hex RGB color value for the text"},
			{"target","name","name of the ScrollingText target applet"},
			{"image","url","image to display"},
			{"action","method","the name of the ScrollingText method this control will use"},
		};

		return(info);
	}
}
