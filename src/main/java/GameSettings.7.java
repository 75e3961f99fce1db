import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.hud.panel.HudPanel;
import game.ui.dialog.DialogFrame;

public class GameSettings {
    static final byte KEY_UP = 0x32;
    static final byte FRAME_13 = 13;
    // 对话框
    DialogFrame dialog;
    private int mode = 0;
    public boolean blackout = false;
    public short[][] strings;
    public static Image SPLASH_IMAGE = null;
    public static byte nextMission = -1;
    public static byte phase = 0;
    byte dialogStep = 0;
    byte cameraTarget = -1;
    byte[] inventory;
    byte itemPending = 0;
    int timeLeft = -1;
    HudPanel adPlayer;
    byte[] flags = null;
    byte buyCount = 0;
    private byte pendingIndex = -1;
    private byte previousIndex = -1;
    private byte targetIndex = -1;
    private byte barState = 0;
    private byte cooldown = 0;
    private byte dropMode = 0;
    private short amount = 0;
    private boolean freezeFlag = false;
    private byte difficulty = 0;
    private byte hoveredIndex = 0;
    /**
     * Maps a buy-list row to an item index. Rows 0 to 14 map to themselves and rows 15 to 17 map
     * to 20 to 22, so rows 0 to 11 are the quantity-bought items and the rest are one-off
     * equipment.
     */
    int[] itemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 20, 21, 22};
    int counter = 0;
    boolean active = false;
    byte keyLatch = 0;
    GameCore game;
    static byte activeMenu = 0;
    static final byte STEP_2 = 2;
    private boolean active2;

    // 商店按键处理 - 根据当前子状态分发按键事件
    private void handleShopKey(int keyCode) {
        if (cooldown == 0) {
            if (keyCode == 50 || keyCode == 1) {
                barState--;
                if (barState < 0) barState = 1;
            } else if (keyCode == 56 || keyCode == 6) {
                barState++;
                if (barState > 1) barState = 0;
            } else if (keyCode == -6) {
                // Shop sub-states live in cooldown: 0 is the top bar, 1 the buy list, 3 the buy
                // quantity, 2 the sell list and 4 the sell quantity. Entering from the top bar
                // maps bar entry 0 to state 1 (buy) and entry 1 to state 2 (sell).
                cooldown = (byte) (barState + 1);
                barState = 0;
                amount = 1;
                game.screen.refresh();
            } else if (keyCode == -7) {
                barState = 0;
                // The scene state reset and the "gameshop" trigger run only when buyCount is 0.
                // They run before the script is resumed.
                if (buyCount == 0) {
                    game.scene.setState(cameraTarget, (byte) 0);
                    game.script.trigger("gameshop");
                }
                buyCount = 0; // 重置购买标记
                activeMenu = 0;
                game.script.resume();
                game.player.resetKeys();
            }
        } else if (cooldown == 1) {
            if (keyCode == 50 || keyCode == 1) {
                barState--;
                if (barState < 0) barState = (byte) (dropMode - 1);
                game.screen.refresh();
            } else if (keyCode == 56 || keyCode == 6) {
                barState++;
                if (barState > dropMode - 1) barState = 0;
                game.screen.refresh();
            } else if (keyCode == -6) {
                // 购买商品
                if (game.player.items[itemIds[barState]][6] >= game.player.items[itemIds[barState]][5]) return;
                if (itemIds[barState] <= 11) {
                    System.out.println("买药品");
                    cooldown = 3;
                    amount = 1;
                } else {
                    // flags[2] == 1 halves the equipment price. For a price column of 3, the cost
                    // is 3000, or 1500 with the flag set.
                    if (flags[2] == 1) {
                        if (game.player.amount >= game.player.items[itemIds[barState]][4] * 1000 / 2) {
                            game.player.amount -= game.player.items[itemIds[barState]][4] * 1000 / 2;
                            game.player.items[itemIds[barState]][6] = 1;
                        } else freezeFlag = true;
                    } else {
                        if (game.player.amount >= game.player.items[itemIds[barState]][4] * 1000) {
                            game.player.amount -= game.player.items[itemIds[barState]][4] * 1000;
                            game.player.items[itemIds[barState]][6] = 1;
                        } else freezeFlag = true;
                    }
                    System.out.println("买装备");
                }
                game.screen.refresh();
            } else if (keyCode == -7) {
                barState = 0;
                cooldown = 0;
                game.screen.refresh();
            }
        } else if (cooldown == 3) {
            // 购买数量选择
            if (keyCode == 52 || keyCode == 2) {
                amount--;
                if (amount < 1) {
                    // Wrapping below 1 jumps to the remaining room under the cap. With a cap of 9
                    // and 4 owned, the quantity becomes 5.
                    amount = (short) (game.player.items[itemIds[barState]][5] - game.player.items[itemIds[barState]][6]);
                }
            } else if (keyCode == 54 || keyCode == 5) {
                amount++;
                if (amount > game.player.items[itemIds[barState]][5] - game.player.items[itemIds[barState]][6]) {
                    amount = 1;
                }
            } else if (keyCode == -6) {
                // 确认购买
                if (flags[2] == 1) {
                    // Quantity purchases use the price column without the *1000 factor, and they
                    // halve after multiplying. For amount 3 and price 5, the cost is 15, or 7 when
                    // halved.
                    if (game.player.amount >= amount * game.player.items[itemIds[barState]][4] / 2) {
                        game.player.items[itemIds[barState]][6] += amount;
                        game.player.amount -= amount * game.player.items[itemIds[barState]][4] / 2;
                        cooldown = 1;
                        amount = 1;
                    } else freezeFlag = true;
                } else {
                    if (game.player.amount >= amount * game.player.items[itemIds[barState]][4]) {
                        game.player.items[itemIds[barState]][6] += amount;
                        game.player.amount -= amount * game.player.items[itemIds[barState]][4];
                        cooldown = 1;
                        amount = 1;
                    } else freezeFlag = true;
                }
            } else if (keyCode == -7) {
                // Backing out leaves amount at 0. Confirming a buy, or choosing a row in state 1,
                // sets it back to 1.
                amount = 0;
                cooldown = 1;
            }
        } else if (cooldown == 2) {
            // 出售物品选择
            if (keyCode == 50 || keyCode == 1) {
                barState--;
                if (barState < 0) barState = (byte) (difficulty - 1);
                game.screen.refresh();
            } else if (keyCode == 56 || keyCode == 6) {
                barState++;
                if (barState > difficulty - 1) barState = 0;
                game.screen.refresh();
            } else if (keyCode == -6) {
                // 出售物品
                if (hoveredIndex == -1) return;
                if (hoveredIndex <= 11) {
                    System.out.println("卖药品");
                    cooldown = 4;
                    amount = 1;
                } else {
                    // When this condition holds, the item is kept and nothing is paid. The screen
                    // is still refreshed.
                    if ((game.player.items[hoveredIndex][1] == 8 && hoveredIndex - game.player.STATE_NONE == game.player.GAME_ID) || (game.player.items[hoveredIndex][1] == 9 && hoveredIndex - game.player.FRAME_11 == game.player.TILE_SIZE)) {
                    } else {
                        game.player.items[hoveredIndex][6]--;
                        // Equipment sells one unit per press for half of price*1000. A price of 4
                        // pays 2000.
                        game.player.amount += game.player.items[hoveredIndex][4] * 1000 / 2;
                        System.out.println("卖装备");
                    }
                }
                game.screen.refresh();
            } else if (keyCode == -7) {
                barState = 0;
                cooldown = 0;
                game.screen.refresh();
            }
        } else if (cooldown == 4) {
            // 出售数量选择
            if (keyCode == 52 || keyCode == 2) {
                amount--;
                // The sell quantity wraps between 1 and the owned count.
                if (amount < 1) amount = game.player.items[hoveredIndex][6];
            } else if (keyCode == 54 || keyCode == 5) {
                amount++;
                if (amount > game.player.items[hoveredIndex][6]) amount = 1;
            } else if (keyCode == -6) {
                // 确认出售
                game.player.items[hoveredIndex][6] -= amount;
                // Here the price is halved before multiplying, so odd prices round down per unit.
                // For price 5 and amount 3, the payout is 2*3 = 6.
                game.player.amount += amount * (game.player.items[hoveredIndex][4] / 2);
                // Once stock reaches zero, every quick slot pointing at this item is cleared to
                // -1, so no slot keeps an empty item.
                if (game.player.items[hoveredIndex][6] <= 0) {
                    for (int k = 0; k < game.player.quickSlots.length; k++) {
                        if (game.player.quickSlots[k] == hoveredIndex) game.player.quickSlots[k] = -1;
                    }
                }
                cooldown = 2;
                amount = 1;
                game.screen.refresh();
            } else if (keyCode == -7) {
                amount = 0;
                cooldown = 2;
            }
        }
    }

    // 检查任务完成条件
    private void checkQuestProgress() {
        if (nextMission == 24 && dialogStep == 9 && active) {
            int slot1 = game.world.find((short) 1);
            int slot2 = game.world.find((short) 2);
            int slot3 = game.world.find((short) 3);
            int slot4 = game.world.find((short) 4);

            if (game.world.isCleared(slot1) && game.world.isCleared(slot2) && game.world.isCleared(slot3) && game.world.isCleared(slot4)) {
                counter++;
                // Clearing the targets is not enough on its own. The counter must pass 50 calls,
                // and the player must be neither busy nor locked. The counter keeps rising while
                // the player is busy; only the restart and new-game keys reset it here.
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    game.script.running = false;
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 45 && dialogStep == 17 && active) {
            // 检查 0~9 号目标是否全部完成
            int[] slots = new int[10];
            for (int i = 0; i < 10; i++) {
                slots[i] = game.world.find((short) i);
            }
            boolean allDone = true;
            for (int i = 0; i < 10; i++) {
                if (!game.world.isCleared(slots[i])) {
                    allDone = false;
                    break;
                }
            }
            if (allDone && !game.player.isBusy() && !game.player.isLocked()) {
                // This sets dialogStep on game.menu to 18, the value the 10 to 19 branch below
                // tests, and loads the next script step.
                game.menu.dialogStep = 18;
                game.script.load("018");
                game.script.jumpTo("dh2_018_02");
                active = false;
            }
        } else if (nextMission == 45 && dialogStep == 18 && active) {
            // 检查 10~19 号目标是否全部完成
            int[] slots = new int[10];
            for (int i = 10; i < 20; i++) {
                slots[i - 10] = game.world.find((short) i);
            }
            boolean allDone = true;
            for (int i = 0; i < 10; i++) {
                if (!game.world.isCleared(slots[i])) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    game.script.running = false;
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 72 && dialogStep == 27 && active) {
            int slot1 = game.world.find((short) 0);
            int slot2 = game.world.find((short) 1);
            int slot3 = game.world.find((short) 2);
            int slot4 = game.world.find((short) 3);

            if (game.world.isCleared(slot1) && game.world.isCleared(slot2) && game.world.isCleared(slot3) && game.world.isCleared(slot4)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    game.script.running = false;
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 115) {
            int slot1 = game.scene.find((short) 30);
            int slot2 = game.scene.find((short) 31);
            int slot3 = game.scene.find((short) 32);
            int slot4 = game.scene.find((short) 33);
            int slot5 = game.scene.find((short) 34);
            int slot6 = game.scene.find((short) 35);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    // The hints flag makes the reward, unlock and inventory mark happen only once
                    // per mission. ITEM_DTX holds the reward item shown on the status page.
                    if (game.player.hints[0] == 0) {
                        game.player.hints[0] = 1;
                        game.player.ITEM_DTX = 24;
                        game.world.unlock(24);
                        inventory[10] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 116) {
            int slot1 = game.scene.find((short) 50);
            int slot2 = game.scene.find((short) 51);
            int slot3 = game.scene.find((short) 52);
            int slot4 = game.scene.find((short) 53);
            int slot5 = game.scene.find((short) 54);
            int slot6 = game.scene.find((short) 55);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.hints[1] == 0) {
                        game.player.hints[1] = 1;
                        game.player.ITEM_DTX = 16;
                        game.world.unlock(16);
                        inventory[9] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 117) {
            int slot1 = game.scene.find((short) 70);
            int slot2 = game.scene.find((short) 71);
            int slot3 = game.scene.find((short) 72);
            int slot4 = game.scene.find((short) 73);
            int slot5 = game.scene.find((short) 74);
            int slot6 = game.scene.find((short) 75);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.hints[2] == 0) {
                        game.player.hints[2] = 1;
                        game.player.ITEM_DTX = 25;
                        game.world.unlock(25);
                        inventory[8] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 118) {
            // 带计时器的任务
            if (!Options.paused) timeLeft--;
            if (timeLeft <= 0) {
                activeMenu = 11;
                return;
            }
            int slot1 = game.scene.find((short) 80);
            int slot2 = game.scene.find((short) 81);
            int slot3 = game.scene.find((short) 82);
            int slot4 = game.scene.find((short) 83);
            int slot5 = game.scene.find((short) 84);
            int slot6 = game.scene.find((short) 85);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.hints[3] == 0) {
                        game.player.hints[3] = 1;
                        game.player.ITEM_DTX = 18;
                        game.world.unlock(18);
                        inventory[15] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 119) {
            if (!Options.paused) timeLeft--;
            if (timeLeft <= 0) {
                activeMenu = 11;
                return;
            }
            int slot1 = game.scene.find((short) 90);
            int slot2 = game.scene.find((short) 91);
            int slot3 = game.scene.find((short) 92);
            int slot4 = game.scene.find((short) 93);
            int slot5 = game.scene.find((short) 94);
            int slot6 = game.scene.find((short) 95);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.hints[4] == 0) {
                        game.player.hints[4] = 1;
                        game.player.ITEM_DTX = 27;
                        game.world.unlock(27);
                        inventory[14] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 120) {
            if (!Options.paused) timeLeft--;
            if (timeLeft <= 0) {
                activeMenu = 11;
                return;
            }
            // Mission 120 reuses targets 80 to 85 and adds 86 to 89.
            int slot1 = game.scene.find((short) 80);
            int slot2 = game.scene.find((short) 81);
            int slot3 = game.scene.find((short) 82);
            int slot4 = game.scene.find((short) 83);
            int slot5 = game.scene.find((short) 84);
            int slot6 = game.scene.find((short) 85);
            int slot7 = game.scene.find((short) 86);
            int slot8 = game.scene.find((short) 87);
            int slot9 = game.scene.find((short) 88);
            int slot10 = game.scene.find((short) 89);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6) &&
                game.scene.isCleared(slot7) && game.scene.isCleared(slot8) && game.scene.isCleared(slot9) &&
                game.scene.isCleared(slot10)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.hints[5] == 0) {
                        game.player.hints[5] = 1;
                        game.player.ITEM_DTX = 19;
                        game.world.unlock(19);
                        inventory[13] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.screen.refresh();
                }
            }
        } else if (nextMission == 122 && active) {
            counter++;
            if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                activeMenu = 9;
                active = false;
                inventory[12] = 1;
                game.screen.refresh();
            }
        } else if (nextMission == 121 && active) {
            if (!game.player.isBusy() && !game.player.isLocked()) {
                int completed = 0;
                for (int i = 0; i < 20; i++) {
                    int slot = game.world.find((short) i);
                    if (game.world.isCleared(slot)) completed++;
                }
                // This branch has no counter delay. It acts as soon as all 20 targets are cleared
                // and the player is free.
                if (completed >= 20) {
                    // phases runs 1, 3, 5 and so on up to 29 as itemPending goes from 0 to 14. At
                    // itemPending 15 it reaches 31 and the mission ends.
                    int phases = itemPending * 2 + 1;
                    if (phases > 30) {
                        activeMenu = 9;
                        active = false;
                        game.screen.refresh();
                        return;
                    } else {
                        game.script.load("048");
                        String id = "";
                        // Ids below 10 are zero-padded. itemPending 4 gives "dh2_048_09", and
                        // itemPending 5 gives "dh2_048_11".
                        if (itemPending * 2 + 1 < 10) {
                            id = "dh2_048_0" + (itemPending * 2 + 1);
                        } else {
                            id = "dh2_048_" + (itemPending * 2 + 1);
                        }
                        game.script.jumpTo(id);
                        // active is cleared here, so the next step waits until active is set true
                        // again.
                        itemPending++;
                        active = false;
                    }
                }
            }
        }

        // The key latch is cleared at the end of every call, except when a branch above returns
        // early.
        if (keyLatch != 0) keyLatch = 0;
    }

    // 空实现
    private void paintHelp(Graphics g) {}

    // 空实现
    private void handleIdleKey(int keyCode) {}

    // 绘制状态页面
    private void paintStatus(Graphics g) {
        paintAll(g);

        int width = 170;
        int height = 200;
        // The 170x200 box is centred. On a 240-wide screen, x is 35.
        int x = (GameCore.screenWidth - width) / 2;
        int y = (GameCore.screenHeight - height) / 2;

        dialog.draw(g, 0, null, x, y);
        // Stats are recomputed before any value is drawn.
        game.player.updateStats(false);

        // ITEM_DTX == -100 selects the second page, with four fixed lines. -1 means there is no
        // reward line.
        if (game.player.ITEM_DTX == -100) {
            TextPainter.drawText(g, strings[119], (GameCore.screenWidth - GameCore.textWidth(strings[119])) / 2, y + 50, 0xFFFFFF);
            TextPainter.drawText(g, strings[120], (GameCore.screenWidth - GameCore.textWidth(strings[120])) / 2, y + 75, 0xFFFFFF);
            TextPainter.drawText(g, strings[121], (GameCore.screenWidth - GameCore.textWidth(strings[121])) / 2, y + 100, 0xFFFFFF);
            TextPainter.drawText(g, strings[122], (GameCore.screenWidth - GameCore.textWidth(strings[122])) / 2, y + 125, 0xFFFFFF);
            TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
            return;
        }

        TextPainter.drawText(g, strings[108], (GameCore.screenWidth - GameCore.textWidth(strings[108])) / 2, y + 19, 0xFFFFFF);

        TextPainter.drawText(g, strings[102], x + 20, y + 39, 0xFFFFFF);
        drawValueLabel(g, x + 150, y + 39, game.player.uiImages, game.player.bgIndex, 2, 0xFFFFFF);

        TextPainter.drawText(g, strings[105], x + 20, y + 59, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 59, game.player.statPoints, 16, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[106], x + 20, y + 79, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 79, game.player.SLOT_14, 13, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[107], x + 20, y + 99, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 99, game.player.itemPending, 32, 0, 0x00FF00, 0xFFFFFF);

        if (game.player.ITEM_DTX != -1) {
            TextPainter.drawText(g, strings[114], (GameCore.screenWidth - GameCore.textWidth(strings[114])) / 2, y + 119, 0xFFFFFF);
            TextPainter.drawText(g, game.player.itemText(game.player.ITEM_DTX, 0), (GameCore.screenWidth - GameCore.textWidth(game.player.itemText(game.player.ITEM_DTX, 0))) / 2, y + 139, 0xFFFF00);
        }

        TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
    }

    // 按 0 键关闭页面
    private void handleRestartKey(int keyCode) {
        if (keyCode == 48) {
            // With a reward showing, the first press of 0 only switches to the -100 page. The next
            // press restarts.
            if (game.player.ITEM_DTX != -1 && game.player.ITEM_DTX != -100) {
                game.player.ITEM_DTX = -100;
                return;
            }
            activeMenu = 0;
            game.player.resetKeys();
            counter = 0;
            // State is reset before startWipeIn, so the wipe starts from mission 100, phase 0.
            nextMission = 100;
            phase = 0;
            game.player.ITEM_DTX = -1;
            startWipeIn();
        }
    }

    private void paintChoice(Graphics g) {
        paintAll(g);

        int width = 170;
        int height = 200;
        int x = (GameCore.screenWidth - width) / 2;
        int y = (GameCore.screenHeight - height) / 2;

        dialog.draw(g, 0, null, x, y);
        TextPainter.drawText(g, strings[111], (GameCore.screenWidth - GameCore.textWidth(strings[111])) / 2, y + 19, 0xFFFF00);
        TextPainter.drawText(g, game.player.questText(game.player.DEBUG_MODE, 0), (GameCore.screenWidth - GameCore.textWidth(game.player.questText(game.player.DEBUG_MODE, 0))) / 2, y + 39, 0xFFFF00);

        TextPainter.drawText(g, strings[112], (GameCore.screenWidth - GameCore.textWidth(strings[112])) / 2, y + 59, 0xFFFFFF);
        TextPainter.drawText(g, game.player.questText(game.player.DEBUG_MODE, 2), (GameCore.screenWidth - GameCore.textWidth(game.player.questText(game.player.DEBUG_MODE, 2))) / 2, y + 79, 0xFFFFFF);

        TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
    }

    private void handleBackKey(int keyCode) {
        if (keyCode == 48) {
            activeMenu = 0;
            game.player.resetKeys();
        }
    }

    // 统计页面
    private void paintStats(Graphics g) {
        paintAll(g);
        game.player.updateStats(false);

        int width = 170;
        int height = 200;
        int x = (GameCore.screenWidth - width) / 2;
        int y = (GameCore.screenHeight - height) / 2;

        dialog.draw(g, 0, null, x, y);
        TextPainter.drawText(g, strings[113], (GameCore.screenWidth - GameCore.textWidth(strings[113])) / 2, y + 19, 0xFFFFFF);

        TextPainter.drawText(g, strings[102], x + 20, y + 39, 0xFFFFFF);
        drawValueLabel(g, x + 150, y + 39, game.player.uiImages, game.player.bgIndex, 0, 0xFFFFFF);

        TextPainter.drawText(g, strings[105], x + 20, y + 59, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 59, game.player.statPoints, 16, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[106], x + 20, y + 79, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 79, game.player.SLOT_14, 13, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[107], x + 20, y + 99, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 99, game.player.itemPending, 32, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
    }

    private void handleNewGameKey(int keyCode) {
        if (keyCode == 48) {
            activeMenu = 0;
            game.player.resetKeys();
            counter = 0;
            nextMission = 100;
            phase = 0;
            // A new game refills the gauge to its maximum before the wipe.
            game.player.FULL_GAUGE = game.player.GAUGE_MAX;
            game.player.buttonImages = game.player.NO_ACTION;
            startWipeIn();
        }
    }
}
