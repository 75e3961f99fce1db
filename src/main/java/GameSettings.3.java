import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.ui.dialog.DialogFrame;

/**
 * Tabbed in-game panel drawn over the paused world. choice picks the tab, cursor the row, and
 * focus the level.
 */
public class GameSettings {

    public short       strings[][];

    DialogFrame        dialog;

    // ==========================================
    // ПЕРЕМЕННЫЕ МЕНЮ
    // ==========================================
    byte               cursor = 0;
    /**
     * Index of the open tab, 0..8. It selects both the frame and the painter in paintPanel.
     */
    byte               choice = 0;
    /**
     * 0 means the tab header has focus. Higher values select inner areas or the pop-up panels.
     */
    byte               focus  = 0;
    /**
     * Highlighted quick slot in the quick-slot pop-up.
     */
    byte               temp   = 0;
    /**
     * Frame id for each tab, indexed by choice 0..8. Entries may repeat.
     */
    int[]              numbers = {
                                       1,
                                       2,
                                       3,
                                       2,
                                       4,
                                       5,
                                       9,
                                       11,
                                       13 };

    /**
     * Selects the name colouring in paintItemList. At -1 every item the hero can afford is white.
     * Below 100, items whose column 1 is 0 are white and those with 1 are black. At 100 or above
     * the two colours swap.
     */
    private byte       tempCells = -1;
    private byte       tempFlag;
    /**
     * Catalogue index of the supply row under the cursor, or -1.
     */
    private byte       dblPos = -1;
    private byte       equ = 0;
    /**
     * Horizontal shift of the scrolling stats description. It becomes negative as the text moves
     * left.
     */
    private int        textOffset = 0;
    private short      zoomCount = 131;

    GameCore           parent;
    public int         animTick = 0;

    final static byte  SCENE_HERO               = 13;

    Image              images[];

    /**
     * Layers are drawn back to front: later groups cover earlier ones. Removed or hidden entries
     * are skipped.
     */
    private void paintGameMenu(Graphics g) {

        // рисуем игровой фон
        paintGrasshopper(g, false);
        LevelLayout.paintLayer(g);
        for (int i = 0; i < parent.tools.count(); i++) {
            if (!parent.tools.isRemoved(i) && parent.tools.isVisible(i)) {
                parent.tools.paint(g, i);
            }
        }
        for (int i = 0; i < parent.animatedNPC.count(); i++) {
            if (!parent.animatedNPC.isRemoved(i) && parent.animatedNPC.isVisible(i)) {
                parent.animatedNPC.paint(g, i);
            }
        }
        for (int i = 0; i < parent.hero.count(); i++) {
            if (!parent.hero.isRemoved(i) && parent.hero.isVisible(i)) {
                parent.hero.paint(g, i);
            }
        }
        for (int i = 0; i < parent.staticSprites.count(); i++) {
            if (!parent.staticSprites.isRemoved(i) && parent.staticSprites.isVisible(i)) {
                parent.staticSprites.paint(g, i);
            }
        }
        for (int i = 0; i < parent.missiles.count(); i++) {
            if (!parent.missiles.isRemoved(i) && parent.missiles.isVisible(i)) {
                parent.missiles.paint(g, i);
            }
        }

        paintOverlay(g, false);

    }

