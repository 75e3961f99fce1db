/*
 * Drives one new game through a chain of JUnit tests that share a single GameCore and Player, set
 * up once before the class. Name-ascending order is required because each test starts where the
 * last one left the hero, the scene slots and any open script or screen. Each test pushes keys and
 * frames through GameHarness, then reads fields of GameCore, GameSettings, Options, Player and the
 * scene. Renaming or reordering the tests breaks the chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import engine.render.ScreenBuffer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game scene from the program's start: new game, playing mission 0, the shop NPC, the door. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSceneTest {
    /**
     * Static so that every test sees the same game, whose state carries over from test to test.
     */
    static GameCore core;
    static Player hero;

    @BeforeClass
    public static void startNewGame() throws Exception {
        core = GameHarness.newGame("");
        hero = core.player;
    }

    @Test
    public void a_newGamePlaysTheOpeningThenMissionZero() throws Exception {
        assertEquals(0, GameSettings.nextMission);
        assertEquals("1.mid", GameCore.music);
        assertTrue(core.script.running);
        assertTrue(Options.locked);
        // Two key-5 presses step through the opening script. After them the lock is off, the shop
        // NPC (id 50) is in the scene, and no menu is open.
        GameHarness.key(Canvas.KEY_NUM5);
        GameHarness.key(Canvas.KEY_NUM5);
        assertFalse(core.script.running);
        assertFalse(Options.locked);
        // find returns -1 when no entity has that id.
        assertTrue(core.scene.find((short) 50) != -1);
        assertEquals(0, GameSettings.activeMenu);
    }

    @Test
    public void b_heroWalksFallsAndTheCameraFollows() throws Exception {
        // Holding up for three ticks and then waiting 15 frames must leave the hero back at the
        // height he started from.
        int y = hero.posY(0);
        GameHarness.hold(GameHarness.action(Canvas.UP), 3);
        GameHarness.frames(15);
        assertEquals(y, hero.posY(0));
        int x = hero.posX(0);
        // The camera offset is taken before the walk: moving about 200 to the right must carry the
        // hero past +150 and scroll the buffer right.
        int cam = engine.render.ScreenBuffer.getOffsetX();
        GameHarness.walkTo(x + 200);
        assertTrue(hero.posX(0) > x + 150);
        assertTrue(engine.render.ScreenBuffer.getOffsetX() > cam);
    }

    @Test
    public void c_attackHurtsAndClearsAnEnemyWhichPays() throws Exception {
        int slot = core.scene.find((short) 1);
        // Stops 24 short of enemy id 1 so that the first strike reaches it.
        GameHarness.walkTo(core.scene.posX(slot) - 24);
        int exp = hero.exp, money = hero.money, life = core.scene.hp[slot];
        GameHarness.key(Canvas.KEY_NUM5);
        assertTrue(core.scene.hp[slot] < life);
        // Up to six more strikes, 6 frames apart, stopping once the slot is cleared, so the test
        // does not rest on the enemy's exact hp.
        for (int i = 0; i < 6 && !core.scene.isCleared(slot); i++) {
            GameHarness.frames(6);
            GameHarness.key(Canvas.KEY_NUM5);
        }
        assertTrue(core.scene.isCleared(slot));
        // The gained exp may already have rolled into a pending level, so either one counts.
        assertTrue(hero.exp > exp || hero.pendingLevels > 0);
        assertTrue(hero.money > money);
        // Exactly one, because this is the first enemy cleared in the shared game.
        assertEquals(1, hero.enemiesDefeated);
    }

    @Test
    public void d_anEnemysTouchHurtsAndMakesTheHeroBlinkAndAStrikeHitsItBehindTheHero() throws Exception {
        int slot = core.scene.find((short) 2);
        int hp = hero.hp;
        GameHarness.walkTo(core.scene.posX(slot));
        // waitFor's result is asserted, so a timeout fails the test instead of passing silently.
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return hero.blinkTimer > 0;
            }
        }));
        assertTrue(hero.hp < hp);
        // Turns the hero away from the enemy (right when it is on his left), so the strike that
        // follows must reach behind him.
        GameHarness.key(GameHarness.action(core.scene.posX(slot) < hero.posX(0) ? Canvas.RIGHT : Canvas.LEFT));
        int life = core.scene.hp[slot];
        GameHarness.key(Canvas.KEY_NUM5);
        assertTrue(core.scene.hp[slot] < life);
    }

    @Test
    public void e_aQuickSlotPotionHealsAndIsUsedUpAndABuffShowsItsLabel() throws Exception {
        // hp set to 10 so a heal shows. Column 6 of items is read as the carried count of an item
        // throughout these tests.
        hero.hp = 10;
        int count = hero.items[0][6];
        GameHarness.key(Canvas.KEY_NUM3);
        assertTrue(hero.hp > 10);
        assertEquals(count - 1, hero.items[0][6]);

        // Gives one of item 6 and puts it in quick slot 1, which key 7 uses.
        hero.items[6][6] = 1;
        hero.quickSlots[1] = 6;
        GameHarness.key(Canvas.KEY_NUM7);
        assertEquals(1, hero.firstEffect);
        // Forcing the buff's time to 1 lets it run out within three frames, which clears
        // firstEffect back to 0.
        hero.firstBuffTime = 1;
        GameHarness.frames(3);
        assertEquals(0, hero.firstEffect);
    }

    @Test
    public void f_keyZeroAtTheShopNpcPlaysItsSceneWhichOpensTheShop() throws Exception {
        // Clears the blink left over from the touch in test d.
        hero.blinkTimer = 0;
        GameHarness.walkTo(core.scene.posX(core.scene.find((short) 50)));
        // Key 0 beside NPC 50 starts its script. One key 5 leads to the shop, menu 8, with nothing
        // bought yet.
        GameHarness.key(Canvas.KEY_NUM0);
        assertTrue(core.script.running);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(8, GameSettings.activeMenu);
        assertEquals(0, core.gameplay.buyCount);
        // Right soft closes the shop while the script is still running; one more key 5 ends the
        // script.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
        assertTrue(core.script.running);
        GameHarness.key(Canvas.KEY_NUM5);
        assertFalse(core.script.running);
        assertEquals(0, core.scene.getStatus(core.scene.find((short) 50)));
    }

    @Test
    public void g_theDoorAsksForTheActivationFirst() throws Exception {
        GameHarness.walkTo(core.scene.posX(core.scene.find((short) 99)));
        GameHarness.frames(3);
        GameHarness.key(Canvas.KEY_NUM0);
        // Without the activation the door does not change the mission: the core switches to state
        // 4 and nextMission stays 0.
        assertEquals(4, GameCore.state);
        assertEquals(0, GameSettings.nextMission);
        GameHarness.frames(3);
        assertEquals(0, core.gameplay.scrollX);
    }

    /** With the activation set as bought, the story's doors lead 0, 2, 12, 2, 0, the hub and on to mission 13. */
    @Test
    public void h_theStorysDoorsLeadFromMissionZeroToTheHubAndOnToMission13() throws Exception {
        // Right soft leaves the screen that door 99 opened in test g.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        // Marks the activation as bought, which lets door 99 move on.
        core.gameplay.flags[0] = 1;
        // throughDoor(id, mission) takes the door with that id and expects to arrive at that
        // mission; dialogStep reads 3 at mission 12, 5 back at 0, 6 in the hub (100) and 7 at 13.
        GameHarness.throughDoor(99, 2);
        GameHarness.throughDoor(99, 12);
        assertEquals(3, core.gameplay.dialogStep);
        GameHarness.throughDoor(98, 2);
        GameHarness.throughDoor(98, 0);
        assertEquals(5, core.gameplay.dialogStep);
        GameHarness.throughDoor(97, 100);
        assertEquals(6, core.gameplay.dialogStep);
        // the hub's play screen paints the hero in his colour at his place
        Image frame = Image.createImage(GameCore.screenWidth, GameCore.screenHeight);
        hero.draw(frame.getGraphics());
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, hero.posX(0) - ScreenBuffer.getOffsetX(), hero.posY(0) + 12 - ScreenBuffer.getOffsetY(), 1, 1);
        assertEquals(0xF0F0F0, pixel[0] & 0xFFFFFF);
        GameHarness.throughDoor(80, 13);
        assertEquals(7, core.gameplay.dialogStep);
    }
}
