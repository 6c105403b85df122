/*
 * Calls single game methods directly after setting the fields they read, instead of playing
 * frames, so each rule is checked on its own. Covered are monster charge, targeting, wandering,
 * retreat and respawn, bullet slot choice, skill 9, bomb cleanup and the hazard revive, plus three
 * paints checked by pixel colour. pixel reads one colour, and field reads a private field through
 * reflection. Shared statics that are changed on the way (flags, bonusTable, achievedFlags) are
 * restored after use.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Faults once mended in place, each checked through the game's own methods. */
public class SlipTest {
    /**
     * Alpha is dropped so the result compares directly with 0xRRGGBB values.
     */
    private static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    @Test
    public void monstersChargeMoveRollAndRespawnByTheirOwnRules() throws Exception {
        GameConstants gc = TestHost.play(0, 1); // map 1: 40 columns, 18 rows; units 1, 2 type 6, 3, 4 type 7
        Session hero = TestHost.player(), m = gc.game.entities[3];
        m.direction = 1;
        // effect1Chance 100 takes chance out of the charge. It is checked facing right (1) with
        // the hero 200 px right, and facing left (3) with the hero 200 px left.
        m.effect1Chance = 100;
        hero.x = m.x + 200;
        hero.y = m.y;
        assertTrue("a type-7 monster charges at 200 px", gc.tryChargeAttack(3));
        m.direction = 3;
        hero.x = m.x - 200;
        assertTrue("also facing left", gc.tryChargeAttack(3));

        m = gc.game.entities[1];
        m.x = 400; // right of mapRows * 16 = 288, well inside mapColumns * 16 = 640
        m.state = 3;
        // targetX -1 marks no target, so any other value afterwards shows that monsterAI picked
        // one.
        m.targetX = -1;
        m.heroEffect = 30;
        gc.game.camera.x = 280;
        hero.x = 250;
        hero.y = m.y;
        gc.monsterAI(1, false, 20, 20, false);
        assertTrue("inside the map the monster picks a target, no edge push", m.targetX != -1);

        // The same slot is reused as type 31. pauseChance 100 and movePause 0 force the pause
        // branch. The new target must lie 80 px from the hero on either side, hence the abs.
        m.typeId = 31;
        m.x = 300;
        m.state = 2;
        m.movePause = 0;
        m.targetX = m.x;
        m.targetY = m.y;
        m.pauseChance = 100;
        gc.game.camera.x = 180;
        hero.x = m.x;
        hero.y = m.y;
        gc.monsterAI(1, false, 20, 20, false);
        assertEquals("type 31 wanders after a pause (80 beside the hero)", 80, Math.abs(m.targetX - hero.x));

        m = gc.game.entities[2];
        m.direction = 3;
        // Only effect 3 can fire, at full hp. The unit faces left while the hero stands 30 px to
        // its right, behind it, so no strike happens.
        m.effect1Chance = m.effect2Chance = 0;
        m.effect3Chance = 100;
        m.health = 100;
        hero.x = m.x + 30;
        hero.y = m.y;
        assertFalse("facing left, no retreat-heal with the hero behind", gc.strikeWithRetreat(2));

        m = gc.game.entities[4];
        gc.game.camera.x = 0;
        m.x = 120;
        m.state = 0;
        // A timer of 1 expires on this tick. collectVisible runs first, as in a frame, with the
        // camera at 0 and the unit at x 120. flags is restored before the assertion so a failure
        // leaves it intact.
        m.respawnTimer = 1;
        byte flags = GameConstants.flags;
        GameConstants.flags = 1; // a normal map: map 1 is an arena, where no respawn timer runs
        gc.collectVisible();
        gc.tickRespawns();
        GameConstants.flags = flags;
        assertEquals("a respawned unit is back in state 2", 2, m.state);
    }

