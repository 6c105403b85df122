/*
 * Checks offers and menu flows through the canvas. Key presses set GameCanvas.nextState (-30 opens
 * an offer, -32 requests resurrection, -6 is the main menu, 0 is play) and pendingOffer, and
 * TestHost.buy finishes the offer with SmsBilling.paid deciding its outcome. Tests that change
 * shared statics (paid, maxLevel, level, expGained, the emulator) put them back in finally blocks,
 * so later tests see the usual values. The last test swaps the emulator for a recording proxy to
 * see what the game asks of the phone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Purchase offers through the billing stand-in, and the resurrection offer's "back". */
public class MenuTest {
    /** The in-play menu (left soft key), "Yes": the main menu. */
    private static void toMainMenu() {
        TestHost.key(-6);
        TestHost.key(-1);
        TestHost.key(-5);
    }

    /**
     * Sums the hp of every live unit of types 6..35, skipping null slots. An unchanged sum shows
     * that no enemy was hurt.
     */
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
        assertEquals(7, TestHost.canvas.pendingOffer);
        // paid is false here, because the other offer test resets it, so the purchase fails: play
        // resumes in state 41 with nextState 0 and every enemy keeps its hp.
        TestHost.buy();
        assertEquals("back in play", 0, GameCanvas.nextState);
        assertEquals(41, gc.currentState);
        assertEquals("the unpaid offer killed nothing", health, enemyHealth(gc));
    }

    @Test
    public void paidLevelCapOfferRaisesMaxLevel() throws Exception {
        GameConstants gc = TestHost.play(0, 1);
        // Set inside try so the finally block always clears it along with maxLevel, level and
        // expGained.
        SmsBilling.paid = true;
        try {
            // Level 15 equals the default maxLevel (restored in finally), and 15000 is 15 * 1000,
            // the level-up threshold. A kill here therefore hits the cap and opens offer 5 instead
            // of levelling up.
            GameConstants.level = 15;
            GameConstants.expGained = 15000;
            for (int i = 0; i < gc.game.entities.length; i++) {
                Session e = gc.game.entities[i];
                if (e != null && e.state != 0 && e.typeId >= 6 && e.typeId <= 35) {
                    // Exactly the unit's hp is removed so it dies. The break keeps it to one kill,
                    // and so one offer.
                    gc.applyHealthChange(i, -e.health, gc.game.playerIndex, false); // a kill at the cap
                    break;
                }
            }
            assertEquals(-30, GameCanvas.nextState);
            assertEquals(5, TestHost.canvas.pendingOffer);
            TestHost.frames(1);
            TestHost.buy();
            // A paid offer 5 raises the cap from 15 to 30.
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
        toMainMenu();
        assertEquals(-6, GameCanvas.nextState);
        // Midi id 0 is the main menu tune; after Play, id 1 must be playing instead, with the
        // player in STARTED.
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
        // With 1 left, the limit runs out in the next frames; framesUntil waits at most 200 frames
        // for any nextState.
        GameConstants.hintTimer = 1;
        TestHost.framesUntil(200, () -> GameCanvas.nextState != 0);
        assertEquals(-32, GameCanvas.nextState);
        assertEquals(0, TestHost.player().health);
        TestHost.frames(1);
        // -4 moves to "back" and -5 confirms. The game passes through state 42, and 60 frames
        // later it is on the main menu with gc released and stateLoaded false, so Play will not
        // resume this level.
        TestHost.key(-4); // "back"
        TestHost.key(-5);
        assertEquals(42, gc.currentState);
        TestHost.frames(60);
        assertEquals(-6, GameCanvas.nextState);
        assertNull("the level is released", TestHost.canvas.gc);
        assertFalse(GameCanvas.stateLoaded);
    }

    @Test
    public void theMainMenuListsTheRecommendationsAndMoreGamesAsksThePhoneToOpenItsAddress() throws Exception {
        TestHost.play(0, 1);
        toMainMenu();
        // options is private, so it is read through reflection; entries 3 and 4 must equal
        // bonusNames.
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("options");
        f.setAccessible(true);
        String[] options = (String[]) f.get(TestHost.canvas);
        assertEquals(java.util.Arrays.asList(GameStrings.bonusNames), java.util.Arrays.asList(options).subList(3, 5));
        // the phone's side: what the game asks of it, and its leaving (kept from the host here)
        final org.microemu.MicroEmulator host = org.microemu.MIDletBridge.getMicroEmulator();
        org.microemu.MIDletContext context = org.microemu.MIDletBridge.getMIDletContext();
        final java.util.List<String> asked = new java.util.ArrayList<String>();
        // The proxy records platformRequest and notifyDestroyed together with a string first
        // argument. Methods named notify* or destroy* return null without reaching the host, so
        // the emulator keeps running; every other call is forwarded to the real host.
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                host.getClass().getClassLoader(), new Class[]{org.microemu.MicroEmulator.class}, (p, m, a) -> {
                    if (m.getName().equals("platformRequest") || m.getName().equals("notifyDestroyed")) {
                        asked.add(m.getName() + (a[0] instanceof String ? " " + a[0] : ""));
                    }
                    return m.getName().startsWith("notify") || m.getName().startsWith("destroy") ? null : m.invoke(host, a);
                }));
        try {
            // Pass 0 answers No and nothing must be asked. Pass 1 answers Yes and expects a
            // platformRequest with the game's address, then notifyDestroyed. asked is shared, so
            // pass 1's list is exactly the two calls made in that pass.
            for (int yes = 0; yes < 2; yes++) {
                TestHost.key(-2);
                TestHost.key(-2); // "more games"
                TestHost.key(-5);
                if (yes == 0) {
                    TestHost.key(-4); // "No"
                }
                TestHost.key(-5);
                assertEquals(yes == 0 ? java.util.Collections.emptyList()
                        : java.util.Arrays.asList("platformRequest http://localhost/more", "notifyDestroyed"), asked);
            }
        } finally {
            // Restores the real host and context, and saves an empty record 2 so no progress
            // remains.
            org.microemu.MIDletBridge.setMicroEmulator(host);
            org.microemu.MIDletBridge.registerMIDletContext(context); // the game stays loaded for the next tests
            GameCanvas.recordStore.save(2, new byte[0]);
        }
    }
}
