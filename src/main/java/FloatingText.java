/*
 * Shows a short-lived effect over the game world: either text that drifts up from an actor, or a
 * sprite animation played once at a fixed point. One of the init methods arms the object, tick
 * advances it once per frame, and paint draws it with the camera offset subtracted. When the text
 * timer runs out or the animation reaches its last frame, state drops back to 0 and the object
 * draws nothing. Text positions come from the game's shared entity array, and animations from its
 * animation table.
 */
import javax.microedition.lcdui.Graphics;

public class FloatingText
{

    private Game game;

    /**
     * 0 means inactive, 1 means rising text driven by timer, and 2 means a sprite animation driven
     * by frameTick.
     */
    public byte state;

    private byte baseDuration;
    private int value;
    /**
     * Number of decimal digits in value, which paint uses to centre the digit images over the
     * actor.
     */
    private int digitCount;

    public int kind;


    /**
     * For damage and heal numbers, y is an offset added to the actor's position; it starts at 0
     * and goes negative. For labels, x and y are world coordinates, and for animations they are
     * the fixed world point.
     */
    public int x;
    public int y;
    private byte timer;
    public byte flag;
    public byte phase;

    private short entityIndex;
    public static byte KIND_DAMAGE = 0;
    public static byte KIND_HEAL = 1;
    public static byte KIND_LABEL = 2;
    public static byte KIND_CRIT = 3;
    public static byte KIND_MISS = 4;
    public static byte KIND_LEVEL_UP = 5;
    public static byte KIND_BLOCK = 6;
    public static byte KIND_POISON = 7;
    private AnimationTable sprites;
    private int frameSetId;
    private int anim;
    private short frameTick;
    private int animLength;
    private short frameValue;
    private String label;
    public int ownerId;
    public FloatingText(Game game) {
        this.game = game;
        this.state = 0;
        this.sprites = this.game.animations;
        this.ownerId = -1;
    }

    /**
     * Arms rising text above actor actorIndex. Only the damage and heal kinds store amount, and
     * every kind lasts 6 ticks.
     */
    public void initNumber(int actorIndex, int amount, int textKind) {
        this.state = 1;
        this.entityIndex = (short)actorIndex;
        this.kind = textKind;
        this.y = 0;
        if(textKind == KIND_DAMAGE || textKind == KIND_HEAL)
        {
            this.value = amount;
            this.baseDuration = 6;
            // Counts digits by dividing by ten until the quotient is zero: 305 gives 30 and then
            // 3, so digitCount is 3. Values 0 to 9 and any negative amount keep 1.
            this.digitCount = 1;
            while(amount / 10 > 0)
            {
                amount /= 10;
                this.digitCount += 1;
            }
        } else
        {
            this.baseDuration = 6;
        }
        this.timer = this.baseDuration;
    }

    /**
     * Only the label kind captures text and a position. That position is 24 px above the actor at
     * this moment and does not follow the actor afterwards, and the label lasts 14 ticks.
     */
    public void initLabel(int actorIndex, String text, int textKind) {
        this.state = 1;
        this.entityIndex = (short)actorIndex;
        this.kind = textKind;
        this.y = 10;
        if(textKind == KIND_LABEL)
        {
            this.x = this.game.entities[actorIndex].x;
            this.y = this.game.entities[actorIndex].y - 24;
            this.label = text;
            this.baseDuration = 14;
            this.digitCount = 1;
        } else
        {
            this.baseDuration = 6;
        }
        this.timer = this.baseDuration;
    }

    /**
     * Sets no duration of its own, so timer restarts from whatever baseDuration an earlier init
     * left. On a new object that is 0, so the next tick deactivates it.
     */
    public void initIdle(int actorIndex, int textKind) {
        this.entityIndex = (short)actorIndex;
        this.state = 1;
        this.kind = textKind;
        this.timer = this.baseDuration;
    }

    /**
     * Plays an animation once at a world point. The table picks the frame set from the kind and
     * the animation within it from owner, and the length is fixed here.
     */
    public void initAnimation(short animationKind, int owner, int posX, int posY) {
        this.state = 2;
        this.kind = animationKind;
        this.entityIndex = -1;
        this.frameSetId = this.sprites.frameSetFor(animationKind);
        this.anim = this.sprites.animationFor(this.frameSetId, owner);
        this.animLength = this.sprites.totalFrames(this.frameSetId, this.anim);
        this.frameTick = 0;
        this.frameValue = 0;
        this.x = posX;
        this.y = posY;
        this.ownerId = owner;
    }

