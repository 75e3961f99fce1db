/*
 * Starts a fresh program with no more-games property and waits for menu screen state 1. Right soft
 * and key 5 then reach the menu (state 3). From the first entry, left wraps to the last entry, and
 * firing it must stop GameCore.running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Without the more-games property the menu has six entries; its last one quits. */
public class MenuExitTest {

    @Test
    public void exitQuitsTheProgram() throws Exception {
        final GameCore core = GameHarness.start("");
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return core.screenManager.state == 1;
            }
        });
        // Right soft answers the sound question, and key 5 passes the next page to the menu.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(3, core.screenManager.state);
        assertFalse(core.showMoreGames);
        GameHarness.key(GameHarness.action(Canvas.LEFT));
        GameHarness.key(GameHarness.action(Canvas.FIRE));
        assertFalse(GameCore.running);
    }
}
