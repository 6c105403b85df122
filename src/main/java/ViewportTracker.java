/**
 * Computes the top-left world position of a 240 x 320 view that follows one entity, kept inside
 * bounds derived from the map size. setState recomputes the bounds and snaps the view, and
 * setTarget switches entity and snaps. update runs each frame: it follows the target, sets
 * direction bits in flags, and sets moving to say whether the view shifted. targetIndex starts at
 * -1, so reset or setTarget must run before update or setState.
 */
public class ViewportTracker
{
    private Game game;

    public int targetIndex;

    public int clampedX;
    public int clampedY;
    public int lastState;

    /**
     * update sets bits 0 and 1 from where the target sits relative to its targetX and targetY;
     * setTarget and setState clear them.
     */
    public int flags;

    public int x;
    public int y;
    public boolean moving;
    /**
     * Entries 0 and 1 hold the view position from the last update, so a view that has not moved
     * can be detected. Entries 2 and 3 hold 240 and 320.
     */
    public int[] lastPos;

    public int maxX;
    public int maxY;
    public int minX;
    public int minY;

    public static final int boxWidth = 40;
    public static final int boxHeight = 40;

    /**
     * Vertical bounds are measured against this height, 240, not the 320 that the y offset of 160
     * centres on.
     */
    public static int viewHeight;

    public ViewportTracker(Game game)
    {
        this.game = game;
        this.clampedX = -1;
        this.clampedY = -1;
        this.lastState = -1;
        this.lastPos = new int[4];
        this.lastPos[2] = 240;
        this.lastPos[3] = 320;
        viewHeight = 240;
        this.targetIndex = -1;
    }

    /**
     * Forgets the last state so that setState(5) always recomputes the bounds, then follows the
     * player.
     */
    public void reset() {
        this.lastState = -1;
        this.targetIndex = this.game.playerIndex;
        setState(5);
    }

    /**
     * Centres the entity (120 and 160 are half of 240 and 320) and clamps the result. Storing it
     * as the last position means the next update reports no movement unless the entity moved.
     */
    public void setTarget(int index) {
        this.targetIndex = index;
        this.clampedX = Math.min(Math.max(this.game.entities[this.targetIndex].x - 120, this.minX), this.maxX);
        this.clampedY = Math.min(Math.max(this.game.entities[this.targetIndex].y - 160, this.minY), this.maxY);
        this.flags = 0;
        this.x = this.clampedX;
        this.y = this.clampedY;
        this.lastPos[0] = this.x;
        this.lastPos[1] = this.y;
    }

    /**
     * moving ends true only when the clamped position differs from the last one recorded. A target
     * walking while the view is pinned at minX keeps x at minX, so if y is also unchanged, moving
     * ends false.
     */
    public void update() {
        this.moving = true;
        this.x = Math.min(Math.max(this.game.entities[this.targetIndex].x - 120, this.minX), this.maxX);
        this.y = Math.min(Math.max(this.game.entities[this.targetIndex].y - 160, this.minY), this.maxY);
        // direction bits are only updated while the view is not pinned to an edge
        if(this.x != this.minX && this.x != this.maxX)
            if(this.game.entities[this.targetIndex].x > this.game.entities[this.targetIndex].targetX)
                this.flags = this.flags & ~3 | 1;
            else if(this.game.entities[this.targetIndex].x < this.game.entities[this.targetIndex].targetX)
                this.flags = this.flags & ~1 | 3;
            else
                this.flags = this.flags & ~1 & ~3;
        // Horizontally, a target right of its targetX sets bit 0 and clears bit 1, one left of it
        // sets both, and a level one clears both. This vertical step runs afterwards: it sets bit
        // 1 when the target is below targetY and clears it otherwise, so when both axes are free,
        // bit 1 follows the vertical test.
        if(this.y != this.minY && this.y != this.maxY)
            if(this.game.entities[this.targetIndex].y > this.game.entities[this.targetIndex].targetY)
                this.flags = this.flags & ~0 | 2;
            else if(this.game.entities[this.targetIndex].y < this.game.entities[this.targetIndex].targetY)
                this.flags = this.flags & ~2 | 0;
            else
                this.flags = this.flags & ~0 & ~2;
        if(this.lastPos[0] == this.x && this.lastPos[1] == this.y)
        {
            this.moving = false;
            return;
        }
        this.lastPos[0] = this.x;
        this.lastPos[1] = this.y;
    }

    /**
     * Bounds are recomputed only when state differs from the last one; the state number is not
     * otherwise used.
     */
    public void setState(int state) {
        if(state == this.lastState)
            return;
        this.lastState = state;
        // a map smaller than the screen is centred instead of scrolled
        if(this.game.mapColumns << this.game.tileShiftX >= 240)
        {
            this.minX = 0;
            this.maxX = (this.game.mapColumns << this.game.tileShiftX) - 240;
        } else
        {
            // For a narrow map, (width - 240) >> 1 is negative. A 160 px wide map gives -40 for
            // both bounds, so the map is drawn 40 px in from the left edge.
            this.minX = (this.game.mapColumns << this.game.tileShiftX) - 240 >> 1;
            this.maxX = this.minX;
        }
        if(this.game.mapRows << this.game.tileShiftY >= viewHeight)
        {
            // Vertical bounds are measured against viewHeight and shifted up by 40. A 480 px tall
            // map gives -40..200.
            this.minY = -40;
            this.maxY = (this.game.mapRows << this.game.tileShiftY) - viewHeight - 40;
        } else
        {
            // A 160 px tall map gives ((160 - 240) >> 1) - 40 = -80 for both bounds.
            this.minY = ((this.game.mapRows << this.game.tileShiftY) - viewHeight >> 1) - 40;
            this.maxY = this.minY;
        }
        // Snaps straight to the clamped target position and records it, as setTarget does.
        this.clampedX = Math.min(Math.max(this.game.entities[this.targetIndex].x - 120, this.minX), this.maxX);
        this.clampedY = Math.min(Math.max(this.game.entities[this.targetIndex].y - 160, this.minY), this.maxY);
        this.flags = 0;
        this.x = this.clampedX;
        this.y = this.clampedY;
        this.lastPos[0] = this.x;
        this.lastPos[1] = this.y;
    }
}
