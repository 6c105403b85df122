import static org.junit.Assert.*;

import org.junit.Test;

/** The game starts in its host, loads map 0 and the hero walks while 6 is held. */
public class GameStartTest {
    @Test
    public void newGameLoadsMapZeroAndTheHeroWalksWhileSixIsHeld() throws Exception {
        GameCanvas canvas = TestHost.start();
        GameCanvas.stateLoaded = false; // a level left by an earlier test is not resumed
        GameCanvas.nextState = -6;
        TestHost.frames(2);
        assertNull("the game opens on the main menu", canvas.gc);
        TestHost.key(-5); // "Play": a new game on map 0
        assertEquals(0, GameConstants.mapId);
        assertEquals(40, canvas.gc.currentState);
        // answer "No" to the tutorial question when it comes, then play
        GameConstants gc = TestHost.untilState(47);
        TestHost.key(-4);
        TestHost.key(-5);
        TestHost.untilState(45); // the tutorial's closing dialogue
        gc = TestHost.untilState(41);
        assertEquals(41, gc.currentState);
        TestHost.frames(5);
        Session hero = TestHost.player();
        int x = hero.x, camX = gc.game.camera.x;
        canvas.keyPressed(54);
        TestHost.frames(15);
        assertTrue("the hero walks right", hero.x > x + 60);
        assertEquals(3, hero.state);
        assertTrue("the camera follows", gc.game.camera.x > camX);
        canvas.keyReleased(54);
        TestHost.frames(2);
        x = hero.x;
        TestHost.frames(10);
        assertEquals("released: the hero stops", x, hero.x);
        assertEquals(2, hero.state);
        // holding 6 longer: a wall stops him at the map's right side
        canvas.keyPressed(54);
        TestHost.frames(80);
        canvas.keyReleased(54);
        TestHost.frames(2);
        assertTrue(hero.x < gc.game.mapColumns * gc.game.tileWidth);
        int wallX = hero.x;
        canvas.keyPressed(54);
        TestHost.frames(10);
        assertEquals("solid tiles stop the hero", wallX, hero.x);
        canvas.keyReleased(54);
    }
}
