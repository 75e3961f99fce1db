/*
 * Checks the rules a scene load follows on one new game: how the story step moves at a mission's
 * gate, the layout width and music picked, the mission text, and where an entry point puts the
 * hero. enter reloads the game scene at a given mission, stage and step. It then waits until the
 * key queue is empty and nextMission still holds the target before the checks read the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the scene load rests on: the story gate, the layout ranges, the entry points. */
public class StoryRulesTest {
    static GameCore core;

    @BeforeClass
    public static void startNewGame() throws Exception {
        core = GameHarness.newGame("");
    }

    /** Reloads the game scene at a mission and story step, as a wipe into the scene does. */
    static void enter(final int mission, int stage, int step) throws Exception {
        // Menu 3 is open for two frames before the targets are set, then closed before
        // changeScene(3) reloads the scene.
        GameSettings.activeMenu = 3;
        GameHarness.frames(2);
        GameSettings.nextMission = (byte) mission;
        GameSettings.nextStage = (byte) stage;
        core.gameplay.dialogStep = (byte) step;
        GameSettings.activeMenu = 0;
        GameCore.changeScene((byte) 3);
        GameHarness.frames(2);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.core.keys.isEmpty() && GameSettings.nextMission == mission;
            }
        });
        GameHarness.frames(4);
    }

    @Test
    public void storyGateAdvancesOneStepAndPicksLayoutMusicAndMissionText() throws Exception {
        // Mission 2 at step 0 advances to step 1 with a scene, picks 2.mid and a layout 430 wide;
        // at step 2 the step stays 2.
        enter(2, 0, 0);
        assertEquals(1, core.gameplay.dialogStep);
        assertTrue(core.script.running);
        assertEquals("2.mid", GameCore.music);
        assertEquals(430, core.gameplay.layoutWidth);
        enter(2, 0, 2);
        assertEquals(2, core.gameplay.dialogStep);
        // Mission 2 shows entry 0 of mission.str, and mission 12 at step 5 shows entry 18.
        short[][] missions = GameCore.loadStrings("mission.str");
        assertEquals(TextPainter.text(missions[0]), TextPainter.text(core.gameplay.infoText[0]));
        enter(12, 0, 5);
        assertEquals(TextPainter.text(missions[18]), TextPainter.text(core.gameplay.infoText[0]));
    }

    @Test
    public void entryPointPlacesAndTurnsTheHero() throws Exception {
        // Stage 1 of mission 2 puts the hero at tile 37 ((36 + 1) × tileSize) facing dir 1; stage
        // 1 of hub 100 puts him at tile 2.
        enter(2, 1, 1);
        assertEquals((36 + 1) * GameCore.tileSize, core.player.posX(0));
        assertEquals(1, core.player.dir[0]);
        enter(100, 1, 1);
        assertEquals(2 * GameCore.tileSize, core.player.posX(0));
    }
}
