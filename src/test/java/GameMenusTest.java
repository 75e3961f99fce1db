/*
 * Plays mission 0, started with no extra properties, through its in-game menus by key presses: the
 * hero panel's tabs, the system menu, the map and a shop. The game is started once, and the tests
 * run in name order on that single shared game, each leaving it in play for the next. Later tests
 * build on earlier ones: d and e expect the level 3 and gear that b set. press turns game actions
 * into device key codes. openTab and closePanel enter and leave the hero panel at any depth.
 * message reads a private flag by reflection and waits for the pop-up to clear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menus of mission 0 through the keys: hero panel, system menu, map and shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenusTest {
    /**
     * Shared by every test; set only in startNewGame.
     */
    static GameCore core;
    static GameSettings gameplay;
    static Player hero;

    @BeforeClass
    public static void startNewGame() throws Exception {
        core = GameHarness.playMissionZero("");
        gameplay = core.gameplay;
        hero = core.player;
    }

    /**
     * The key code comes from the running canvas through GameHarness.action, so the tests do not
     * depend on the device's key layout.
     */
    static void press(int gameAction) throws Exception {
        GameHarness.key(GameHarness.action(gameAction));
    }

    static void press(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(gameAction);
        }
    }

    /** Opens the hero panel on a tab and enters it. */
    static void openTab(int tab) throws Exception {
        // Right soft opens the panel on tab 0, and each RIGHT moves one tab on. Test a checks that
        // closing the panel puts tabIndex back to 0.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(1, GameSettings.activeMenu);
        press(Canvas.RIGHT, tab);
        assertEquals(tab, gameplay.tabIndex);
        press(Canvas.DOWN);
    }

    /** Backs out of the panel, whatever the depth. */
    static void closePanel() throws Exception {
        // At most four presses; d reaches menuLevel 3, the deepest the tests go. The assertion
        // fails if the panel is still open.
        for (int i = 0; i < 4 && GameSettings.activeMenu == 1; i++) {
            GameHarness.key(GameHarness.RIGHT_SOFT);
        }
        assertEquals(0, GameSettings.activeMenu);
    }

    static boolean message() throws Exception {
        // messageVisible is private and read as 0 or 1. It is sampled before the wait, so true
        // means the last key put up a message; the wait then lasts until it reads 0, at most about
        // ten seconds.
        boolean shown = GameHarness.get(gameplay, "messageVisible") == 1;
        GameHarness.waitForZero(gameplay, "messageVisible");
        return shown;
    }

    @Test
    public void a_heroPanelTabsWrapEnterAndClose() throws Exception {
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(1, GameSettings.activeMenu);
        // The tabs run 0 to 8 and wrap both ways: LEFT from 0 gives 8, and RIGHT from 8 gives 0.
        press(Canvas.LEFT);
        assertEquals(8, gameplay.tabIndex);
        press(Canvas.RIGHT);
        assertEquals(0, gameplay.tabIndex);
        // DOWN enters tab 0 at menuLevel 0. FIRE two entries to the left stays at level 0, and one
        // further left it opens level 1; right soft steps back one level, then closes the panel.
        press(Canvas.DOWN);
        assertEquals(0, gameplay.menuLevel);
        press(Canvas.LEFT, 2);
        press(Canvas.FIRE);
        assertEquals(0, gameplay.menuLevel);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
        assertEquals(1, gameplay.menuLevel);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, gameplay.menuLevel);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
        assertEquals(0, gameplay.tabIndex);
    }

    @Test
    public void b_gearGoesToTheSlotsAndATwoHanderLocksTheSlotsAfterIt() throws Exception {
        // On the gear tab the third entry only brings a message. The first entry jumps to tab 2 to
        // pick a slot, and FIRE on the second slot puts item 0 into weaponSlots[1].
        openTab(1);
        press(Canvas.DOWN, 2);
        press(Canvas.FIRE);
        assertTrue(message());
        assertEquals(1, gameplay.tabIndex);

        press(Canvas.UP, 2);
        press(Canvas.FIRE);
        assertEquals(2, gameplay.tabIndex);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals(0, hero.weaponSlots[1]);

        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals(1, gameplay.tabIndex);
        // Here the fifth entry is refused with a message. The first entry goes into
        // weaponSlots[2], leaving the cursor on slot 2, and DOWN moves it to 7. One more DOWN goes
        // to menuLevel 2, where FIRE returns to tab 1 and the fifth entry goes into armorSlots[0].
        press(Canvas.DOWN, 4);
        press(Canvas.FIRE);
        assertTrue(message());
        press(Canvas.UP, 4);
        press(Canvas.FIRE);
        assertEquals(2, gameplay.tabIndex);
        assertEquals(0, hero.weaponSlots[2]);
        assertEquals(2, gameplay.cursor);
        press(Canvas.DOWN);
        assertEquals(7, gameplay.cursor);
        press(Canvas.DOWN);
        assertEquals(2, gameplay.menuLevel);
        press(Canvas.FIRE);
        assertEquals(1, gameplay.tabIndex);
        press(Canvas.DOWN, 4);
        press(Canvas.FIRE);
        assertEquals(4, hero.armorSlots[0]);

        // At level 3, the third entry goes into weaponSlots[0]. It then sets maxWeaponSlot to 0
        // and empties slots 1 and 2 to -1.
        hero.level = 3;
        closePanel();
        openTab(1);
        press(Canvas.DOWN, 2);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        GameHarness.frames(2);
        assertEquals(2, hero.weaponSlots[0]);
        assertEquals(0, hero.maxWeaponSlot);
        assertEquals(-1, hero.weaponSlots[1]);
        assertEquals(-1, hero.weaponSlots[2]);
        // Picking a slot after the locked one shows a message and stays on tab 2.
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertTrue(message());
        assertEquals(2, gameplay.tabIndex);
        press(Canvas.UP);
        assertEquals(0, gameplay.menuLevel);
        press(Canvas.LEFT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertTrue(message());
        press(Canvas.UP);
        closePanel();
        GameHarness.frames(2);
        // The stats are rebuilt from the level 3 base plus the gear: 12 attack and 2 defense.
        assertEquals(hero.attackAtLevel(3) + 12, hero.attack);
        assertEquals(hero.defenseAtLevel(3) + 2, hero.defense);
    }

    @Test
    public void c_aSkillGoesOnAQuickSlotAndItsInUseFlagFollows() throws Exception {
        // On the skills tab the fourth entry shows a message. The first entry (id 100) goes to
        // slot choice at menuLevel 2 and is put on quick slots 1 and 2, and skillTable[0][5] marks
        // it as in use.
        openTab(3);
        press(Canvas.DOWN, 3);
        press(Canvas.FIRE);
        assertTrue(message());
        press(Canvas.UP, 3);
        press(Canvas.FIRE);
        assertEquals(2, gameplay.menuLevel);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals(100, hero.quickSlots[1]);
        assertEquals(100, hero.quickSlots[2]);
        assertEquals(1, hero.skillTable[0][5]);

        // Skill 101 replacing slot 2 leaves skill 0 still marked, as slot 1 holds it. Once slot 1
        // gets 101 too, skillTable[0][5] drops to 0 and [1][5] is 1, so the flag follows whether
        // any quick slot holds the skill.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals(101, hero.quickSlots[2]);
        assertEquals(1, hero.skillTable[0][5]);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
        assertEquals(101, hero.quickSlots[1]);
        assertEquals(0, hero.skillTable[0][5]);
        assertEquals(1, hero.skillTable[1][5]);
        closePanel();
    }

    @Test
    public void d_itemsTabPutsOnARingUsesAndAssignsAPotion() throws Exception {
        // One of item 12 raises the private itemCount to 2. Its entry sets accessory to 0 and adds
        // 3 to b's attack.
        hero.items[12][6] = 1;
        openTab(4);
        assertEquals(2, GameHarness.get(gameplay, "itemCount"));
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(0, hero.accessory);
        assertTrue(message());
        GameHarness.frames(2);
        assertEquals(hero.attackAtLevel(3) + 12 + 3, hero.attack);

        // FIRE on the first entry goes to menuLevel 2 and again to 3, the quick slot choice; two
        // LEFT presses and FIRE put it in quickSlots[3].
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertEquals(2, gameplay.menuLevel);
        press(Canvas.FIRE);
        assertEquals(3, gameplay.menuLevel);
        press(Canvas.LEFT, 2);
        press(Canvas.FIRE);
        assertEquals(0, hero.quickSlots[3]);

        GameHarness.key(GameHarness.RIGHT_SOFT);
        press(Canvas.DOWN);
        // At full hp the potion only shows a message and is not used. At hp 10 one is used, hp
        // rises and the menu falls back to level 1.
        int count = hero.items[0][6];
        hero.hp = hero.maxHp;
        press(Canvas.FIRE);
        assertTrue(message());
        assertEquals(count, hero.items[0][6]);
        hero.hp = 10;
        press(Canvas.FIRE);
        assertEquals(1, gameplay.menuLevel);
        assertEquals(count - 1, hero.items[0][6]);
        assertTrue(hero.hp > 10);
        closePanel();
    }

    @Test
    public void e_optionsToggleAndTheirDescriptionScrolls() throws Exception {
        openTab(5);
        // The second option flips between 0 and 1 (1 - option), and the private scrollPos falling
        // shows its description scrolling.
        int option = hero.options[1];
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(1 - option, hero.options[1]);
        int pos = GameHarness.get(gameplay, "scrollPos");
        GameHarness.frames(3);
        assertTrue(GameHarness.get(gameplay, "scrollPos") < pos);
        closePanel();
        // After the panel closes, with one of item 5 and mp at 1, the game uses the item by
        // itself: mp rises and the count goes to 0.
        hero.items[5][6] = 1;
        hero.mp = 1;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return hero.mp > 1;
            }
        }));
        assertEquals(0, hero.items[5][6]);
    }

    @Test
    public void f_questListAndMissionInfo() throws Exception {
        openTab(6);
        // The quest list cursor wraps: UP twice from 1 lands on questCount() - 1.
        press(Canvas.DOWN);
        assertEquals(1, gameplay.cursor);
        press(Canvas.UP, 2);
        assertEquals(hero.questCount() - 1, gameplay.cursor);
        // Tab 7 fills infoText[1] with as many entries as entry 1 of mission.str and gives the
        // text box its text.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        press(Canvas.RIGHT);
        GameHarness.frames(2);
        assertEquals(GameCore.loadStrings("mission.str")[1].length, gameplay.infoText[1].length);
        assertFalse(core.textBox.needsText());
        closePanel();
    }

    @Test
    public void g_systemMenuHelpSoundAndReturn() throws Exception {
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(2, GameSettings.activeMenu);
        press(Canvas.UP, 3);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, gameplay.screenState);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, gameplay.screenState);
        press(Canvas.DOWN);
        boolean sound = GameCore.soundOn;
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(2, gameplay.screenState);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(!sound, GameCore.soundOn);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        press(Canvas.UP, 2);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
    }

    @Test
    public void h_theMapCentresOnTheMissionScrollsWithinItsBoundsAndCloses() throws Exception {
        GameHarness.key(Canvas.KEY_NUM1);
        assertEquals(7, GameSettings.activeMenu);
        // The map centres a 170 by 200 area and adds 26 and 45. For example, a 240 wide screen
        // gives (240 - 170) / 2 + 26 = 61.
        int px = (GameCore.screenWidth - 170) / 2 + 26;
        int py = (GameCore.screenHeight - 200) / 2 + 45;
        assertEquals(px, gameplay.mapOffsetX);
        // Holding RIGHT for 50 frames stops at px - (layoutWidth - 118), and LEFT brings it back
        // to px. UP leaves mapOffsetY at py, with mapScroll at 1.
        GameHarness.hold(GameHarness.action(Canvas.RIGHT), 50);
        assertEquals(px - (gameplay.layoutWidth - 118), gameplay.mapOffsetX);
        GameHarness.hold(GameHarness.action(Canvas.LEFT), 50);
        assertEquals(px, gameplay.mapOffsetX);
        GameHarness.hold(GameHarness.action(Canvas.UP), 20);
        assertEquals(py, gameplay.mapOffsetY);
        assertEquals(1, gameplay.mapScroll);
        // Key 1 toggles the map, and right soft also closes it.
        GameHarness.key(Canvas.KEY_NUM1);
        assertEquals(0, GameSettings.activeMenu);
        GameHarness.key(Canvas.KEY_NUM1);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
    }

    @Test
    public void i_theShopBuysSellsAndReturnsToPlay() throws Exception {
        // Key 0 at scene object 50 and then key 5 open the shop (activeMenu 8).
        GameHarness.walkTo(core.scene.posX(core.scene.find((short) 50)));
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(8, GameSettings.activeMenu);
        hero.money = 1000;
        int potions = hero.items[0][6];
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.LEFT_SOFT);
        press(Canvas.LEFT);
        // LEFT from the opening quantity gives 99 minus the potions held. Three RIGHT presses then
        // set 3, bought for 30, which is 10 each.
        assertEquals(99 - potions, GameHarness.get(gameplay, "quantity"));
        press(Canvas.RIGHT, 3);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(potions + 3, hero.items[0][6]);
        assertEquals(970, hero.money);

        // Item 13 costs 3000: with 970 only noMoneyShown appears, and it clears by itself; with
        // 5000 it is bought and 2000 is left.
        press(Canvas.UP, 5);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, GameHarness.get(gameplay, "noMoneyShown"));
        assertTrue(GameHarness.waitForZero(gameplay, "noMoneyShown"));
        assertEquals(0, hero.items[13][6]);
        hero.money = 5000;
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, hero.items[13][6]);
        assertEquals(2000, hero.money);

        // flags[2] set makes item 20 buyable for 1000; the later purchase costs 5. The flag is
        // cleared again so later tests see it unset.
        gameplay.flags[2] = 1;
        press(Canvas.DOWN, 2);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, hero.items[20][6]);
        assertEquals(1000, hero.money);
        press(Canvas.UP, 15);
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(995, hero.money);
        gameplay.flags[2] = 0;

        // In the sell list, item 12 stays at 1, while item 13 sells for 1500, half its price.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        press(Canvas.DOWN);
        GameHarness.key(GameHarness.LEFT_SOFT);
        press(Canvas.DOWN);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(1, hero.items[12][6]);
        press(Canvas.DOWN);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(0, hero.items[13][6]);
        assertEquals(995 + 1500, hero.money);
        press(Canvas.UP, 2);
        GameHarness.key(GameHarness.LEFT_SOFT);
        // LEFT then selling takes every potion at 5 each and clears quick slots 0 and 3, which
        // held it, back to -1.
        press(Canvas.LEFT);
        int all = hero.items[0][6];
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(0, hero.items[0][6]);
        assertEquals(995 + 1500 + all * 5, hero.money);
        assertEquals(-1, hero.quickSlots[0]);
        assertEquals(-1, hero.quickSlots[3]);

        // Leaving the shop sets object 50's status to 0 and starts a script, which key 5 ends.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
        assertEquals(0, core.scene.getStatus(core.scene.find((short) 50)));
        assertTrue(core.script.running);
        GameHarness.key(Canvas.KEY_NUM5);
        assertFalse(core.script.running);
    }

    @Test
    public void j_quitAsksThenWipesBackToTheMainMenu() throws Exception {
        // The system menu's quit entry asks first (screenState 3), and right soft cancels.
        // Confirming gives activeMenu 3, then the game reaches state 2, the state
        // GameHarness.start waits for at launch.
        GameHarness.key(GameHarness.LEFT_SOFT);
        press(Canvas.UP);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(3, gameplay.screenState);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, gameplay.screenState);
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals(3, GameSettings.activeMenu);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.state == 2;
            }
        }));
    }
}