    private void paintPanel(Graphics g) {
        paintGameMenu(g);
        int xPanel = 170;
        int yPanel = 200;
        int startX = (GameCore.width - xPanel) / 2;
        int startY = (GameCore.height - yPanel) / 2;

        // The frame comes from numbers[choice], so numbers needs an entry for every choice handled
        // below.
        dialog.drawFrame(g, numbers[choice], null, startX, startY);

        // выделение вкладки, пока фокус на заголовке
        if (focus == 0) {
            // Only four tab positions are 25 px apart. Every choice above 3 highlights the fourth
            // position.
            if (choice <= 3) {
                drawCorners(g, startX + 46 + choice * 25, startY + 9, 22, 20);
            } else {
                drawCorners(g, startX + 46 + 75, startY + 9, 22, 20);
            }
            // animTick % 2 shifts the image by 1 px on alternate ticks so it flickers.
            g.drawImage(images[0], startX + 145 + animTick % 2, startY + 15, 0);
        }

        switch (choice) {
            case 0:
                paintMainMenu(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) -1, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 1:
                paintItemList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 2:
                paintEquipList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 3:
                paintSpellList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 4:
                paintQuestList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 5:
                paintStatsPanel(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 6:
                drawItemList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 7:
                drawInfoPanel(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) -1, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            case 8:
                drawStats(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.width, GameCore.height);
                break;
            default:
                break;
        }
        paintMessage(g);

    }

    // MAIN MENU
    private void paintMainMenu(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[7], x + 14, y + 13, 0xffffff);
        TextPainter.drawText(g, strings[11], x + 20, y + 37, 0xffffff);
        TextPainter.drawText(g, strings[12], x + 20, y + 59, 0xffffff);
        TextPainter.drawText(g, strings[13], x + 20, y + 81, 0xffffff);
        TextPainter.drawText(g, strings[14], x + 20, y + 103, 0xffffff);
        TextPainter.drawText(g, strings[15], x + 20, y + 125, 0xffffff);
        TextPainter.drawNumber(g, parent.hero.gold, x + 132, y + 125, 3, false, 0xffffff);
        TextPainter.drawText(g, strings[16], x + 20, y + 147, 0xffffff);
        drawValueLabel(g, x + 150, y + 147, parent.hero.health, parent.hero.maxHealth, 0, 0xffffff);
        TextPainter.drawText(g, strings[17], x + 20, y + 169, 0xffffff);
        drawValueLabel(g, x + 150, y + 37, parent.hero.strength, parent.hero.maxStrength, 0, 0xffffff);
        drawValueLabel(g, x + 150, y + 59, parent.hero.defense, parent.hero.maxDefense, 0, 0xffffff);
        drawSpriteCell(g, x + 57, y + 79, parent.hero.primaryIcon(parent.hero.primarySlot, 0));
        TextPainter.drawNumber(g, parent.hero.primaryAmount, x + 77, y + 81, 3, false, 0xffffff);
        drawSpriteCell(g, x + 112, y + 79, parent.hero.secondaryIcon(parent.hero.secondarySlot, 0));
        TextPainter.drawNumber(g, parent.hero.secondaryAmount, x + 132, y + 81, 3, false, 0xffffff);

        // Статусы
        for (int i = 0; i < parent.hero.statusFlags.length; i++) {
            if (parent.hero.statusFlags[i] == 1) {
                drawSpriteCell(g, x + 69 + i * 16, y + 101, 28 + i);
            }
        }

        TextPainter.drawNumber(g, parent.hero.experience, x + 97, y + 169, 9, false, 0xffffff);

    }

    private void paintItemList(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[1], x + 14, y + 13, 0xffffff);

