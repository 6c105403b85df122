import static org.junit.Assert.*;

import org.junit.Test;

/** Purchase offers through the billing stand-in, and the resurrection offer's "back". */
public class MenuTest {
    /** Says yes to the open offer and dismisses the SMS result text. */
    private static void buy() {
        TestHost.key(-5);
        TestHost.frames(12);
        TestHost.key(-5);
        TestHost.frames(1);
    }

    private static int enemyHealth(GameConstants gc) {
        int sum = 0;
        for (int i = 0; i < gc.game.entities.length; i++) {
            Session e = gc.game.entities[i];
            if (e != null && e.state != 0 && e.typeId >= 6 && e.typeId <= 35) {
                sum += e.health;
            }
        }
        return sum;
    }

    @Test
    public void unpaidOfferChangesNothingAndPlayResumes() throws Exception {
        GameConstants gc = TestHost.play(0, 1);
        int health = enemyHealth(gc);
        assertTrue(health > 0);
        TestHost.key(42); // '*': offer 7, kill every enemy
        assertEquals(-30, GameCanvas.nextState);
        assertEquals(7, TestHost.canvas.lives);
        buy();
        assertEquals("back in play", 0, GameCanvas.nextState);
        assertEquals(41, gc.currentState);
        assertEquals("the unpaid offer killed nothing", health, enemyHealth(gc));
    }

    @Test
    public void paidLevelCapOfferRaisesMaxLevel() throws Exception {
        GameConstants gc = TestHost.play(0, 1);
        SmsBilling.paid = true;
        try {
            GameConstants.level = 15;
            GameConstants.expGained = 15000;
            for (int i = 0; i < gc.game.entities.length; i++) {
                Session e = gc.game.entities[i];
                if (e != null && e.state != 0 && e.typeId >= 6 && e.typeId <= 35) {
                    gc.applyHealthChange(i, -e.health, gc.game.playerIndex, false); // a kill at the cap
                    break;
                }
            }
            assertEquals(-30, GameCanvas.nextState);
            assertEquals(5, TestHost.canvas.lives);
            TestHost.frames(1);
            buy();
            assertEquals(30, GameConstants.maxLevel);
            assertEquals(0, GameCanvas.nextState);
        } finally {
            SmsBilling.paid = false;
            GameConstants.maxLevel = 15;
            GameConstants.level = 1;
            GameConstants.expGained = 0;
        }
    }

    @Test
    public void theMainMenuPlaysItsTuneAndTheNextStageStartsItsOwn() throws Exception {
        TestHost.play(0, 1); // map 1: /1.mid
        TestHost.key(-6); // in-play menu
        TestHost.key(-1);
        TestHost.key(-5); // "Yes": the main menu
        assertEquals(-6, GameCanvas.nextState);
        assertEquals(0, GameCanvas.soundPlayer.currentMidiId);
        assertEquals(javax.microedition.media.Player.STARTED, GameCanvas.soundPlayer.getPlayerState());
        TestHost.key(-5); // "Play": map 0 or the saved stage, also /1.mid
        TestHost.untilState(41);
        assertEquals(1, GameCanvas.soundPlayer.currentMidiId);
        assertEquals(javax.microedition.media.Player.STARTED, GameCanvas.soundPlayer.getPlayerState());
    }

    @Test
    public void timeOutRequestsResurrectionAndBackReachesTheMainMenu() throws Exception {
        GameConstants gc = TestHost.play(0, 3);
        assertTrue("the stage has a time limit", GameConstants.hintTimer > 0);
        GameConstants.hintTimer = 1;
        TestHost.framesUntil(200, () -> GameCanvas.nextState != 0);
        assertEquals(-32, GameCanvas.nextState);
        assertEquals(0, TestHost.player().health);
        TestHost.frames(1);
        TestHost.key(-4); // "back"
        TestHost.key(-5);
        assertEquals(42, gc.currentState);
        TestHost.frames(60);
        assertEquals(-6, GameCanvas.nextState);
        assertNull("the level is released", TestHost.canvas.gc);
        assertFalse(GameCanvas.stateLoaded);
    }
}
