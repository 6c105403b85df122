import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animation sets of units, objects and effects. One frame lasts one tick. A set is chosen by
 * frameSetFor(kind), where kind is an effect kind (90, 160) or a Session typeId; its animations
 * are indexed as the code indexes them. Art: plain placeholder blocks anim_*.png.
 */
public class AnimationTable {
    // sets: 0 effect 90 (by skill level), 1 effect 160 (by owner id), 2 player, 3 enemy, 4 elite,
    // 5 boss, 6 hazard, 7 pickup, 8 container/gate/NPC, 9 enemy bullet, 10 skill object,
    // 11 long skill object (95, 99), 12 skill 93 (by skill level), 13 moving skill object (91, 94, 98)
    private static final String[] NAMES = {"effect", "spark", "player", "enemy", "elite", "boss",
        "hazard", "pickup", "object", "bullet", "skill", "arm"};
    private static final byte[] IMAGE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10};
    private static final byte[] PLAYER = {1, -8, -8, -8, -8, 8, 8, 8, 8, 8, 8, 10, 10, 8, 8, 8, 8,
        8, 8, 16, 16, 12, 12, 10, 10, 20, 20, 8, 8, 8, 8, 8, 8, 8, 8, 12, 12};
    // an enemy dies (6 -> 0, its slot freed) only after the HUD's 30-tick target panel (comboTimer)
    // is over: endless waves reuse the slots of the dead for bullets
    private static final byte[] ENEMY = {1, -8, -8, -8, -8, 12, 12, 12, 12, 12, 12, 12, 12, 8, 8, 8,
        8, 8, 8, 30, 30, 30, 30, 30, 30, 30, 30, 8, 8, 8, 8, 8, 8, 8, 8, 12, 12};
    private static final byte[] THING = {1, 8, 8, -8, -8, 10, 10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        16, 16};
    /** ticks per animation (negative: loops), by set and animation index */
    private static final byte[][] LENGTHS = {
        {16, 16, 16, 16, 16, 16, 16, 16, 16, 16},
        {6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 20, 8, 6, 6},
        PLAYER, ENEMY, ENEMY, ENEMY, THING,
        {1, -8, -8},
        THING,
        {1, 12, 12, -6, -6},
        {1, 10, 10, 10, 10},
        {1, 100, 100, 100, 100},
        {5, 35, 65, 95, 125},
        {1, 12, 12, -6, -6}
    };
    private final Image[] images = new Image[NAMES.length];

    public AnimationTable() {
        for (int i = 0; i < NAMES.length; i++) {
            try {
                images[i] = Image.createImage("/anim_" + NAMES[i] + ".png");
            } catch (IOException e) {
            }
        }
    }

    /** Set of an effect kind (90, 160) or of a Session typeId (-1 = the HUD object). */
    public int frameSetFor(short kind) {
        if (kind == 90) return 0;
        if (kind == 160) return 1;
        if (kind <= 5) return 2;
        if (kind <= 15) return 3;
        if (kind <= 25) return 4;
        if (kind <= 35) return 5;
        if (kind <= 40) return 6;
        if (kind <= 50) return 7;
        if (kind < 70 || kind > 100) return 8;
        if (kind <= 84 && kind != 82) return 9;
        if (kind == 93) return 12;
        if (kind == 95 || kind == 99) return 11;
        if (kind == 91 || kind == 94 || kind == 98) return 13;
        return 10;
    }

    /** Animation of the set for owner (effect sub-animation or unit animation index). */
    public int animationFor(int frameSetId, int anim) {
        return Math.min(anim, LENGTHS[frameSetId].length - 1);
    }

    public int totalFrames(int frameSetId, int anim) {
        return Math.abs(LENGTHS[frameSetId][anim]);
    }

    /** Frame shown at tick: looping animations wrap, the others hold their last frame. */
    public short frameValue(int frameSetId, int anim, short tick) {
        int n = LENGTHS[frameSetId][anim];
        return (short) (n < 0 ? tick % -n : Math.min(tick, n - 1));
    }

    /** Draws a frame: units and objects with their feet at x,y, bullets and effects centred. */
    public void drawFrame(Graphics g, int x, int y, int frameSetId, int anim, short frame) {
        Image img = images[IMAGE[frameSetId]];
        int w = img.getWidth();
        int h = img.getHeight();
        if (frameSetId < 2) {
            // a burst growing with the frame, centred on the body
            int s = Math.max(1, w * (frame + 1) / totalFrames(frameSetId, anim));
            g.drawRegion(img, 0, 0, s, s, Sprite.TRANS_NONE, x, y - 20, Graphics.HCENTER | Graphics.VCENTER);
        } else if (frameSetId >= 9) {
            g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else if (anim == 19 || anim == 20 || anim >= 35) {
            // dying and knocked down: lying
            g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_ROT90, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            boolean left = anim > 0 && (anim & 1) == 0;
            int dx = anim == 17 || anim == 18 ? (left ? 2 : -2) : 0;
            int dy = anim == 3 || anim == 4 ? -(frame >> 1 & 1) : 0;
            g.drawImage(img, x + dx, y + dy, Graphics.HCENTER | Graphics.BOTTOM);
            if (frameSetId <= 5 && (anim >= 5 && anim <= 12 || anim >= 21 && anim <= 26)
                    && frame * 3 >= totalFrames(frameSetId, anim)) {
                // the weapon, held out after the wind-up
                g.drawImage(images[11], left ? x - w / 2 : x + w / 2, y - h / 2,
                        (left ? Graphics.RIGHT : Graphics.LEFT) | Graphics.VCENTER);
            }
        }
    }
}