    @Test
    public void bulletSlotsSkillNineBombEndAndHazardRevive() throws Exception {
        GameConstants gc = TestHost.play(3, 1); // map 13, the hazard map
        Game g = gc.game;
        Session hero = TestHost.player();
        // last is the final bullet slot; marking all the others busy means spawnBullet can only
        // use it.
        int last = g.bulletBase + LevelData.bulletCount - 1;
        for (int i = g.bulletBase; i < last; i++) {
            g.entities[i].state = 1;
        }
        gc.spawnBullet(g.playerIndex, (short) 91, hero.x, hero.y, (short) 100, 1);
        assertEquals("the last free slot is used", 91, g.entities[last].typeId);

        for (int i = g.bulletBase; i <= last; i++) {
            g.entities[i].state = 0;
        }
        // Skill 9 is put in bonusTable[3], with its achievedFlags row set and actionDelay and
        // animFrame primed for updateSpecialSkill. The saved skill and flag are restored before
        // asserting. All slots are free, so the skill's bullet lands in the first one.
        byte skill = GameConstants.bonusTable[3];
        GameConstants.bonusTable[3] = 9;
        GameConstants.achievedFlags[2][8] = 1;
        GameConstants.achievedFlags[2][9] = 0;
        GameConstants.actionDelay = -2;
        gc.animFrame = -1;
        gc.updateSpecialSkill();
        GameConstants.bonusTable[3] = skill;
        GameConstants.achievedFlags[2][8] = 0;
        assertEquals(99, g.entities[g.bulletBase].typeId);
        assertEquals("skill 9 scales with its own level", 1993, g.entities[g.bulletBase].power);

        // The skill bullet holds slot bulletBase, so the bomb takes the next one. It is then moved
        // 1000 px left of the camera so collectVisible ends it and resets the shake from 15 to 0.
        gc.spawnBullet(g.playerIndex, (short) 98, hero.x, hero.y, (short) 100, 1);
        Session bomb = g.entities[g.bulletBase + 1];
        bomb.x = g.camera.x - 1000;
        GameConstants.bombActive = 0;
        GameConstants.animDuration = 15;
        gc.collectVisible();
        assertEquals(0, bomb.state);
        assertEquals("the first off-screen bomb object ends the shake", 0, GameConstants.animDuration);

        // All text slots are cleared so that any live one after the call comes from
        // updatePlayerStatus.
        for (int i = 0; i < g.texts.length; i++) {
            g.texts[i].state = 0;
        }
        assertEquals("the loader marks the hazard map", 5, GameConstants.animPhase);
        // With ammo 3 at frame 30 and 10 hp, the revive leaves 1 hp and 2 ammo. The shown number
        // must be maxHealth / 20; a maxHealth of 400 would show 20.
        GameConstants.ammo = 3;
        GameCanvas.frameCounter = 30;
        hero.health = 10;
        gc.updatePlayerStatus();
        assertEquals(1, hero.health);
        assertEquals(2, GameConstants.ammo);
        boolean damageShown = false;
        for (int i = 0; i < g.texts.length; i++) {
            damageShown |= g.texts[i].state != 0 && ((Integer) field(g.texts[i], "value")).intValue() == hero.maxHealth / 20;
        }
        assertTrue("the hazard revive shows the damage, not the ammo", damageShown);
    }

    @Test
    public void playConfirmAndLoadingPaintsDrawWhatTheyShould() throws Exception {
        GameConstants gc = TestHost.play(0, 1);
        Image img = Image.createImage(240, 320);
        Graphics gr = img.getGraphics();
        // The odd fill colour shows whether paintState drew over the centre while change 42 was
        // pending; nextState goes back to 41 afterwards.
        gr.setColor(0x123456);
        gr.fillRect(0, 0, 240, 320);
        gc.nextState = 42;
        gc.paintState(gr);
        gc.nextState = 41;
        assertTrue("a frame with a pending change is drawn", pixel(img, 120, 160) != 0x123456);

        // top is the highlight's row, derived from the font height. w counts white pixels
        // rightwards from x 65 and must equal the width of "Yes" plus 10.
        int top = 237 - GameCanvas.currentFont.getHeight() / 2 - 1, w = 0;
        gc.currentState = 47;
        gc.subState = 1;
        gc.paintState(gr);
        while (pixel(img, 65 + w, top) == 0xFFFFFF) {
            w++;
        }
        gc.currentState = 41;
        assertEquals("the highlight fits \"Yes\"", GameCanvas.currentFont.stringWidth("Yes") + 10, w);

        // The level restarts, and the loop waits until loading state 40 has faded in before
        // painting twice.
        TestHost.canvas.startLevel(-1);
        gc = TestHost.canvas.gc;
        TestHost.framesUntil(40, () -> TestHost.canvas.gc.currentState == 40 && GameCanvas.fadeTimer == 0);
        for (int k = 0; k < 2; k++) { // the second paint follows the first one's white tip text
            gr.setClip(0, 0, 240, 320);
            gc.paintState(gr);
        }
        assertEquals("the loading screen stays black", 0, pixel(img, 120, 20));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
