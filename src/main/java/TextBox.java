import java.util.Vector;
import javax.microedition.lcdui.*;

/** The shared text box: wraps text to its width ("%n%" breaks a line) and draws it. */
public class TextBox {
    public int height;
    private int width;
    private Font font = Font.getDefaultFont();
    private int color;
    private Vector lines = new Vector();
    private int length;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setFont(Font f) {
        font = f;
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    public void setText(String s) {
        lines.removeAllElements();
        length = 0;
        int start = 0;
        int br;
        while ((br = s.indexOf("%n%", start)) >= 0) {
            wrap(s.substring(start, br));
            start = br + 3;
        }
        wrap(s.substring(start));
    }

    /** Breaks one paragraph into lines no wider than width: at spaces in Latin text, anywhere in CJK. */
    private void wrap(String paragraph) {
        int n = paragraph.length();
        int i = 0;
        do {
            int end = i;
            int space = -1;
            int w = 0;
            while (end < n) {
                char c = paragraph.charAt(end);
                w += font.charWidth(c);
                if (w > width && end > i) {
                    break;
                }
                if (c == ' ') {
                    space = end;
                }
                end++;
            }
            if (end < n && space > i && paragraph.charAt(end) != ' ' && paragraph.charAt(end) < 0x2E80 && paragraph.charAt(end - 1) < 0x2E80) {
                end = space + 1;
            }
            lines.addElement(paragraph.substring(i, end));
            length += end - i;
            i = end;
            while (i < n && paragraph.charAt(i) == ' ') {
                i++;
            }
        } while (i < n);
    }

    /** Characters of the text plus a hold of 30 ticks, so a typed-out line stays readable. */
    public int getLength() {
        return length + 30;
    }

    public int getPageCount() {
        return (getTextHeight() + height - 1) / height;
    }

    public int getTextHeight() {
        return lines.size() * font.getHeight();
    }

    /**
     * Typewriter draw: the first charCount characters, in at most height / font height rows; once the
     * typed text passes the last of them, it starts from a later row so the newest character shows.
     */
    public void draw(Graphics g, int x, int y, int charCount) {
        g.setFont(font);
        g.setColor(color);
        int typed = 0; // rows holding a typed character
        for (int n = charCount; typed < lines.size() && n > 0; typed++) {
            n -= ((String) lines.elementAt(typed)).length();
        }
        int top = Math.max(0, typed - height / font.getHeight()); // the first row shown
        for (int i = 0; i < lines.size() && charCount > 0; i++) {
            String line = (String) lines.elementAt(i);
            if (i >= top) {
                g.drawString(line.substring(0, Math.min(charCount, line.length())), x, y + (i - top) * font.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
            charCount -= line.length();
        }
    }

    /** The whole text in the box at x,y, each line placed by anchor within the box width; outlined when outline. */
    public void draw(Graphics g, int x, int y, int anchor, int a, boolean outline) {
        g.setFont(font);
        if ((anchor & Graphics.HCENTER) != 0) {
            x += width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += width;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (outline) {
                DrawUtil.drawOutlinedString(g, line, x, y + i * font.getHeight(), anchor, color, 0x562300);
            } else {
                g.setColor(color);
                g.drawString(line, x, y + i * font.getHeight(), anchor);
            }
        }
    }

    /** All lines from x,y, inside the caller's clip. */
    public void paint(Graphics g, int x, int y) {
        draw(g, x, y, Graphics.LEFT | Graphics.TOP, 0, false);
    }
}
