/*
 * Plays stages to their result screens. A test sets nextState 50, as the map's end record does,
 * waits for state 50 and uses leaveResult to press 5 until a given condition holds. Assertions
 * read GameCanvas's statics (stageRanks, nextState, recordStore, soundPlayer) and the canvas's
 * chapter, stage and progress. A new GameCanvas reads the saved records back. Tests that leave
 * progress behind save an empty record 2, so that Play starts a new game in later tests.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The stage result, records 2 and 3, and endless waves. */
public class StageTest {
    /** On the stage result: the count-up, then 5 (twice with an achievement overlay), until left holds. */
    private static void leaveResult(GameConstants gc, java.util.function.BooleanSupplier left) {
        // At most 300 rounds of 9 frames each. 5 is pressed only in state 50, so the key does not
        // reach whatever screen follows.
        for (int i = 0; i < 300 && !left.getAsBoolean(); i++) {
            TestHost.frames(9);
            if (gc.currentState == 50) {
                TestHost.key(-5);
            }
        }
    }

    /** Clears stage 1 (par 180 s) in 1500 s with half hp: (1800-1500)/60*3 + 20 + 5*4 = 55, rank 2. */
    @Test
    public void resultRankFromTimeKillsAndHpIsSavedAndReadBack() throws Exception {
        GameCanvas canvas = TestHost.start();
        GameConstants gc = TestHost.play(0, 1);
        GameConstants.elapsedSeconds = 1500;
        GameConstants.killCount = 7;
        TestHost.player().health = TestHost.player().maxHealth / 2;
        gc.nextState = 50; // what the map's end record (opcode -24) does
        TestHost.untilState(50);
        assertEquals(2, GameCanvas.stageRanks[1]);
        // The tune's Player is taken from the private field while the result plays, so the check
        // after leaving is on that same object.
        java.lang.reflect.Field player = MidiPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        javax.microedition.media.Player tune = (javax.microedition.media.Player) player.get(GameCanvas.soundPlayer);
        leaveResult(gc, () -> GameCanvas.nextState != 0);
        assertEquals("the result tune is closed for the next one", javax.microedition.media.Player.CLOSED, tune.getState());
        // The 7 kills are kept in counters[0].
        assertEquals(7, gc.counters[0]);
        // Leaving moves on to the next stage, from 1 to 2.
        assertEquals("next stage", -13, GameCanvas.nextState);
        assertEquals(2, canvas.stage);
        // an endless run (scene 4, chapter 3 stage 0) to its result, which saves record 2, then the main menu
        canvas.startLevel(4);
        TestHost.untilState(41).nextState = 42;
        TestHost.untilState(53);
        for (int i = 0; i < 100 && GameCanvas.nextState == 0; i++) {
            TestHost.key(-5);
        }
        assertEquals(-6, GameCanvas.nextState);
        // a restart reads records 2 and 3 back
        canvas.chapter = canvas.stage = canvas.progress = 0;
        GameCanvas.stageRanks = new byte[20];
        GameCanvas fresh = new GameCanvas(null);
        assertEquals(2, fresh.progress);
        assertEquals(2, GameCanvas.stageRanks[1]);
        // Keys go to TestHost.canvas, so the values read back are copied onto it before pressing
        // Play.
        canvas.chapter = fresh.chapter;
        canvas.stage = fresh.stage;
        canvas.progress = fresh.progress;
        TestHost.key(-5); // "Play" continues the story, not the endless scene's stage
        assertEquals(0, canvas.chapter);
        assertEquals(2, canvas.stage);
        assertEquals(2, GameConstants.mapId);
        GameCanvas.recordStore.save(2, new byte[0]); // no progress again: "play" is a new game for later tests
    }