    /**
     * Call once per frame. Text rises and counts its timer down, and it is deactivated on the tick
     * after the timer reaches 0. Animations step one tick and end when their frame reaches the
     * last one.
     */
    public void tick() {
        if(this.state == 1)
        {
            if(this.timer == 0)
            {
                this.state = 0;
            } else
            {
                // Labels rise a steady 3 px per tick, 42 px over 14 ticks. Numbers rise by 16 >>
                // (baseDuration - timer): over 6 ticks the steps are 16, 8, 4, 2, 1 and 0, a total
                // of 31 px.
                if(this.kind == KIND_LABEL)
                {
                    this.y -= 3;
                } else
                {
                    // numbers rise fast at first and slow down
                    this.y -= 16 >> this.baseDuration - this.timer;
                }
                this.timer = (byte)(this.timer - 1);
            }
        } else
        if(this.state == 2)
        {
            this.frameTick++;
            this.frameValue = this.sprites.frameValue(this.frameSetId, this.anim, this.frameTick);
            // frameValue is the frame the table maps frameTick to, so an animation ends on
            // reaching frame animLength - 1, not after a fixed number of ticks.
            if(this.frameValue >= this.animLength - 1)
            {
                // When kind 90 ends, it also clears the shared flashing flag and sets actionDelay
                // to -1.
                if(this.kind == 90)
                {
                    GameConstants.flashing = false;
                    GameConstants.actionDelay = -1;
                }
                this.frameTick = 0;
                this.frameValue = 0;
                this.state = 0;
            }
        }
    }

    /**
     * Draws nothing in state 0. Text and animations are placed relative to the camera at cameraX,
     * cameraY.
     */
    public void paint(Graphics g, int cameraX, int cameraY) {
        if(this.state == 1)
        {
            if(this.kind == KIND_DAMAGE || this.kind == KIND_HEAL)
            {
                // Looks up the damage or number font image. If it is not loaded, the value is
                // drawn as plain red text anchored at its bottom centre (33 is HCENTER | BOTTOM),
                // 2 px above the actor's top edge plus the rise.
                if(ImageBank.images[this.kind == KIND_DAMAGE ? GameConstants.damageFont : GameConstants.numberFont] == null)
                {
                    // Resets the clip to the full 240 x 320 area so that a clip left by earlier
                    // drawing cannot cut the text off.
                    g.setClip(0, 0, 240, 320);
                    g.setColor(16711680);
                    g.drawString(this.value + "", this.game.entities[this.entityIndex].x - cameraX, this.game.entities[this.entityIndex].y - cameraY - this.game.entities[this.entityIndex].height - 2 + this.y, 33);
                } else
                {
                    // The font image is read as a strip of ten equal glyphs, so one glyph is a
                    // tenth of its width. The start x moves left by half the total width: a 100 px
                    // strip and 3 digits give 10 px glyphs and a 15 px shift. Negative values are
                    // not drawn on this path.
                    if(this.value >= 0)
                        if(this.kind == KIND_DAMAGE)
                            DrawUtil.drawNumberImages(g, GameConstants.damageFont, this.value, this.game.entities[this.entityIndex].x - cameraX - (ImageBank.images[GameConstants.damageFont].getWidth() / 10 * this.digitCount >> 1), this.game.entities[this.entityIndex].y - cameraY - this.game.entities[this.entityIndex].height - 2 + this.y, ImageBank.images[GameConstants.damageFont].getWidth() / 10, 0, 0, Graphics.LEFT | Graphics.TOP);
                        else
                            DrawUtil.drawNumberImages(g, GameConstants.numberFont, this.value, this.game.entities[this.entityIndex].x - cameraX - (ImageBank.images[GameConstants.numberFont].getWidth() / 10 * this.digitCount >> 1), this.game.entities[this.entityIndex].y - cameraY - this.game.entities[this.entityIndex].height - 2 + this.y, ImageBank.images[GameConstants.numberFont].getWidth() / 10, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
            } else
            {
                if(this.kind == KIND_LABEL)
                {
                    g.setClip(0, 0, 240, 320);
                    // The exact text "level up" is swapped for its image when that image is
                    // loaded. Every other label is drawn as white text with a black outline,
                    // anchored at its top centre (17).
                    if(this.label.equals("level up") && ImageBank.images[GameCanvas.levelUpImageId] != null)
                        g.drawImage(ImageBank.images[GameCanvas.levelUpImageId], this.x - cameraX, this.y - cameraY, 17);
                    else
                        DrawUtil.drawOutlinedString(g, this.label, this.x - cameraX, this.y - cameraY, 17, 16777215, 0);
                }
            }
        } else
        if(this.state == 2)
            this.sprites.drawFrame(g, this.x - cameraX, this.y - cameraY, this.frameSetId, this.anim, this.frameValue);
    }
}