        // полосочка
        int scrollM = ImageLoader.scrollPosition(cursor, (parent.hero.itemCount() - 1), 88);
        g.setColor(0xffffff);
        g.fillArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);
        g.setColor(0xffff00);
        g.drawArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);

        int M = y;
        // The list shows 5 rows of 20 px. Once the cursor reaches row 2 it stays in the middle.
        // Near the end the list is pinned so the last item sits in the bottom row. For example,
        // with 8 items and cursor 6, M = y - 60, so item 7 lands at y + 110.
        if (cursor >= parent.hero.itemCount() - 3) {
            M = y - ((parent.hero.itemCount()) - 5) * 20;
        } else if (cursor >= 2) {
            M = y - (cursor - 2) * 20;
        }

        for (int i = 0; i < parent.hero.itemCount(); i++) {
            int yList = (M + 30 + i * 20);
            // Only rows from y + 30 to y + 110 inclusive are drawn. Rows above are skipped, and
            // the first row below ends the loop.
            if (yList >= y + 30) {
                if (yList > y + 30 + 80) {
                    break;
                }
                // иконка
                drawSpriteCell(g, x + 22, yList + 3, parent.hero.items[i][2]);
                if (tempCells == -1) {
                    // Gold is compared with column 4. Items the hero cannot pay for are drawn in
                    // black with the red label.
                    if (parent.hero.gold >= parent.hero.items[i][4]) {
                        TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                        TextPainter.drawText(g, strings[24], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                    }
                } else if (tempCells < 100) {
                    if (parent.hero.gold >= parent.hero.items[i][4]) {

                        if (parent.hero.items[i][1] == 0) {
                            TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                        } else if (parent.hero.items[i][1] == 1) {
                            TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        }

                        TextPainter.drawText(g, strings[24], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                    }
                } else {
                    if (parent.hero.gold >= parent.hero.items[i][4]) {

                        if (parent.hero.items[i][1] == 0) {
                            TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        } else if (parent.hero.items[i][1] == 1) {
                            TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                        }

                        TextPainter.drawText(g, strings[24], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, parent.hero.itemText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                    }
                }

                if (cursor == i && focus != 0) {
                    drawCorners(g, x + 17, yList + 2, 136, 18);
                }
            }
        }

        // выводим описание предмета
        if (parent.messageBox.needsText()) {

            short text[];

            if (focus == 0) {
                text = strings[1];
            } else {
                text = parent.hero.itemText(cursor, 1);
            }

            parent.messageBox.setText(text, 130, 60, false, 0, 0xffffff);
        }

        parent.messageBox.paint(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.width, GameCore.height);
    }

    // END ITEM LIST

    private void paintEquipList(Graphics g, int x, int y) {
        TextPainter.drawText(g, strings[158], x + 14, y + 13, 0xffffff);

        TextPainter.drawText(g, strings[18], x + 20, y + 30, 0xffffff);
        TextPainter.drawText(g, strings[19], x + 20, y + 90, 0xffffff);

        for (int i = 0; i < parent.hero.equipped.length; i++) {

            if (parent.hero.equipped[i] != -1) { // клетка не пустая

                // проверка на двуручки
                if ((parent.hero.equipped[i] == 2) || (parent.hero.equipped[i] == 11) || (parent.hero.equipped[i] == 12)) {

                    // запоминаем, в какой ячейке двуруч
                    if ((parent.hero.twoHandedSlot > i) || (parent.hero.twoHandedSlot == -1)) {
                        parent.hero.twoHandedSlot = (byte) i;
                    }

                } else {
                    // The remembered slot is kept only while it still holds a two-hander.
                    // Otherwise it is dropped, but that only happens when a non-two-handed item is
                    // visited.
                    if ((parent.hero.twoHandedSlot != -1) && ((parent.hero.equipped[parent.hero.twoHandedSlot] == 2) || (parent.hero.equipped[parent.hero.twoHandedSlot] == 11) || (parent.hero.equipped[parent.hero.twoHandedSlot] == 12))) {
                    } else { // двуруча больше нет
                        parent.hero.twoHandedSlot = -1;
                    }
                }

                // ячейки за двуручем очищаем и пропускаем
                if ((parent.hero.twoHandedSlot != -1) && (i > parent.hero.twoHandedSlot)) {
                    // Painting changes hero state here: anything equipped after a two-hander is
                    // removed from equipped.
                    parent.hero.equipped[i] = -1;
                    continue;
                }

                // Indices 0 to 4 fill the top row. Index 5 onward wraps to a second row, 24 px
                // apart.
                if (i <= 4) {
                    drawSpriteCell(g, x + 26 + i * 24, y + 46, parent.hero.items[parent.hero.equipped[i]][2]);
                } else {
                    drawSpriteCell(g, x + 26 + (i - 5) * 24, y + 70, parent.hero.items[parent.hero.equipped[i]][2]);
                }

            } else if ((parent.hero.twoHandedSlot != -1) && (i > parent.hero.twoHandedSlot)) {
                // Cells locked by a two-hander show sprite 54 instead of staying blank.
                if (i <= 4) {
                    drawSpriteCell(g, x + 26 + i * 24, y + 46, 54); // пустота
                } else {
                    drawSpriteCell(g, x + 26 + (i - 5) * 24, y + 70, 54); // пустота
                }
            }

            if ((focus == 1) && (i == cursor)) {
                if (i <= 4) {
                    drawCorners(g, x + 26 + i * 24, y + 46, 16, 16);
                } else {
                    drawCorners(g, x + 26 + (i - 5) * 24, y + 70, 16, 16);
                }

            }
            if (i <= 4) {
                TextPainter.drawNumber(g, i + 1, x + 31 + i * 24, y + 52, 2, false, 0xffffff);
            } else {
                TextPainter.drawNumber(g, i + 1, x + 31 + (i - 5) * 24, y + 76, 2, false, 0xffffff);
            }
        }

        for (int i = 0; i < parent.hero.inventory.length; i++) {

            if (parent.hero.inventory[i] != -1) { // клетка не пустая
                drawSpriteCell(g, x + 26 + i * 24, y + 106, parent.hero.items[parent.hero.inventory[i]][2]);
            }
            if ((focus == 2) && (i == cursor)) {
                drawCorners(g, x + 26 + i * 24, y + 106, 16, 16);
            }
            TextPainter.drawNumber(g, i + 1, x + 31 + i * 24, y + 112, 2, false, 0xffffff);
        }

        // ТЕКСТ ПРЕДМЕТА

        if (parent.messageBox.needsText()) {
            short text[] = null;
            if (focus == 0) {
                text = strings[158];
            } else if (focus == 1) {
                // Cells after a two-hander get their own message, checked before the empty-cell
                // case because those cells were cleared to -1 above.
                if ((parent.hero.twoHandedSlot != -1) && (parent.hero.twoHandedSlot < cursor)) {
                    text = strings[2];
                } else if (parent.hero.equipped[cursor] == -1) {
                    text = strings[3];
                } else {
                    text = parent.hero.itemText(parent.hero.equipped[cursor], 1);
                }
            } else if (focus == 2) {
                if (parent.hero.inventory[cursor] == -1) {
                    text = strings[3];
                } else { // usual item from box
                    text = parent.hero.itemText(parent.hero.inventory[cursor], 1);
                }
            }
            parent.messageBox.setText(text, 130, 60, false, 0, 0xffffff);
        }
        parent.messageBox.paint(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.width, GameCore.height);

    }

    private void paintSpellList(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[8], x + 14, y + 13, 0xffffff);

        // полосочка
        int scrollM = ImageLoader.scrollPosition(cursor, (parent.hero.spellCount() - 1), 88);
        g.setColor(0xffffff);
        g.fillArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);
        g.setColor(0xffff00);
        g.drawArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);

        int M = y;
        if (cursor >= parent.hero.spellCount() - 3) {
            M = y - ((parent.hero.spellCount()) - 5) * 20;
        } else if (cursor >= 2) {
            M = y - (cursor - 2) * 20;
        }

        for (int i = 0; i < parent.hero.spellCount(); i++) {
            int yList = (M + 30 + i * 20);
            if (yList >= y + 30) {
                if (yList > y + 30 + 80) {
                    break;
                }
                drawSpriteCell(g, x + 22, yList + 3, parent.hero.spells[i][1]); // иконка
                // Gold is checked against column 4. Column 5 set to 0 gives the yellow label, any
                // other value the green one.
                if (parent.hero.gold >= parent.hero.spells[i][4]) {
                    TextPainter.drawText(g, parent.hero.spellText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                    if (parent.hero.spells[i][5] == 0) {
                        TextPainter.drawText(g, strings[23], x + 106, yList + 5, 0xffff00);
                    } else {
                        TextPainter.drawText(g, strings[22], x + 106, yList + 5, 0x00ff00);
                    }
                } else {
                    TextPainter.drawText(g, parent.hero.spellText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                    TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                }

                if (cursor == i && (focus == 1)) {
                    drawCorners(g, x + 17, yList + 2, 136, 18);
                }
            }

        }

        // выводим описание предмета
        if (parent.messageBox.needsText()) {

            short text[];

            if (focus == 0) {
                text = strings[8];
            } else {
                text = parent.hero.spellText(cursor, 1);
            }
            parent.messageBox.setText(text, 130, 60, false, 0, 0xffffff);

        }
        parent.messageBox.paint(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.width, GameCore.height);
        // панелька быстрых слотов - заряженные спелы / итемы
        if (focus == 2) {

            int xPanel = 170;
            int yPanel = 70;
            int startX = (GameCore.width - xPanel) / 2;
            int startY = (GameCore.height - yPanel) / 2;

            dialog.drawFrame(g, 6, null, startX, startY);

            // The same quick-slot pop-up is drawn in paintQuestList when focus is 3.
            for (int i = 0; i < parent.hero.quickSlots.length; i++) {
                if (parent.hero.quickSlots[i] != -1) {

                    // Quick slot values of 100 and up point into spells at value - 100. Lower
                    // values index supplies, and -1 is an empty slot.
                    if (parent.hero.quickSlots[i] >= 100) {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, parent.hero.spells[parent.hero.quickSlots[i] - 100][1]); // спелл
                    } else {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, parent.hero.supplies[parent.hero.quickSlots[i]][0]);
                    }

                }
                if (temp == i) {
                    drawCorners(g, startX + 34 + i * 30, startY + 25, 16, 16);
                }
            }
        }
    }

    // END SPELL LIST

    private void paintQuestList(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[9], x + 14, y + 13, 0xffffff);

        int M = y;
        tempFlag = 0;
        for (int i = 0; i < parent.hero.supplyCount(); i++) {
            if (parent.hero.supplies[i][6] > 0) {
                tempFlag++;
            }
        }

        int scrollM = ImageLoader.scrollPosition(cursor, (tempFlag - 1), 88);
        g.setColor(0xffffff);
        g.fillArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);
        g.setColor(0xffff00);
        g.drawArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);

        // tempFlag is the number of supplies with a positive count in column 6. If it is 0, the
        // cursor becomes -1.
        if (cursor > tempFlag - 1) {
            cursor = (byte) (tempFlag - 1);
        }
        // With 5 or fewer entries everything fits, so M stays at y and no scrolling offset
        // applies.
        if (tempFlag > 5) {
            if (cursor >= tempFlag - 3) {
                M = y - (tempFlag - 5) * 20;
            } else if (cursor >= 2) {
                M = y - (cursor - 2) * 20;
            }
        }

        int j = -1;
        dblPos = -1;
        for (int i = 0; i < parent.hero.supplyCount(); i++) {
            // ищем следующую непустую запись, а не просто клетку
            for (int m = j + 1; m < parent.hero.supplyCount(); m++) {
                if (parent.hero.supplies[m][6] > 0) {
                    j = m;
                    break;
                }
                j = -1; // на конце списка
            }
            if (j == -1) {
                break;
            }
            int yList = (M + 30 + i * 20);
            if (yList >= y + 30) {
                if (yList > y + 30 + 80) {
                    break;
                }
                drawSpriteCell(g, x + 22, yList + 3, parent.hero.supplies[j][0]); // иконка

                TextPainter.drawText(g, parent.hero.supplyText(j, 0), x + 40, yList + 5, 0xffffff, 0x45344b);

                // For supply types 8 and 9, a mark shows whether this entry is the one currently
                // chosen: its offset from primaryBase or secondaryBase is compared with the active
                // slot. All other types show their count instead.
                if (parent.hero.supplies[j][1] == 8) {
                    if (j - parent.hero.primaryBase == parent.hero.primarySlot) {
                        TextPainter.drawText(g, strings[22], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, strings[23], x + 106, yList + 5, 0xffff00);
                    }
                } else if (parent.hero.supplies[j][1] == 9) {
                    if (j - parent.hero.secondaryBase == parent.hero.secondarySlot) {
                        TextPainter.drawText(g, strings[22], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, strings[23], x + 106, yList + 5, 0xffff00);
                    }
                } else {
                    TextPainter.drawNumber(g, parent.hero.supplies[j][6], x + 122, yList + 5, 4, false, 0xffffff);
                }

                if (cursor == i) {
                    // The cursor is a row position, not a catalogue index. The description further
                    // down needs this mapping, and it stays -1 when no row matched.
                    dblPos = (byte) j; // i показывает позицию на экране !, а j - номер в каталоге
                }

                if (cursor == i && (focus == 1)) {
                    drawCorners(g, x + 17, yList + 2, 136, 18);
                }

                // This break is required: when j is already the last index, the next search loop
                // has an empty range and leaves j unchanged, so the same entry would be drawn
                // again on the next row.
                if (j == parent.hero.supplyCount() - 1) {
                    break;
                }

            }
        }

        // выводим описание предмета
        if (parent.messageBox.needsText()) {

            short text[];

            // The header text is also used when no row matched the cursor.
            if (focus == 0 || dblPos == -1) {
                text = strings[9];
            } else {
                text = parent.hero.supplyText(dblPos, 1);

            }
            parent.messageBox.setText(text, 130, 60, false, 0, 0xffffff);
        }
        parent.messageBox.paint(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.width, GameCore.height);
        if (focus == 2) { // fast item assign

            int xPanel = 176;
            int yPanel = 70;
            int startX = (GameCore.width - xPanel) / 2;
            int startY = (GameCore.height - yPanel) / 2;

            dialog.drawFrame(g, 8, null, startX, startY);

            TextPainter.drawText(g, strings[29], (GameCore.width - GameCore.textWidth(strings[29])) / 2, GameCore.height / 2
                    - parent.messageBox.lineHeight() - 2, 0xffffff);
            TextPainter.drawText(g, strings[28], (GameCore.width - GameCore.textWidth(strings[28])) / 2, GameCore.height / 2 + 2, 0xffffff);

            // equ picks which of the two lines is highlighted: 0 for the upper, 1 for the lower.
            if (equ == 0) {
                drawCorners(g, startX + 55, GameCore.height / 2 - parent.messageBox.lineHeight() - 2, 50, 13);
            } else if (equ == 1) {
                drawCorners(g, startX + 55, GameCore.height / 2 + 2, 50, 13);
            }
        } else if (focus == 3) { // fast spell assign

            int xPanel = 170;
            int yPanel = 70;
            int startX = (GameCore.width - xPanel) / 2;
            int startY = (GameCore.height - yPanel) / 2;

            dialog.drawFrame(g, 6, null, startX, startY);

            for (int i = 0; i < parent.hero.quickSlots.length; i++) {
                if (parent.hero.quickSlots[i] != -1) {

                    if (parent.hero.quickSlots[i] >= 100) {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, parent.hero.spells[parent.hero.quickSlots[i] - 100][1]); // спелл
                    } else {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, parent.hero.supplies[parent.hero.quickSlots[i]][0]);
                    }

                }
                if (temp == i) {
                    drawCorners(g, startX + 34 + i * 30, startY + 25, 16, 16);
                }
            }
        }
    }

    // END QUEST LIST

    private void paintStatsPanel(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[32], x + 14, y + 13, 0xffffff);

        for (int i = 0; i < parent.hero.statTrend.length; i++) {

            // Rows 0 and 1 use fixed labels with the icons of supplies 2 and 5. Later rows use
            // supply i + 6 for both label and icon.
            if (i == 0) {
                TextPainter.drawText(g, strings[11], x + 45, y + 35, 0xffffa4);
                drawSpriteCell(g, x + 19, y + 34, parent.hero.supplies[2][0]);
            } else if (i == 1) {
                TextPainter.drawText(g, strings[12], x + 45, y + 35 + i * 23, 0xffffa4);
                drawSpriteCell(g, x + 19, y + 34 + i * 23, parent.hero.supplies[5][0]);
            } else {
                TextPainter.drawText(g, parent.hero.supplyText((i + 6), 0), x + 45, y + 35 + i * 23, 0xffffa4);
                drawSpriteCell(g, x + 19, y + 34 + i * 23, parent.hero.supplies[(i + 6)][0]);
            }

            // A trend of 0 is drawn in red and 1 in green. Any other value draws nothing.
            if (parent.hero.statTrend[i] == 0) {
                TextPainter.drawText(g, strings[43], x + 108, y + 35 + i * 23, 0xff0000);
            } else if (parent.hero.statTrend[i] == 1) {
                TextPainter.drawText(g, strings[42], x + 108, y + 35 + i * 23, 0x00ff00);
            }

            if (i == cursor && focus != 0) {
                drawCorners(g, x + 40, y + 32 + i * 23, 110, 18);
            }

        }

        // бегущая строка с описанием выбранного пункта
        g.setClip(x + 18, y + 172, zoomCount, 20);
        if (focus == 0) {
            TextPainter.drawText(g, strings[32], x + 18, y + 172, 0xffffff);
            textOffset = zoomCount; // reset text
        } else {
            // Each stats row has its own description string at index 33 + cursor.
            TextPainter.drawText(g, strings[33 + cursor], x + 18 + textOffset, y + 172, 0xffffff);

            textOffset -= 2;

            // The text scrolls 2 px left per paint from the right edge of the clip. It restarts
            // once it has moved its full width. For example, with a 200 px text it restarts when
            // textOffset reaches -199, about 165 paints later.
            if (GameCore.textWidth(strings[33 + cursor]) <= ImageLoader.abs(textOffset)) {
                textOffset = zoomCount; // reset text
            }

        }

    } // END STATS

}
