/*
 * Plays through mission 0 once and then checks the progress screens in name order on that one
 * game. Each test leaves the hero in a mission or in the hub (100) for the next. play jumps to a
 * mission and story step, clear kills enemies by id through hero.hit, and waitMenu waits for a
 * menu in core state 3. newQuest, questDoneInTheHub and fall drive pages that recur across tests,
 * and waitsWhileLocked shows that the end-of-mission check holds off while keys are locked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Progress screens: level-up, save point and continue, hero down, and (from a mission and story
 * step, as the missions past the activation are) quests, rewards, mission end and time up.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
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
     * Waits for the menu together with core state 3. The assertion message names the menu when the
     * wait times out.
     */
    static void waitMenu(final int menu) throws Exception {
        assertTrue("menu " + menu, GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameSettings.activeMenu == menu && GameCore.state == 3;
            }
        }));
    }

    /** Goes to a mission at a story step the way a door does: the wipe, then the scene load. */
    static void play(int mission, int step) throws Exception {
        // Sets the target mission, stage 0 and story step, then starts the wipe. Three frames let
        // it begin before waiting for the mission to load.
        GameSettings.nextMission = (byte) mission;
        GameSettings.nextStage = 0;
        gameplay.dialogStep = (byte) step;
        gameplay.startWipeIn();
        GameHarness.frames(3);
        GameHarness.waitMission(mission);
    }

    /** Clears the enemies with these ids, as the hero's strikes do. */
    static void clear(int from, int to) throws Exception {
        for (int id = from; id <= to; id++) {
            // Zeroing exp before each kill keeps the kills from reaching a level-up page.
            hero.exp = 0;
            hero.hit(core.scene.find((short) id), 999);
        }
    }

    /** While the hero is locked (a scene's keys) the quest check waits; then it goes on. */
    static void waitsWhileLocked() throws Exception {
        // For 55 frames under the lock no menu may open. Unlocking lets the held-back check show
        // its page.
        Options.locked = true;
        GameHarness.frames(55);
        assertEquals(0, GameSettings.activeMenu);
        Options.locked = false;
    }

    /** Waits for the next wave's scene (or the mission-end page) and reads the scene. */
    static void nextWave() throws Exception {
        // Stops at either a running scene script or menu 9, the mission-end page. Key 5 is pressed
        // only when a script runs.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return core.script.running || GameSettings.activeMenu == 9;
            }
        });
        if (core.script.running) {
            GameHarness.key(Canvas.KEY_NUM5);
        }
    }

    /** The entering scene shows quest n's 新任务 page with its row 进行中; key 5 leaves it open, key 0 closes it. */
    static void newQuest(int n) throws Exception {
        // The quest page is menu 10, showing quest n as current with status 0.
        waitMenu(10);
        assertEquals(n, hero.currentQuest);
        assertEquals(0, hero.questStatus[n]);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(10, GameSettings.activeMenu);
        GameHarness.key(Canvas.KEY_NUM0);
    }

    /** From the mission-end page to the hub, whose scene marks quest n 完成. */
    static void questDoneInTheHub(int n) throws Exception {
        // Key 0 leaves the mission-end page. The hub then plays a scene, and getting through it
        // with key 5 sets the quest's status to 1.
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(100);
        assertTrue(core.script.running);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(1, hero.questStatus[n]);
    }

    /** Hero down, the first page (the revive offer, which every fall shows) answered with soft key first, the second with second. */
    static void fall(int first, int second) throws Exception {
        // hp 0 brings up menu 12. offerPage 0 is the revive offer, and after the first answer the
        // test waits for page 3 before giving the second.
        hero.hp = 0;
        waitMenu(12);
        GameHarness.frames(3);
        assertEquals(0, hero.offerPage);
        GameHarness.key(first);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return hero.offerPage == 3;
            }
        }));
        GameHarness.frames(2);
        GameHarness.key(second);
    }

    @Test
    public void a_levelUpShowsThePagesAndAppliesThePendingLevels() throws Exception {
        // One exp short of the maximum, so the kill brings up the level-up menu 4 with one pending
        // level while level already reads 2.
        hero.exp = hero.maxExp - 1;
        hero.hit(core.scene.find((short) 1), 999);
        waitMenu(4);
        assertEquals(1, hero.pendingLevels);
        assertEquals(2, hero.level);
        // Key 5 keeps the level pending. Key 0 applies it, refills hp to hpAtLevel(2), and three
        // more key-0 presses page through dialogPage 0, 1, 2 and close the menu.
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(1, hero.pendingLevels);
        GameHarness.key(Canvas.KEY_NUM0);
        assertEquals(0, hero.pendingLevels);
        assertEquals(2, hero.level);
        assertEquals(hero.hpAtLevel(2), hero.hp);
        assertEquals(0, gameplay.dialogPage);
        GameHarness.key(Canvas.KEY_NUM0);
        assertEquals(1, gameplay.dialogPage);
        GameHarness.key(Canvas.KEY_NUM0);
        assertEquals(2, gameplay.dialogPage);
        GameHarness.key(Canvas.KEY_NUM0);
        assertEquals(0, GameSettings.activeMenu);
    }

    @Test
    public void b_theSavePointSavesAndContinueRestoresIt() throws Exception {
        // Key 0 at save point 51, then key 5, opens save menu 6.
        GameHarness.walkTo(core.scene.posX(core.scene.find((short) 51)));
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.key(Canvas.KEY_NUM5);
        waitMenu(6);
        // These values are changed after the menu opens but before left soft saves, so the save
        // must hold them. A first value other than -1 in slot 1 means it was written.
        hero.money = 1234;
        hero.items[4][6] = 7;
        hero.itemsCollected = 5;
        hero.options[2] = 1;
        hero.questStatus[1] = 1;
        hero.challengeFlags[5] = 1;
        int explored = hero.mapsExplored;
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.frames(3);
        assertTrue(SaveStore.readSlot((byte) 1, 1)[0] != -1);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals(0, GameSettings.activeMenu);
        GameHarness.frames(3);
        int x = hero.posX(0);

        // Zeroes some of the saved values so that continue has to bring them back. The soft-key
        // and up presses lead out to the main menu.
        hero.money = 0;
        hero.items[4][6] = 0;
        hero.options[2] = 0;
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.action(Canvas.UP));
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.toMainMenu(core);
        // Level 9 is set before firing continue; the restore must put back level 2, step 0 and the
        // saved values, and place the hero more than 32 from where he stood after saving.
        hero.level = 9;
        GameHarness.key(GameHarness.action(Canvas.FIRE));
        GameHarness.waitMission(0);
        assertEquals(2, hero.level);
        assertEquals(1234, hero.money);
        assertEquals(7, hero.items[4][6]);
        assertEquals(5, hero.itemsCollected);
        assertEquals(1, hero.options[2]);
        assertEquals(1, hero.questStatus[1]);
        assertEquals(1, hero.challengeFlags[5]);
        assertEquals(explored, hero.mapsExplored);
        assertEquals(0, gameplay.dialogStep);
        assertTrue(Math.abs(hero.posX(0) - x) > 32);
    }

    @Test
    public void c_heroDownRetriesWhileTheGaugeLastsThenGoesToTheHub() throws Exception {
        // With gauge 2, left then left retries in mission 0: hp comes back, the gauge drops to 1
        // and statusFlags[0] becomes 1.
        hero.gauge = 2;
        int explored = hero.mapsExplored;
        fall(GameHarness.LEFT_SOFT, GameHarness.LEFT_SOFT);
        assertEquals(1, hero.statusFlags[0]);
        GameHarness.waitMission(0);
        assertTrue(hero.hp > 0);
        assertEquals(1, hero.gauge);
        assertEquals(explored, hero.mapsExplored);

        // Right then left goes to the hub with the gauge refilled and one more map explored; right
        // then right also ends in the hub.
        fall(GameHarness.RIGHT_SOFT, GameHarness.LEFT_SOFT);
        GameHarness.waitMission(100);
        assertEquals(hero.gaugeMax, hero.gauge);
        assertEquals(explored + 1, hero.mapsExplored);

        fall(GameHarness.RIGHT_SOFT, GameHarness.RIGHT_SOFT);
        GameHarness.waitMission(100);
        assertTrue(hero.hp > 0);
        assertEquals(hero.gaugeMax, hero.gauge);
    }

    @Test
    public void d_mission24ShowsItsQuestCompletesAndTheHubRewards() throws Exception {
        // Mission 23 at step 7. After its scene, the set activation lets door 99 lead to mission
        // 24, whose arrival scene shows quest 0.
        hero.level = 10;
        play(23, 7);
        GameHarness.key(Canvas.KEY_NUM5);
        gameplay.flags[0] = 1;
        GameHarness.walkTo(core.scene.posX(core.scene.find((short) 99)));
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(24);
        assertTrue(core.script.running);
        GameHarness.key(Canvas.KEY_NUM5);
        newQuest(0);
        GameHarness.frames(2);
        assertTrue(gameplay.active);

        // Clearing enemies 1 to 3 and waiting 60 frames opens no menu. Clearing 4 ends the mission
        // once the lock is lifted, with rewardItem -1, meaning no item.
        clear(1, 3);
        GameHarness.frames(60);
        assertEquals(0, GameSettings.activeMenu);
        clear(4, 4);
        waitsWhileLocked();
        waitMenu(9);
        assertEquals(-1, hero.rewardItem);

        // The hub at step 10 plays a scene, then reward menu 5 opens: key 5 keeps it and key 0
        // closes it, adding three potions and completing quest 0.
        int potions = hero.items[1][6];
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(100);
        assertEquals(10, gameplay.dialogStep);
        GameHarness.key(Canvas.KEY_NUM5);
        waitMenu(5);
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(5, GameSettings.activeMenu);
        GameHarness.key(Canvas.KEY_NUM0);
        assertEquals(0, GameSettings.activeMenu);
        assertEquals(potions + 3, hero.items[1][6]);
        assertEquals(1, hero.questStatus[0]);
    }

    @Test
    public void e_mission45MovesTheStoryAtTheFirstHalfAndEndsAtTheSecondFoughtByKeysItsQuestDoneInTheHub() throws Exception {
        // At step 17, clearing enemies 0 to 8 leaves the story alone. Clearing 9 moves it to 18,
        // but only after the lock is lifted.
        play(45, 15);
        GameHarness.key(Canvas.KEY_NUM5);
        newQuest(1);
        assertEquals(17, gameplay.dialogStep);
        clear(0, 8);
        GameHarness.frames(3);
        assertEquals(17, gameplay.dialogStep);
        clear(9, 9);
        waitsWhileLocked();
        assertEquals(17, gameplay.dialogStep);
        GameHarness.frames(3);
        assertEquals(18, gameplay.dialogStep);
        assertTrue(core.script.running);
        GameHarness.key(Canvas.KEY_NUM5);
        // After that scene, enemies 10 to 19 are fought with keys to reach the mission end.
        GameHarness.fight(10, 19);
        waitMenu(9);
        questDoneInTheHub(1);
    }

    @Test
    public void f_mission72EndsWhenItsFourAreClearedAndItsQuestIsDoneInTheHub() throws Exception {
        // Mission 72 from step 25 shows quest 2 at step 27, and clearing enemies 0 to 3 ends it.
        play(72, 25);
        GameHarness.key(Canvas.KEY_NUM5);
        newQuest(2);
        assertEquals(27, gameplay.dialogStep);
        clear(0, 3);
        waitsWhileLocked();
        waitMenu(9);
        questDoneInTheHub(2);
    }

    @Test
    public void g_aChallengeRewardsItsItemOnceAndShowsTheSecondPage() throws Exception {
        play(115, 0);
        GameHarness.key(Canvas.KEY_NUM5);
        // The first clear of challenge 115 sets challengeFlags[0], gives item 24 once and marks
        // collection[10].
        clear(30, 35);
        waitsWhileLocked();
        waitMenu(9);
        assertEquals(1, hero.challengeFlags[0]);
        assertEquals(24, hero.rewardItem);
        assertEquals(1, hero.items[24][6]);
        assertEquals(1, gameplay.collection[10]);
        // Key 0 turns to the second page, where rewardItem becomes -100 and menu 9 stays open; a
        // second key 0 leaves.
        GameHarness.key(Canvas.KEY_NUM0);
        assertEquals(-100, hero.rewardItem);
        assertEquals(9, GameSettings.activeMenu);
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(100);

        // A replay gives no item: rewardItem is -1 and the count of item 24 stays 1.
        play(115, 0);
        clear(30, 35);
        waitMenu(9);
        assertEquals(-1, hero.rewardItem);
        assertEquals(1, hero.items[24][6]);
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(100);
    }

    @Test
    public void h_aTimedChallengeCountsDownOnlyInPlayAndEndsInTimeUp() throws Exception {
        // The timer stays still while the opening script runs and counts down only after key 5
        // ends it.
        play(118, 0);
        assertTrue(core.script.running);
        int left = gameplay.timeLeft;
        GameHarness.frames(5);
        assertEquals(left, gameplay.timeLeft);
        GameHarness.key(Canvas.KEY_NUM5);
        GameHarness.frames(5);
        assertTrue(gameplay.timeLeft < left);
        // timeLeft 3 runs out into time-up menu 11. The gauge was emptied, so the gauge reading
        // full after reaching the hub shows it is refilled there.
        hero.gauge = 0;
        gameplay.timeLeft = 3;
        waitMenu(11);
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(100);
        assertEquals(hero.gaugeMax, hero.gauge);
    }

    @Test
    public void i_mission121BringsItsWavesBackInTurnThenEnds() throws Exception {
        play(121, 0);
        GameHarness.key(Canvas.KEY_NUM5);
        // Each of the first two rounds is fought with keys; the enemies come back (slot 0 is not
        // cleared) and waveCount rises by one.
        for (int wave = 1; wave <= 2; wave++) {
            GameHarness.fight(0, 19);
            nextWave();
            assertEquals(wave + 1, gameplay.waveCount);
            assertFalse(core.scene.isCleared(core.scene.find((short) 0)));
        }
        // Capped at 20 rounds. The mission ends after 15 waves in all.
        for (int i = 0; i < 20 && GameSettings.activeMenu != 9; i++) {
            clear(0, 19);
            nextWave();
        }
        waitMenu(9);
        assertEquals(15, gameplay.waveCount);
        GameHarness.key(Canvas.KEY_NUM0);
        GameHarness.waitMission(100);

        // Mission 122 ends without a fight once the lock is lifted, marks collection[12] and
        // leaves no script running.
        play(122, 0);
        GameHarness.key(Canvas.KEY_NUM5);
        waitsWhileLocked();
        waitMenu(9);
        assertEquals(1, gameplay.collection[12]);
        assertFalse(core.script.running);
    }
}