    /** A boss stage whose time ran out, the player revived (paid) and the stage then cleared: no time score. */
    @Test
    public void aStageClearedAfterItsTimeRanOutShowsItsResult() throws Exception {
        GameConstants gc = TestHost.play(0, 3);
        // As in the resurrection test, the time runs out; the paid buy then revives the hero, and
        // hintTimer stays at 0.
        GameConstants.hintTimer = 1;
        TestHost.framesUntil(200, () -> GameCanvas.nextState != 0);
        assertEquals(-32, GameCanvas.nextState);
        SmsBilling.paid = true;
        try {
            TestHost.frames(1);
            TestHost.buy(); // resurrect
        } finally {
            SmsBilling.paid = false;
        }
        assertEquals(0, GameConstants.hintTimer);
        TestHost.player().health = TestHost.player().maxHealth;
        gc.nextState = 50;
        TestHost.untilState(50);
        assertEquals(50, gc.currentState);
        // At full hp, the hp term becomes 10 * 4 instead of the half-hp 5 * 4 from the first test,
        // and no time score is added.
        assertEquals("0 + 20 + 10 * 4 = 60", 2, GameCanvas.stageRanks[3]);
    }

    @Test
    public void clearingTheLastWaveOfARoundStartsTheNext() throws Exception {
        GameCanvas canvas = TestHost.start();
        // No saved session and no continue, so startLevel(0) begins a fresh endless run.
        GameCanvas.continueGame = false;
        GameState.session = null;
        canvas.startLevel(0);
        GameConstants gc = TestHost.untilState(41);
        assertEquals(0, GameConstants.levelIndex);
        // Up to 20 rounds. Each round attacks every live enemy (state above 1, types 6..35, hp
        // above 0) up to 50 times, stopping as soon as levelIndex moves. The frame after each
        // round lets the wave logic run.
        for (int n = 0; n < 20 && GameConstants.levelIndex == 0; n++) {
            for (int k = 0; k < gc.game.entities.length; k++) {
                Session s = gc.game.entities[k];
                for (int h = 0; h < 50 && GameConstants.levelIndex == 0 && s != null && s.state > 1 && s.typeId >= 6 && s.typeId <= 35 && s.health > 0; h++) {
                    gc.applyAttack(gc.game.playerIndex, k, true);
                }
            }
            TestHost.frames(1);
        }
        assertEquals("the next wave", 1, GameConstants.levelIndex);
        int live = 0;
        for (int k = 0; k < gc.game.entities.length; k++) {
            Session s = gc.game.entities[k];
            live += s != null && s.state != 0 && s.typeId >= 6 && s.typeId <= 35 && s.health > 0 ? 1 : 0;
        }
        // The new wave must have put at least 4 live enemies on the map.
        assertTrue(live >= 4);
    }

    @Test
    public void nineOpensTheStageMapAndClosesItButNotInAnEndlessRun() throws Exception {
        GameCanvas canvas = TestHost.start();
        GameConstants gc = TestHost.play(0, 1);
        // Key 57 ('9') opens the stage map in state 52, showing LevelData.boardAreas[1] itself;
        // pressing 9 again returns to play.
        TestHost.key(57);
        TestHost.untilState(52);
        assertEquals(52, gc.currentState);
        assertSame("the stage's areas", LevelData.boardAreas[1], gc.boardAreas);
        TestHost.key(57);
        assertEquals(41, TestHost.untilState(41).currentState);
        GameCanvas.continueGame = false;
        // An endless run, where 9 must be ignored and play stays in 41.
        canvas.startLevel(0);
        gc = TestHost.untilState(41);
        TestHost.key(57);
        TestHost.frames(3);
        assertEquals("refused in an endless run", 41, gc.currentState);
    }

    @Test
    public void leavingTheLastStagesResultOpensTheEndingAndFiveReturnsToTheMainMenu() throws Exception {
        GameCanvas canvas = TestHost.start();
        // After the last stage's result comes the ending in state 43 with nothing pending. 5 then
        // requests the main menu, and one frame later gc is released.
        GameConstants gc = TestHost.play(4, 3);
        gc.nextState = 50;
        TestHost.untilState(50);
        try {
            leaveResult(gc, () -> gc.currentState == 43);
            assertEquals("the ending story", 43, gc.currentState);
            assertEquals(0, GameCanvas.nextState);
            TestHost.key(-5);
            assertEquals(-6, GameCanvas.nextState);
            TestHost.frames(1);
            assertNull("the main menu", canvas.gc);
        } finally {
            // Progress is cleared and an empty record 2 is saved even if an assertion fails.
            canvas.chapter = canvas.stage = canvas.progress = 0;
            GameCanvas.recordStore.save(2, new byte[0]);
        }
    }
}
