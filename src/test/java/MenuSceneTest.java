/*
 * Starts the program with a more-games property and works through the menu screen's jobs in name
 * order on one shared GameCore. A test picks an entry with open, checks the MenuScreen state it
 * leads to, and mostly returns to state 3 with right soft. The last test selects more games, which
 * ends the program, so it has to stay last. The current entry is read by reflection from
 * MenuScreen's private pageIndex.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu scene from the program's start, one test a job, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSceneTest {
    static GameCore core;
    static MenuScreen menu;

    @BeforeClass
    public static void startGame() throws Exception {
        // The property supplies the site that test h reads back as siteUrls[1]. With it, the menu
        // has seven entries, 0 to 6.
        core = GameHarness.start("MoreGamesUrl: http://127.0.0.1:9/games\n");
        menu = core.screenManager;
    }

    /**
     * Reads the private pageIndex by reflection, so renaming that field breaks these tests.
     */
    static int entry() throws Exception {
        Field f = MenuScreen.class.getDeclaredField("pageIndex");
        f.setAccessible(true);
        return f.getInt(menu);
    }

    /** Walks right to a menu entry and selects it. */
    static void open(int index) throws Exception {
        // Steps right only and relies on the wrap from test b to reach any index. An index past
        // the last entry would loop forever.
        while (entry() != index) {
            GameHarness.key(GameHarness.action(Canvas.RIGHT));
        }
        GameHarness.key(GameHarness.action(Canvas.FIRE));
    }

    @Test
    public void a_startShowsTipLogosSoundQuestionAndPressKeyToTheMenu() throws Exception {
        assertFalse(core.tipBox.needsText());
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return menu.state == 1;
            }
        }));
        // Left soft answers yes to sound, which turns it on and gives state 2; key 5 then reaches
        // the menu.
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameCore.soundOn);
        assertEquals(2, menu.state);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(3, menu.state);
    }

    @Test
    public void b_leftAndRightWalkTheMenuAndWrap() throws Exception {
        // Left from entry 0 wraps to 6, and key 6 moves right like the right action does.
        assertEquals(0, entry());
        GameHarness.key(GameHarness.action(Canvas.LEFT));
        assertEquals(6, entry());
        GameHarness.key(GameHarness.action(Canvas.RIGHT));
        assertEquals(0, entry());
        GameHarness.key(Canvas.KEY_NUM6);
        assertEquals(1, entry());
    }

    @Test
    public void c_soundEntryTogglesAndReturns() throws Exception {
        open(3);
        assertEquals(4, menu.state);
        // Each left soft flips the sound setting.
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertFalse(GameCore.soundOn);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameCore.soundOn);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, menu.state);
    }

    @Test
    public void d_helpShowsTopicsAndTheirPages() throws Exception {
        open(4);
        assertEquals(5, menu.state);
        GameSettings gs = core.gameplay;
        assertEquals(0, gs.helpTopic);
        // Topics wrap: up from 0 gives 2, so there are three topics, and two downs from 2 give 1
        // (2, 0, 1).
        GameHarness.key(GameHarness.action(Canvas.UP));
        assertEquals(2, gs.helpTopic);
        GameHarness.key(GameHarness.action(Canvas.DOWN));
        GameHarness.key(GameHarness.action(Canvas.DOWN));
        assertEquals(1, gs.helpTopic);
        // Left soft opens page 1 of the topic and fills the text box; right soft goes back a page,
        // and a second right soft leaves help.
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, gs.helpPage);
        assertFalse(core.textBox.needsText());
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, gs.helpPage);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, menu.state);
    }

    @Test
    public void e_aboutShowsTheApplicationsProperties() throws Exception {
        open(5);
        assertEquals(6, menu.state);
        // The text built from aboutStrings must hold the name, developer and version words. The
        // failure message prints the whole text.
        String about = TextPainter.text(core.aboutStrings);
        assertTrue(about, about.indexOf("游戏") >= 0 && about.indexOf("开发者") >= 0 && about.indexOf("1.0") >= 0);
        // The ad player holds text while about is shown and needs it again once the screen is
        // left.
        assertFalse(core.gameplay.adPlayer.needsText());
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, menu.state);
        assertTrue(core.gameplay.adPlayer.needsText());
    }

    @Test
    public void f_continueWithoutSaveShowsTheNotice() throws Exception {
        // With no save, continue shows the notice, state 9.
        open(1);
        assertEquals(9, menu.state);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, menu.state);
    }

    @Test
    public void g_newGameAsksFirst() throws Exception {
        // New game first asks for confirmation (state 10), and right soft declines it.
        open(0);
        assertEquals(10, menu.state);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, menu.state);
    }

    @Test
    public void h_moreGamesShowsTheSiteThenOpensItAndQuits() throws Exception {
        // Entry 2, present only with the property, shows the site (state 7). Left soft opens it
        // and stops the program.
        open(2);
        assertEquals(7, menu.state);
        assertEquals("http://127.0.0.1:9/games", GameCore.siteUrls[1]);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertFalse(GameCore.running);
    }
}
