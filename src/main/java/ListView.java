import javax.microedition.lcdui.*;

/** The shared list menu (rows of column texts). */
public class ListView {
    public int count;
    public int width;
    public ListItem[] items = new ListItem[8];

    public void init(int w, int h, Font f, int colW, int rowH, int a, int[] cols) {
        width = w;
        count = 0;
    }

    /** Appends a row with a copy of columns (callers reuse their array). */
    public void addItem(int a, String[] columns) {
        if (count == items.length) {
            ListItem[] grown = new ListItem[count + 8];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        ListItem item = new ListItem();
        item.columnValues = new String[columns.length];
        System.arraycopy(columns, 0, item.columnValues, 0, columns.length);
        items[count++] = item;
    }

    /** One row in the box x,y,w,h: dark text on the caller's white highlight when selected, else white. */
    public static void drawLabel(Graphics g, String s, int x, int y, int w, int h, int anchor, boolean selected) {
        int tx = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            tx = x + w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx = x + w;
        }
        g.setColor(selected ? 0x562300 : 0xFFFFFF);
        g.drawString(s, tx, y + (h - g.getFont().getHeight()) / 2, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
    }
}
