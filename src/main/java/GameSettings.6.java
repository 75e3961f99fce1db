import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.ui.frame.DialogFrame;

// ═══════════════════════════════════════════════════════════════
//  GameSettings — UI/Menu Screen Rendering & Input
// ═══════════════════════════════════════════════════════════════
public class GameSettings {

    // ─── Instance fields ────────────────────────────────────────
    DialogFrame dialog;
    Image[]  images;

    private int mode = 0;

    public boolean  flashing = false;

    public short[][] strings;

    // ── Static selection state ───────────────────────────────────
    public static byte nextMission = -1;
    public static byte selectedIndex  = 0;  // selected index
    public static byte mode2  = 0;          // scroll position

    // ── Map screen and menu state ────────────────────────────────
    short[][] buttons;
    short layoutWidth, layoutHeight;                  // map size in pixels
    short mapOffsetX;
    short mapOffsetY;  // map scroll position (pixels)
    byte[]  flags  = null;
    byte buyCount = 0;
    byte attackMode   = 0;  // map scroll: 0=centre, 1=idle, 2..5=moving
    byte effectType = 0;  // sub-menu state: 0=list, 1=text page
    byte maxOption  = 0;
    byte bossState = 0;  // selected sub-option
    byte luckRoll    = 0;  // selected main option
    byte defaultView = 0;  // last main option index
    byte screenState  = 0;  // main menu screen state: 0=list, 1=sub-menu, 2=toggle, 3=confirm, 4=notice

    // ── Item list screen fields ──
    private byte  barState   = 0;     // selected row
    private byte cooldown      = 0;     // list screen state
    private byte dropMode  = 0;     // row count of the item list
    private short amount    = 0;     // quantity shown in the confirm popup
    private boolean freezeFlag = false;           // notice popup shown
    private int bulletCount       = 0;           // notice popup timer
    private byte difficulty   = 0;     // count of owned items
    private byte hoveredIndex = 0;     // item under the cursor

