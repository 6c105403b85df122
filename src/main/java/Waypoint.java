/** A script waypoint in map px; scripts and entrances refer to it by id. */
public class Waypoint {
    public int x;
    public int y;
    public int id;
}
