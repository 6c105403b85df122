import javax.microedition.lcdui.*;

public class ListItem {
    public String[] columnValues;
}
