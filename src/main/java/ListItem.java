/** One ListView row. */
public class ListItem {
    public String[] columnValues;
}
