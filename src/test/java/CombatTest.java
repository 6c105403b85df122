/*
 * Drives combat through the running game: each test loads a stage with TestHost.play, positions
 * the hero, presses keys and advances frames, then reads the shared static counters in
 * GameConstants (killCount, itemCounts, energy, level). These statics carry over between tests, so
 * each test first reads a baseline and then asserts on the change from it. The strike helper
 * repeats an attack until the target's hp moves, and items sums the six item counters so that a
 * single pickup of any kind shows as +1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Hits, kills and drops, skill costs, the life pickup and level up, played through the game. */
public class CombatTest {
    /** Attacks (5) from beside the unit until its hp changes, at most 100 frames. */
    private static void strike(Session hero, Session e) {
        // The hero is repositioned 24 px left of the unit, facing right, and 5 is pressed only
        // while he is idle (state 2). Otherwise one frame passes so the running attack can land.
        // The loop ends on the first hp change or after 100 frames.
        int hp = e.health;
        for (int f = 0; f < 100 && e.health == hp; f++) {
            if (hero.state == 2) {
                hero.x = e.x - 24;
                hero.y = e.y;
                hero.direction = 1;
                TestHost.key(53);
            } else {
                TestHost.frames(1);
            }
        }
    }

    private static int items() {
        int n = 0;
        for (int i = 0; i < 6; i++) {
            // Sums itemCounts[0..5], so the total rises by one whichever kind of pickup is taken.
            n += GameConstants.itemCounts[i];
        }
        return n;
    }

    @Test
    public void aHitTakesTheDamageRuleALethalHitDropsOnePickupAndPickupsAreTakenByTouch() throws Exception {
        GameConstants gc = TestHost.play(2, 0);
        Session hero = TestHost.player();
        Session e = null;
        for (int i = 0; i < gc.game.entityCount; i++) {
            // When several elites are present, the last one of types 16..25 in entity order is the
            // one kept.
            if (gc.game.entities[i].typeId >= 16 && gc.game.entities[i].typeId <= 25) {
                e = gc.game.entities[i]; // an elite: it always drops
            }
        }
        // With no crits, the damage is fixed and can be predicted exactly.
        GameConstants.critChance = 0;
        int hp = e.health;
        strike(hero, e);
        // Factor (70 + 15 * comboStep) / 100 with integer division; for example, comboStep 1 and
        // power 100 give 100 * 85 / 100 = 85 hp taken.
        assertEquals("combo step 1 deals 85% of power", hp - hero.power * (70 + 15 * GameConstants.comboStep) / 100,
                e.health);
        int kills = GameConstants.killCount, items = items();
        // With 1 hp left, the next hit is lethal whatever the hero's power.
        e.health = 1;
        strike(hero, e);
        assertEquals(0, e.health);
        assertEquals(kills + 1, GameConstants.killCount);
        // 40 frames let the dead unit finish and reach state 0, and let its drop appear.
        TestHost.frames(40);
        assertEquals(0, e.state);
        // Drops live in the bullet slots from bulletBase on, as types 45..50. The hero is put on
        // each live one, and two frames let the touch collect it.
        for (int i = gc.game.bulletBase; i < gc.game.entities.length; i++) {
            Session p = gc.game.entities[i];
            if (p.state != 0 && p.typeId >= 45 && p.typeId <= 50) {
                hero.x = p.x; // the hero walks onto it
                hero.y = p.y;
                TestHost.frames(2);
            }
        }
        assertEquals("one pickup dropped and picked up", items + 1, items());
        hero.health = 100;
        // A type 44 bullet spawned on the hero acts as the life pickup; hp 100 must come back to
        // maxHealth.
        gc.spawnBullet(gc.game.playerIndex, (short) 44, hero.x, hero.y, (short) 0, 0);
        TestHost.frames(3);
        assertEquals("a life pickup restores hp", hero.maxHealth, hero.health);
    }

    @Test
    public void eachSkillActsOnlyFromItsEnergyCost() throws Exception {
        TestHost.play(0, 1);
        Session hero = TestHost.player();
        // Keys '1', '3' and '7' cost 50, 50 and 80 energy. One point short leaves the hero idle
        // with energy untouched. The exact cost enters states 7, 8 or 9 and empties energy to 0.
        int[] keys = {49, 51, 55}, costs = {50, 50, 80};
        for (int i = 0; i < 3; i++) {
            GameConstants.energy = (short) (costs[i] - 1);
            TestHost.key(keys[i]);
            assertEquals(2, hero.state);
            assertEquals(costs[i] - 1, GameConstants.energy);
            GameConstants.energy = (short) costs[i];
            TestHost.key(keys[i]);
            assertEquals("skill state of key " + (char) keys[i], 7 + i, hero.state);
            assertEquals(0, GameConstants.energy);
            // Waits up to 300 frames for the skill to end before trying the next key.
            TestHost.framesUntil(300, () -> hero.state == 2);
        }
    }

    @Test
    public void enoughExperienceRaisesTheLevelAndMaxHp() throws Exception {
        GameConstants gc = TestHost.play(0, 1);
        Session hero = TestHost.player();
        int level = GameConstants.level, max = hero.maxHealth;
        assertEquals(level, hero.level);
        hero.health = 100;
        // One short of level * 1000; at level 3 that is 2999, so the experience from this kill
        // crosses the threshold.
        GameConstants.expGained = level * 1000 - 1;
        gc.applyHealthChange(1, -100000, gc.game.playerIndex, true); // the kill's experience
        assertEquals(level + 1, GameConstants.level);
        assertEquals(level + 1, hero.level);
        assertTrue(hero.maxHealth > max);
        assertEquals("levelUp heals to the new max", hero.maxHealth, hero.health);
    }
}