    // Item ids listed in the item list
    int[] itemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 20, 21, 22};

    // ── GameCore reference ───────────
    GameCore game;

    static byte activeMenu = 0;    // current menu state
    public int  animTick = 0;    // animation frame counter

    static final byte KEY_UP_ALT     = 2;

    // ── Map panel ────────────────────────────────────────────────

    private void drawMenuPanel(Graphics graphics) {
        paintAll(graphics);
        int pw = 170, ph = 200;
        // Centres the 170x200 panel. For example, a 240x320 screen gives px 35 and py 60.
        int px = (GameCore.screenWidth - pw) / 2, py = (GameCore.screenHeight - ph) / 2;
        dialog.draw(graphics, 12, null, px, py);
        TextPainter.drawText(graphics, strings[30], px + 73, py + 14, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[76], px + 30, py + 148, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[77], px + 72, py + 148, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[78], px + 118, py + 148, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[79], px + 14, py + 171, 0xFFFFFF);
        // Map viewport inside the panel
        px += 26;
        py += 45;
        int viewW = 118, viewH = 87;
        // Centre the view once on the entry matching nextMission
        if (attackMode == 0 && layoutWidth != 0 && layoutHeight != 0) {
            for (int i = 0; i < buttons.length; i++) {
                if (nextMission == buttons[i][0]) {
                    // buttons[i][2..5] are the entry's position and size on the map. The offset
                    // places the entry's centre at the viewport centre. For example, px 61, viewW
                    // 118, x 200 and width 20 give 61+59-200-10 = -90.
                    mapOffsetX = (short)(px + viewW / 2 - buttons[i][2] - buttons[i][4] / 2);
                    mapOffsetY = (short)(py + viewH / 2 - buttons[i][3] - buttons[i][5] / 2);
                    break;
                }
            }
            // Set even when no entry matches nextMission, so centring is tried only once per
            // visit. With no match, the previous offset is kept and then clamped.
            attackMode = 1;
        }
        // Scrolling advances 10 px per draw for as long as a direction key is held. Scrolling up
        // moves the map down, revealing its top.
        if (attackMode == 2) {
            mapOffsetY += 10;
        } else if (attackMode == 3) {
            mapOffsetY -= 10;
        } else if (attackMode == 4) {
            mapOffsetX += 10;
        } else if (attackMode == 5) {
            mapOffsetX -= 10;
        }
        // Keep the map covering the viewport
        if (mapOffsetX > px) {
            mapOffsetX = (short)px;
        }
        // Pulls the map back so its far edge reaches the viewport edge. For example, with
        // layoutWidth 300, viewW 118 and px 61, the offset is clamped to no less than 61-182 =
        // -121.
        if (mapOffsetX + layoutWidth < px + viewW) {
            mapOffsetX = (short)(px - (layoutWidth - viewW));
        }
        if (mapOffsetY > py) {
            mapOffsetY = (short)py;
        }
        if (mapOffsetY + layoutHeight < py + viewH) {
            mapOffsetY = (short)(py - (layoutHeight - viewH));
        }
        drawMapView(graphics, px, py, viewW, viewH);
        GameCore.drawSoftkeys(graphics, (byte)-1, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private void mapKeyToScroll(int keyCode) {
        // 50, 56, 52 and 54 are the MIDP number keys 2, 8, 4 and 6. 1, 6, 2 and 5 are the Canvas
        // UP, DOWN, LEFT and RIGHT game actions.
        switch (keyCode) {
            case 50: case 1:  attackMode = 2; break;
            case 56: case 6:  attackMode = 3; break;
            case 52: case 2:  attackMode = 4; break;
            case 54: case 5:  attackMode = 5; break;
            case -7:
            // Resetting attackMode to 0 makes the map re-centre on nextMission the next time it
            // opens.
            case 49:  attackMode = 0; activeMenu = 0; game.player.refresh(); break;
        }
    }

    /**
     * Stops map scrolling for direction keys.
     */
    private void resetScrollCommand(int keyCode) {
        // Only direction keys return to idle, so releasing the exit keys leaves attackMode at 0.
        switch (keyCode) {
            case 50: case 1:  attackMode = 1; break;
            case 56: case 6:  attackMode = 1; break;
            case 52: case 2:  attackMode = 1; break;
            case 54: case 5:  attackMode = 1; break;
        }
    }

    /**
     * Sub-menu screen (screenState 1).
     */
    public void drawSubMenu(Graphics graphics) {
        int subOpts[] = {87, 89, 91};
        if (effectType == 0) {
            TextPainter.drawText(graphics, strings[81],
                (GameCore.screenWidth - GameCore.textWidth(strings[81])) / 2, 10, 16766720);
            // maxOption is only set here, so the key handler's wrap-around uses whatever value the
            // last draw left.
            maxOption = (byte)(subOpts.length - 1);
            int subY = (GameCore.screenHeight - subOpts.length * 30) / 2;
            for (int i = 0; i < subOpts.length; i++) {
                if (i == bossState) {
                    dialog.draw(graphics, 10, null, (GameCore.screenWidth - 100) / 2, subY + i * 30);
                }
                TextPainter.drawText(graphics, strings[subOpts[i]],
                    (GameCore.screenWidth - GameCore.textWidth(strings[subOpts[i]])) / 2,
                    subY + i * 30 + 6, 0xFFFFFF);
            }
            GameCore.drawSoftkeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (effectType == 1) {
            // Text page of the selected option
            if (game.textBox.isEmpty()) {
                // The body text is the string right after the option's title, for example 87 then
                // 88.
                game.textBox.setText(strings[subOpts[bossState] + 1], GameCore.screenWidth - 20, GameCore.screenHeight - 60, false, 0, 0xFFFFFF);
            }
            TextPainter.drawText(graphics, strings[subOpts[bossState]],
                (GameCore.screenWidth - GameCore.textWidth(strings[subOpts[bossState]])) / 2, 2, 16766720);
            game.textBox.draw(graphics, 10, 20);
            if (game.textBox.pageCount() > 1) {
                drawValueLabel(graphics, GameCore.screenWidth - 2, GameCore.screenHeight - 40, game.textBox.currentPage(), game.textBox.pageCount(), 0, 0xFFFFFF);
                GameCore.drawSoftkeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
            } else {
                GameCore.drawSoftkeys(graphics, (byte)-1, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
            }
        }
    }

    /** Handle sub-menu key. */
    public void handleSubMenuKey(int keyCode) {
        if (effectType == 0) {
            // Up and down wrap around, from 0 to maxOption and back.
            if (keyCode==50||keyCode==1) bossState=(--bossState<0)?maxOption:bossState;
            else if (keyCode==56||keyCode==6) bossState=(++bossState>maxOption)?(byte)0:bossState;
            else if (keyCode==-6) { effectType=1; game.textBox.reset(); }
            else if (keyCode==-7) { effectType=0; game.textBox.reset();
                // In game state 3 this returns to the main option list; otherwise it hands control
                // back through screenManager.list.
                if (GameCore.gameState==3) screenState=0; else game.screenManager.list=3; }
        } else {
            // On the text page the -6 key also pages down.
            if (keyCode==-6||keyCode==6||keyCode==56) game.textBox.scrollDown();
            else if (keyCode==1||keyCode==50) game.textBox.scrollUp();
            else if (keyCode==-7) effectType=0;
        }
    }

    /** Toggle option screen (screenState 2). */
    public void drawToggleScreen(Graphics graphics) {
        TextPainter.drawText(graphics, strings[82],
            (GameCore.screenWidth - GameCore.textWidth(strings[82])) / 2, 10, 16766720);
        if (GameCore.settingEnabled) {
            TextPainter.drawText(graphics, strings[84],
                (GameCore.screenWidth - GameCore.textWidth(strings[84])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
        } else {
            TextPainter.drawText(graphics, strings[85],
                (GameCore.screenWidth - GameCore.textWidth(strings[85])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
        }
        GameCore.drawSoftkeys(graphics, (byte)6, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }
    public void handleToggleKey(int keyCode) {
        // The setting flips immediately on each press, with no confirm step.
        if (keyCode == -6) { GameCore.settingEnabled = !GameCore.settingEnabled; }
        else if (keyCode == -7) { if (GameCore.gameState==3) screenState=0; else game.screenManager.list=3; }
    }

    // ── Main menu screen ──
    private void drawMainScreen(Graphics g) {
        // Dark background
        g.setColor(0x411930);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        if (screenState == 0) {
            int mainOpts[] = {147, 148, 80, 81, 82, 83};
            // defaultView becomes 5, so luckRoll 0..5 lines up with the switch cases below.
            defaultView = (byte)(mainOpts.length - 1);
            int mainY = (GameCore.screenHeight - mainOpts.length * 30) / 2;
            for (int i = 0; i < mainOpts.length; i++) {
                // Highlight behind the selected option
                if (i == luckRoll) {
                    dialog.draw(g, 10, null, (GameCore.screenWidth - 100) / 2, mainY + i * 30);
                }
                TextPainter.drawText(g, strings[mainOpts[i]],
                    (GameCore.screenWidth - GameCore.textWidth(strings[mainOpts[i]])) / 2,
                    mainY + i * 30 + 6, 0xFFFFFF);
            }
            GameCore.drawSoftkeys(g, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (screenState == 1) {
            drawSubMenu(g);
        } else if (screenState == 2) {
            drawToggleScreen(g);
        } else if (screenState == 3) {
            TextPainter.drawText(g, strings[86],
                (GameCore.screenWidth - GameCore.textWidth(strings[86])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
            GameCore.drawSoftkeys(g, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (screenState == 4) {
            TextPainter.drawText(g, strings[157],
                (GameCore.screenWidth - GameCore.textWidth(strings[157])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
            GameCore.drawSoftkeys(g, (byte)-1, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
    }

    // ── Main menu keys ──
    private void handleKey4(int keyCode) {
        if (screenState == 0) {
            // Menu option navigation
            if (keyCode==50||keyCode==1) luckRoll=(--luckRoll<0)?defaultView:luckRoll;
            else if (keyCode==56||keyCode==6) luckRoll=(++luckRoll>defaultView)?(byte)0:luckRoll;
            else if (keyCode==-6) {
                switch (luckRoll) {
                    case 0:
                        // While nextMission is in 0..12, option 0 shows the notice screen instead
                        // of starting.
                        if (nextMission>=0 && nextMission<=12) { screenState=4; break; }
                        if (flags[1]==1) {
                            // A nextMission of 100 together with zeroed selection and scroll sets
                            // up the start path taken when flags[1] is 1.
                            nextMission=100; selectedIndex=0; mode2=0;
                            startWipeIn();
                            game.player.refresh();
                            game.player.setup(0, 0, 0);
                        } else if (flags[0]==0) { screenState=4; }
                        else { enterState(0, 1); }
                        break;
                    case 1:
                        // With flags[2] set, option 1 opens menu 8 with one purchase.
                        if (flags[2]==1) { activeMenu=8; buyCount=1; }
                        else if (flags[0]==0) { screenState=4; }
                        else { enterState(0, 2); }
                        break;
                    case 2:
                        // Same exit as the -7 key: reset the selection and leave the menu.
                        luckRoll=0; screenState=0; activeMenu=0;
                        return;
                    case 3: screenState=1; break;
                    case 4: screenState=2; break;
                    case 5: screenState=3; break;
                }
            } else if (keyCode==-7) {
                luckRoll=0; screenState=0; activeMenu=0;
                return;
            }
        } else if (screenState == 1) {
            handleSubMenuKey(keyCode);
        } else if (screenState == 2) {
            handleToggleKey(keyCode);
        } else if (screenState == 3) {
            if (keyCode == -6) {
                luckRoll=0; screenState=0;
                startTransition();
            } else if (keyCode == -7) { screenState=0; }
        } else if (screenState == 4) {
            if (keyCode == -7) { screenState=0; }
        }
    }

    // ── Item list screens ──
    private void drawListScreen(Graphics graphics) {
        paintAll(graphics);
        int pw = 170, ph = 200;
        int px = (GameCore.screenWidth - pw) / 2, py = (GameCore.screenHeight - ph) / 2;
        int menuOf1 = py;
        if (cooldown == 0) {
            // Sub-state 0: choose a list
            dialog.draw(graphics, 0, null, px, py);
            int subOpts[] = {93, 94};
            int subY = (GameCore.screenHeight - subOpts.length * 30) / 2;
            for (int i = 0; i < subOpts.length; i++) {
                if (i == barState) {
                    dialog.draw(graphics, 10, null, (GameCore.screenWidth - 100) / 2, subY + i * 30);
                }
                TextPainter.drawText(graphics, strings[subOpts[i]],
                    (GameCore.screenWidth - GameCore.textWidth(strings[subOpts[i]])) / 2, subY + i * 30 + 6, 0xFFFFFF);
            }
            GameCore.drawSoftkeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (cooldown == 1 || cooldown == 3) {
            // Sub-state 1/3: full item list
            dialog.draw(graphics, 14, null, px, py);
            TextPainter.drawText(graphics, strings[93], px + 14, py + 13, 0xFFFFFF);
            // Animated icon
            graphics.setClip(px + pw - 30, py + 5, 9, 20);
            // The image is a strip of four 9 px frames, each held for two ticks, and the clip
            // shows one frame. For example, animTick 6 gives 6/2%4 = 3, shifting the strip left 27
            // px.
            graphics.drawImage(images[6], px + pw - 30 - animTick / 2 % 4 * 9, py + 5, 0);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // Gold display
            TextPainter.drawNumber(graphics, game.player.gold,
                px + pw - 85, py + 14, 9, false, 0xFFFFFF);
            // Refreshed on every draw from itemIds (18 entries), so barState must stay below this
            // for the description lookup.
            dropMode = (byte)itemIds.length;
            // Scroll arrow indicator
            int scrRange = 88;
            // The position indicator moves within 88 px as barState goes from 0 to the last row.
            int arrowY = ImageLoader.scrollOffset(barState, dropMode - 1, scrRange);
            graphics.setColor(0xFFFFFF);
            graphics.fillArc(px + 149 - 3, py + 37 - 3 + arrowY, 6, 6, 0, 360);
            graphics.setColor(0xFFFF00);
            graphics.drawArc(px + 149 - 3, py + 37 - 3 + arrowY, 6, 6, 0, 360);
            // Scroll window
            int scrollOf=barState>=dropMode-3?py-(dropMode-5)*20:barState>=2?py-(barState-2)*20:py;
            for (int i = 0; i < dropMode; i++) {
                int i2 = scrollOf + 30 + i * 20;
                if (i2 >= py + 30) {
                    if (i2 > py + 30 + 80) break;
                    // Item icon
                    drawSpriteCell(graphics, px + 22, i2 + 3, game.player.items[itemIds[i]][0]);
                    // Name and price columns
                    if (itemIds[i] <= 11) {
                        if (game.player.items[itemIds[i]][6] >= game.player.items[itemIds[i]][5]) {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 6710886, 4535371);
                        } else {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 0xFFFFFF, 4535371);
                        }
                        // With flags[2] set, prices are halved by integer division, for example 35
                        // becomes 17.
                        if (flags[2]==1) {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4] / 2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        } else {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4], px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        }
                    } else {
                        if (game.player.items[itemIds[i]][6]==1) {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 6710886, 4535371);
                        } else {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 0xFFFFFF, 4535371);
                        }
                        if (flags[2]==1) {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4] * 1000 / 2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        } else {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4] * 1000, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        }
                    }
                    // Border on selected row
                    if (barState == i) drawCorners(graphics, px + 17, i2 + 2, 136, 18);
                }
            }
            // Description of the selected item
            if (game.textBox.isEmpty()) {
                // Indexes by barState, so barState must be a valid row of itemIds.
                short[] text = game.player.itemText(itemIds[barState], 1);
                game.textBox.setText(text, 130, 60, false, 0, 0xFFFFFF);
            }
            game.textBox.drawScrolling(graphics, px + 20, py + 135, -2, 50, true);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // Quantity confirm popup
            if (cooldown == 3) {
                int pw2 = 176, ph2 = 70;
                int px2 = (GameCore.screenWidth - pw2) / 2, py2 = (GameCore.screenHeight - ph2) / 2;
                dialog.draw(graphics, 8, null, px2, py2);
                TextPainter.drawOutlinedText(graphics, strings[95],
                    px2 + (pw2 - GameCore.textWidth(strings[95])) / 2, py2 + 15, 0xFFFFFF, 4535371);
                TextPainter.drawNumber(graphics, amount, px2 + 68, py2 + 35, 4, false, 0xFFFFFF);
                TextPainter.drawLeftArrow(graphics, px2 + 68 - 10, py2 + 36, 0xFFFFFF, 4535371, 5);
                TextPainter.drawRightArrow(graphics, px2 + 68 + 24 + 3, py2 + 36, 0xFFFFFF, 4535371, 5);
            }
            GameCore.drawSoftkeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (cooldown == 2 || cooldown == 4) {
            // Sub-state 2/4: owned items — same layout as the full list
            dialog.draw(graphics, 14, null, px, py);
            TextPainter.drawText(graphics, strings[94], px + 14, py + 13, 0xFFFFFF);
            graphics.setClip(px + pw - 30, py + 5, 9, 20);
            graphics.drawImage(images[6], px + pw - 30 - animTick / 2 % 4 * 9, py + 5, 0);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            TextPainter.drawNumber(graphics, game.player.gold,
                px + pw - 85, py + 14, 9, false, 0xFFFFFF);
            // Count owned items
            difficulty=0;
            for(int i=0;i<game.player.itemCount();i++)
                if(game.player.items[i][6]>0)difficulty++;
            int scrRange0 = 88;
            int arrowY0 = ImageLoader.scrollOffset(barState, difficulty - 1, scrRange0);
            graphics.setColor(0xFFFFFF);
            graphics.fillArc(px + 149 - 3, py + 37 - 3 + arrowY0, 6, 6, 0, 360);
            graphics.setColor(0xFFFF00);
            graphics.drawArc(px + 149 - 3, py + 37 - 3 + arrowY0, 6, 6, 0, 360);
            // Scroll window
            if(barState>difficulty-1) barState=(byte)(difficulty-1);
            // Lists of five or fewer owned items never scroll.
            int scrollOf0=difficulty>5?(barState>=difficulty-3?py-(difficulty-5)*20:barState>=2?py-(barState-2)*20:py):py;
            // Walk all items, listing only owned ones
            int s=-1; hoveredIndex=-1;
            for(int i=0;i<game.player.itemCount();i++){
                // Moves s to the next owned item after the previous one, so row i shows the i-th
                // owned item. If no owned item remains, s ends at -1 and the loop below exits.
                for(int s2=s+1;s2<game.player.itemCount();s2++) if(game.player.items[s2][6]>0){s=s2;break;} else s=-1;
                if(s==-1)break;
                int i2 = scrollOf0 + 30 + i * 20;
                if (i2 >= py + 30) {
                    if (i2 > py + 30 + 80) break;
                    drawSpriteCell(graphics, px + 22, i2 + 3, game.player.items[s][0]);
                    TextPainter.drawOutlinedText(graphics, game.player.itemText(s, 0),
                        px + 40, i2 + 5, 0xFFFFFF, 4535371);
                    // An item of type 8 or 9 that is currently selected shows strings[22] instead
                    // of a price.
                    if(game.player.items[s][1]==8&&s-game.player.type8Offset==game.player.selectedType8)
                        TextPainter.drawText(graphics, strings[22], px + 106, i2 + 5, 0xFF00);
                    else if(game.player.items[s][1]==9&&s-game.player.type9Offset==game.player.selectedType9)
                        TextPainter.drawText(graphics, strings[22], px + 106, i2 + 5, 0xFF00);
                    else if(s<=11) TextPainter.drawNumber(graphics, game.player.items[s][4]/2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                    else TextPainter.drawNumber(graphics, game.player.items[s][4]*1000/2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                    if(barState==i) hoveredIndex=(byte)s;
                    if(barState==i) drawCorners(graphics, px + 17, i2 + 2, 136, 18);
                    // Stop after the last item in the list. Otherwise the next search would start
                    // past the end, leave s unchanged and draw the same item again on the
                    // following row.
                    if(s==game.player.itemCount()-1) break;
                }
            }
            // Show description of hovered item
            if (game.textBox.isEmpty()) {
                short[] text;
                // hoveredIndex is -1 when the selected row is not drawn or nothing is owned. The
                // list title is then used as the description.
                if(hoveredIndex==-1) text=strings[94]; else text=game.player.itemText(hoveredIndex, 1);
                game.textBox.setText(text, 130, 60, false, 0, 0xFFFFFF);
            }
            game.textBox.drawScrolling(graphics, px + 20, py + 135, -2, 50, true);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (cooldown == 4) {
                int pw2 = 176, ph2 = 70;
                int px2 = (GameCore.screenWidth - pw2) / 2, py2 = (GameCore.screenHeight - ph2) / 2;
                dialog.draw(graphics, 8, null, px2, py2);
                TextPainter.drawOutlinedText(graphics, strings[96],
                    px2 + (pw2 - GameCore.textWidth(strings[96])) / 2, py2 + 15, 0xFFFFFF, 4535371);
                TextPainter.drawNumber(graphics, amount, px2 + 68, py2 + 35, 4, false, 0xFFFFFF);
                TextPainter.drawLeftArrow(graphics, px2 + 68 - 10, py2 + 36, 0xFFFFFF, 4535371, 5);
                TextPainter.drawRightArrow(graphics, px2 + 68 + 24 + 3, py2 + 36, 0xFFFFFF, 4535371, 5);
            }
            GameCore.drawSoftkeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }

        // Notice popup (shared across all sub-states)
        if (freezeFlag) {
            int pw2 = 176, ph2 = 70;
            int px2 = (GameCore.screenWidth - pw2) / 2, py2 = (GameCore.screenHeight - ph2) / 2;
            dialog.draw(graphics, 8, null, px2, py2);
            TextPainter.drawOutlinedText(graphics, strings[97],
                px2 + (pw2 - GameCore.textWidth(strings[97])) / 2, py2 + 25, 0xFFFFFF, 4535371);
            // The counter advances once per draw, so the popup stays up for 21 frames before it
            // closes and resets.
            bulletCount++;
            if (bulletCount > 20) {
                bulletCount = 0;
                freezeFlag = false;
            }
        }
    }
}
