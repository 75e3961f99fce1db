/*
 * Drives one game of mission 0, started with a "SpendLimit: 15" property, through its billing
 * screen by simulated key presses and checks what each order changes. The game is started once in
 * startNewGame and shared through static fields, and the tests run in name order, each starting
 * from wherever the previous one left the game: b and c rely on no order having been paid yet, and
 * d checks the flags left by its own three purchases. The helpers chain as openAtTheDoor, then
 * order, then paid. Together they walk to door 99, reach the order list and mark the order done.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The billing screen from the door of mission 0, the purchase checks, and the rewards behind the paywall. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {
    /**
     * Static so that every test method sees the single game started by startNewGame.
     */
    static GameCore core;
    static GameSettings gameplay;

    @BeforeClass
    public static void startNewGame() throws Exception {
        // The property line is appended to the descriptor written by GameHarness.start;
        // playMissionZero returns with mission 0 in play (GameCore.state 3).
        core = GameHarness.playMissionZero("SpendLimit: 15\n");
        gameplay = core.gameplay;
    }

    /** Walks to the door of mission 0 and presses 0: the billing screen of the activation. */
    static void openAtTheDoor() throws Exception {
        // The door is located by its scene id 99, and walkTo stops within 3 pixels of its x.
        GameHarness.walkTo(core.scene.posX(core.scene.find((short) 99)));
        GameHarness.key(Canvas.KEY_NUM0);
        // State 4 is the billing screen, and the tests read state 3 as being back in play.
        assertEquals(4, GameCore.state);
    }

    /** Pages to the end of the description and orders: the stand-in's list. */
    static void order() throws Exception {
        // Key 8 pages forward; isAtEnd is true once page reaches pageCount() - 1, so the loop
        // stops on the last page.
        while (!gameplay.adPlayer.isAtEnd()) {
            GameHarness.key(Canvas.KEY_NUM8);
        }
        // The order is taken only from the last page; test a shows that left soft on page 1 of 2
        // leaves billing idle.
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, core.billing.state);
    }

    @Test
    public void a_pageZeroPagesTheDescriptionScrollsTheSpendLimitAndReturns() throws Exception {
        openAtTheDoor();
        // The description fills two pages, and currentPage counts from 1.
        assertEquals(2, gameplay.adPlayer.pageCount());
        assertEquals(1, gameplay.adPlayer.currentPage());
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(core.billing.stateIdle, core.billing.state);
        // Keys 8 and 2 page forward and back, and so do the DOWN and UP game actions.
        GameHarness.key(Canvas.KEY_NUM8);
        assertEquals(2, gameplay.adPlayer.currentPage());
        GameHarness.key(Canvas.KEY_NUM2);
        assertEquals(1, gameplay.adPlayer.currentPage());
        GameHarness.key(GameHarness.action(Canvas.DOWN));
        assertEquals(2, gameplay.adPlayer.currentPage());
        GameHarness.key(GameHarness.action(Canvas.UP));
        assertEquals(1, gameplay.adPlayer.currentPage());

        // While the spend limit line scrolls, scrollX falls frame by frame.
        int x = gameplay.scrollX;
        GameHarness.frames(3);
        assertTrue(gameplay.scrollX < x);
        // Pushing scrollX far out makes the scroller enter scrollState 1, after which scrollX
        // grows again.
        gameplay.scrollX = -2000;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return gameplay.scrollState == 1;
            }
        }));
        x = gameplay.scrollX;
        GameHarness.frames(3);
        assertTrue(gameplay.scrollX > x);

        // Right soft leaves billing for play with no menu open (activeMenu 0).
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, GameCore.state);
        assertEquals(0, GameSettings.activeMenu);
    }

    @Test
    public void b_orderingEndsUnpaidAndTheRightKeyCancels() throws Exception {
        // The money is kept so the test can show that an order which ends unpaid changes nothing.
        int money = core.player.money;
        openAtTheDoor();
        order();
        // DOWN keeps the list (state 1). Left soft then moves to stateConfirm, a second left soft
        // to state 5 on the same screen, and a third back to play.
        GameHarness.key(GameHarness.action(Canvas.DOWN));
        assertEquals(1, core.billing.state);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(core.billing.stateConfirm, core.billing.state);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(5, core.billing.state);
        assertEquals(4, GameCore.state);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(3, GameCore.state);
        // flags[0] still 0 and the money unchanged show that nothing was granted.
        assertEquals(0, gameplay.flags[0]);
        assertEquals(money, core.player.money);

        // Right soft from the list, and right soft from the confirm step, each return to play with
        // billing idle and nextMission still 0.
        openAtTheDoor();
        order();
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, GameCore.state);
        openAtTheDoor();
        order();
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, GameCore.state);
        assertEquals(core.billing.stateIdle, core.billing.state);
        assertEquals(0, GameSettings.nextMission);
    }

    @Test
    public void c_withNothingBoughtTheSystemMenuAndTheHeroDownNeverPass() throws Exception {
        // Left soft opens the system menu (activeMenu 2) and a second left soft gives screenState
        // 4; after DOWN and left soft the screen stays 4 and play (state 3) is kept.
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(2, GameSettings.activeMenu);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(4, gameplay.screenState);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.action(Canvas.DOWN));
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(4, gameplay.screenState);
        assertEquals(3, GameCore.state);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);

        // Zero hp opens menu 12. Left soft from it leads to offerPage 3, and the last left soft
        // returns to play with hp above 0.
        core.player.hp = 0;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameSettings.activeMenu == 12;
            }
        }));
        GameHarness.frames(3);
        assertEquals(3, GameCore.state);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return core.player.offerPage == 3;
            }
        }));
        GameHarness.frames(2);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameSettings.activeMenu == 0 && core.player.hp > 0;
            }
        }));
        assertEquals(3, GameCore.state);
    }

    /** The stand-in never takes a payment: the test marks the order done, as a paid one would be; 返回 leaves. */
    static void paid() throws Exception {
        // Setting stateDone directly is enough for the game: within three frames it applies the
        // order's reward and sets billing back to idle.
        core.billing.state = core.billing.stateDone;
        GameHarness.frames(3);
        assertEquals(core.billing.stateIdle, core.billing.state);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(3, GameCore.state);
    }

    @Test
    public void d_paidOrdersApplyTheirRewardOnceAndTheFlagsAreSavedAndReadBack() throws Exception {
        // The door's order sets flags[0] and adds 3000 money.
        int money = core.player.money;
        openAtTheDoor();
        order();
        paid();
        assertEquals(1, gameplay.flags[0]);
        assertEquals(money + 3000, core.player.money);

        // This time the system menu's second entry does open billing (state 4); its order sets
        // flags[2], and afterwards the system menu (activeMenu 2) is shown again.
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.action(Canvas.DOWN));
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(4, GameCore.state);
        order();
        paid();
        assertEquals(1, gameplay.flags[2]);
        assertEquals(2, GameSettings.activeMenu);
        GameHarness.key(GameHarness.RIGHT_SOFT);

        // enterState(0, 1) opens the order behind flags[1] without a door or menu.
        gameplay.enterState(0, 1);
        GameHarness.frames(2);
        order();
        paid();
        assertEquals(1, gameplay.flags[1]);

        // With item 2 at 995, and both hp and mp at 0, losing the hero now opens billing (state 4)
        // rather than menu 12.
        core.player.items[2][6] = 995;
        core.player.mp = 0;
        core.player.hp = 0;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.state == 4;
            }
        }));
        order();
        paid();
        // This order tops item 2 up to 1000, refills hp and mp to their maxima, sets
        // statusFlags[0] and starts blinkTimer. The money still shows only the first +3000.
        assertEquals(1000, core.player.items[2][6]);
        assertEquals(core.player.maxHp, core.player.hp);
        assertEquals(core.player.maxMp, core.player.mp);
        assertEquals(1, core.player.statusFlags[0]);
        assertTrue(core.player.blinkTimer > 0);
        assertEquals(0, GameSettings.activeMenu);
        assertEquals(money + 3000, core.player.money);

        // The three bought flags are stored in slot 2, record 4, as {1, 1, 1, 0}.
        byte[] bought = {1, 1, 1, 0};
        assertArrayEquals(bought, SaveStore.readSlot((byte) 2, 4));
        // Left soft, UP, left soft, left soft quits to the main menu, the same path as in
        // GameMenusTest j; the new game then reads the flags back unchanged.
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.action(Canvas.UP));
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.newGameFromMenu(core);
        assertArrayEquals(bought, gameplay.flags);
    }
}
