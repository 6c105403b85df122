import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, the way the phone does
 * (GameMidlet -> GameCanvas), then stops the canvas thread's own ticking so that tests run the
 * canvas frame by frame through GameCanvas.frame().
 */
final class TestHost {
    static GameCanvas canvas;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system",
                    "-d", "org/microemu/device/large/device.xml", "GameMidlet", "--propertiesjad", "game.jad"});
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas) {
                    canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                }
            }
            canvas.pause();
            Thread.sleep(120);
        }
        return canvas;
    }

    /** Runs n canvas frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frame();
        }
    }

    /** Runs frames (at most max) until done holds. */
    static void framesUntil(int max, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            canvas.frame();
        }
    }

    /** Presses (and releases) a device key code, then runs one frame. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        canvas.frame();
    }

    /** Says yes to the open offer and dismisses the SMS result text. */
    static void buy() {
        key(-5);
        frames(12);
        key(-5);
        frames(1);
    }

    /** Starts chapter/stage as a new game and runs frames until the level is in play (41). */
    static GameConstants play(int chapter, int stage) throws Exception {
        start();
        canvas.chapter = (byte) chapter;
        canvas.stage = (byte) stage;
        GameCanvas.continueGame = false;
        GameState.session = null;
        canvas.startLevel(-1);
        return untilState(41);
    }

    /** Runs frames (at most 400) until the level reaches the state; skips dialogue and message boxes. */
    static GameConstants untilState(int state) {
        for (int i = 0; i < 400 && canvas.gc.currentState != state; i++) {
            if (canvas.gc.currentState == 45 || canvas.gc.currentState == 47) {
                canvas.keyPressed(-6);
                canvas.keyReleased(-6);
            }
            canvas.frame();
        }
        return canvas.gc;
    }

    static Session player() {
        return canvas.gc.game.entities[canvas.gc.game.playerIndex];
    }
}
