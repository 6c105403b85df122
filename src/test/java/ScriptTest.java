/*
 * Runs level scripts through the game's own loop. start sets the canvas to a chosen chapter at
 * stage 0, clears continueGame and GameState.session so nothing is resumed, calls startLevel(-1)
 * and waits until loading state 40 is left. Tests then press keys or advance frames and read
 * currentState, scriptStep and the private dialogueId, which is read through reflection, to follow
 * each script. Script nodes can also be added to ScriptScheduler directly and fired by id.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Level scripts, dialogue and the tutorial, run by the game's own code. */
public class ScriptTest {
    /**
     * dialogueId is private, so reflection reads it from the given GameConstants.
     */
    static int dialogue(GameConstants gc) throws Exception {
        java.lang.reflect.Field f = GameConstants.class.getDeclaredField("dialogueId");
        f.setAccessible(true);
        return f.getInt(gc);
    }

    /**
     * Waits at most 400 frames, then returns the canvas's current gc rather than any object the
     * caller held, because starting a level installs a new one.
     */
    static GameConstants untilNot(int state) {
        TestHost.framesUntil(400, () -> TestHost.canvas.gc.currentState != state);
        return TestHost.canvas.gc;
    }

    /** A new game's stage, up to its first state after loading. */
    static GameConstants start(int chapter) throws Exception {
        GameCanvas canvas = TestHost.start();
        canvas.chapter = (byte) chapter;
        canvas.stage = 0;
        GameCanvas.continueGame = false;
        GameState.session = null;
        canvas.startLevel(-1);
        TestHost.frames(1);
        return untilNot(40);
    }

    @Test
    public void aMapStartingWithAMinus4ScriptPlaysItsCutSceneAndDialogueResumesTheSlot() throws Exception {
        // Chapter 1 loads map 4.
        GameConstants gc = start(1); // map 4
        assertEquals("loadScripts + dispatchAll: the queued -4 starts play in 46", 46, gc.currentState);
        // The last entity is captured before the cut scene runs, so its script fields can be
        // checked once the scene ends.
        Session walker = gc.game.entities[gc.game.entityCount - 1];
        gc = untilNot(46); // path nodes walk while the -7 wait runs
        assertEquals(-1, walker.scriptIndex);
        assertEquals("the last path node ran on its walker (-15 -> idle)", 2, walker.state);
        assertEquals(45, gc.currentState);
        assertEquals("opcode -8 opens dialogue param", 5, dialogue(gc));
        TestHost.key(-6);
        gc = untilNot(46);
        assertEquals("the slot resumes: its next script, the message box", 47, gc.currentState);
        // a dialogue whose next id queues nothing ends without resuming anything
        TestHost.untilState(41);
        // A node with id 50 is added and fired by that id. It opens dialogue 1, and closing it
        // with -6 returns straight to play in state 41, because nothing is queued after it.
        ScriptScheduler.addScript(LevelData.node(new int[]{50, -8, 0, 0, 1, -1, 77, -1}));
        ScriptScheduler.fireIfValid(50);
        TestHost.frames(3);
        assertEquals(45, gc.currentState);
        assertEquals(1, dialogue(gc));
        TestHost.key(-6);
        TestHost.frames(1);
        assertEquals(41, gc.currentState);
        // Chapter is put back to 0 so later tests on the same canvas start from map 0.
        TestHost.canvas.chapter = 0;
    }

    /** White pixels of the dialogue's text in rows y0..y1-1 of the panel. */
    static int whiteRows(javax.microedition.lcdui.Image img, int y0, int y1) {
        // Reads a strip 200 px wide starting at x 24, one row at a time. Alpha is masked off so
        // that only pure white text pixels are counted.
        int[] p = new int[200];
        int n = 0;
        for (int y = y0; y < y1; y++) {
            img.getRGB(p, 0, 200, 24, y, 200, 1);
            for (int i = 0; i < p.length; i++) {
                n += (p[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void aLongDialogueLineTypesOutInsideItsBox() throws Exception {
        start(0); // map 0: the opening dialogue's first line wraps to many rows
        GameConstants gc = TestHost.untilState(45);
        // A text taller than its box must scroll, so the lower rows only show once typing reaches
        // the end.
        assertTrue(GameCanvas.textBox.getTextHeight() > GameCanvas.textBox.height);
        // Setting the progress directly lets a single paint show the final text without waiting
        // frames.
        TestHost.canvas.textProgress = GameCanvas.textBox.getLength() - 31; // every character typed
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        gc.paintState(img.getGraphics());
        assertTrue("the last rows show", whiteRows(img, 260, 310) > 0);
        // Rows 260..309 must hold text and rows 310..319 none, so the text is clipped to the box.
        assertEquals("nothing below the box", 0, whiteRows(img, 310, 320));
    }

    @Test
    public void theTutorialAdvancesFromTheFirstWalkTargetToTheNext() throws Exception {
        GameConstants gc = start(0); // map 0: its opening dialogue, then "Start novice teaching ?"
        assertEquals(0, dialogue(TestHost.untilState(45)));
        TestHost.untilState(47);
        TestHost.key(-5); // Yes
        TestHost.untilState(45);
        assertEquals(31, dialogue(gc));
        gc = TestHost.untilState(41);
        // Step 3 is the first walk target. Holding 6 until the step changes must land on step 5,
        // with the hero within 20 px of targetPos[0].
        assertEquals(3, GameConstants.scriptStep);
        TestHost.canvas.keyPressed(54);
        TestHost.framesUntil(200, () -> GameConstants.scriptStep != 3);
        TestHost.canvas.keyReleased(54);
        assertEquals("reaching target 1 moves on to target 2", 5, GameConstants.scriptStep);
        assertEquals(GameConstants.targetPos[0], TestHost.player().x, 20);
        TestHost.canvas.keyPressed(54);
        TestHost.framesUntil(200, () -> GameConstants.scriptStep != 5);
        TestHost.canvas.keyReleased(54);
        // then 5 for the lone unit (step 10) and 1 alone for the six that ring the hero (step 14)
        for (int i = 0; i < 1500 && GameConstants.scriptStep < 16; i++) {
            // In play (state 41) the current step is read; any other state yields -1 and is
            // answered with -6. At step 10 key 5 is pressed, and at step 14 key 1. The loop gives
            // up after 1500 iterations.
            int s = TestHost.canvas.gc.currentState == 41 ? GameConstants.scriptStep : -1;
            if (s == 10 || s == 14) {
                TestHost.key(s == 10 ? 53 : 49);
            } else if (s == -1) {
                TestHost.key(-6); // dialogue and message boxes
            } else {
                TestHost.frames(1);
            }
        }
        assertEquals("key 1 fells the six units around the hero", 16, GameConstants.scriptStep);
    }

    @Test
    public void fiveBesideTheNpcOpensItsDialogueButNotFromFurtherAway() throws Exception {
        GameConstants gc = TestHost.play(0, 2); // map 2
        Session hero = TestHost.player(), npc = null;
        for (int i = 0; i < gc.game.entityCount; i++) {
            // The last entity of type 61 is kept as the NPC.
            npc = gc.game.entities[i].typeId == 61 ? gc.game.entities[i] : npc;
        }
        for (int near = 0; near < 2; near++) {
            // First 150 px away, where 5 must leave play in 41, then 24 px away, where it must
            // open dialogue 45. Between the tries, the loop waits for the hero to be idle again.
            hero.x = npc.x - (near == 1 ? 24 : 150);
            hero.y = npc.y;
            hero.direction = 1; // facing it
            TestHost.key(53);
            TestHost.framesUntil(30, () -> TestHost.canvas.gc.currentState == 45);
            assertEquals(near == 1 ? 45 : 41, gc.currentState);
            TestHost.framesUntil(60, () -> hero.state == 2);
        }
        assertEquals("the NPC's first dialogue", 0, dialogue(gc));
    }
}
