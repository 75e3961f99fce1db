/*
 * Keeps the hero as slot 0 of a one-slot SpriteLayer, together with the tables of items, gear,
 * skills and quests, each paired with its text rows. Item rows hold an effect in column 2, an
 * amount in column 3, a cap in column 5 and the count held in column 6. Each frame, update()
 * counts down timers, recomputes attack and defense through applyEquipment, moves the hero against
 * solid tiles, lets touch() handle enemies, drops, doors and NPCs, and moves the camera. Key
 * handling only sets flags and starts jumps or attacks that update() carries on. save() and load()
 * write and read record slot 1 in one fixed field order.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hero (slot 0) and everything the hero owns: stats, items, gear, skills, quests. The tables
 * come from /hero.txt: one row a line, "I", "G", "S" or "Q", its numbers, then its texts after '|'.
 */
public class Player extends SpriteLayer {
    /**
     * The hero's box is WIDTH wide, centred on x[0], and HEIGHT tall, starting at y[0].
     */
    static final int WIDTH = 16, HEIGHT = 24, REACH = 24;
    /**
     * Key q uses quickSlots[q]: a value below 100 is an item index, 100 or more is a skill index
     * plus 100.
     */
    static final int[] QUICK_KEYS = {Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_POUND};

    final GameCore game;
    short[][] items, gearTable, skillTable, quests;
    short[][][] itemNames, gearNames, skillNames, questNames;

    int money, level, hp, maxHp, mp, maxMp, exp, maxExp, attack, defense;
    int enemiesDefeated, itemsCollected, mapsExplored, score, playTime, bgIndex;
    /** Retries left: each fall takes one, the hub refills them. */
    int gauge, gaugeMax = 3;
    int pendingLevels, blinkTimer, firstBuffTime, secondBuffTime;
    int firstEffect, secondEffect, thirdEffect, fourthEffect, primaryAmount, secondaryAmount;
    /**
     * Gear indices into gearTable, -1 for an empty slot; each filled slot adds its column 3 bonus.
     */
    byte[] weaponSlots = new byte[10], armorSlots = new byte[5], quickSlots = new byte[4];
    byte[] options = new byte[4], statusFlags = new byte[5], challengeFlags = new byte[6], questStatus;
    /** 1 for each mission the hero has entered. */
    byte[] visited = new byte[128];
    /**
     * accessory and charm are offsets from accessoryBase and charmBase into items, -1 meaning none
     * worn.
     */
    byte maxWeaponSlot = -1, accessory = -1, accessoryBase, charm = -1, charmBase, offerPage = 0;
    byte currentQuest = 0;
    int rewardItem = -1;
    int buttonImages, NO_ACTION = 0;
    boolean visible = true, walking = false, active = true;
    /**
     * vy is in pixels per frame, positive downward.
     */
    int vy = 0, action = 0, attackTimer = 0, frames = 0;
    boolean left, right, onGround;

    public Player(GameCore game) {
        super(1);
        this.game = game;
        loadTables();
        reset();
    }

    private void loadTables() {
        Vector[] rows = {new Vector(), new Vector(), new Vector(), new Vector()};
        Vector[] texts = {new Vector(), new Vector(), new Vector(), new Vector()};
        String all = GameCore.readText("/hero.txt");
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end).trim();
            start = end + 1;
            // The first character picks the table (0 items, 1 gear, 2 skills, 3 quests); blank
            // lines and lines starting with any other character are skipped.
            int t = "IGSQ".indexOf(line.length() > 0 ? line.charAt(0) : '#');
            if (t < 0) {
                continue;
            }
            int bar = line.indexOf('|');
            // Every row of the four kinds needs a '|', because the numbers are read from index 2
            // up to it: "I 0 1 50 0 0 9 0|a|b" gives the row {0, 1, 50, 0, 0, 9, 0}.
            String[] nums = GameCore.split(line.substring(2, bar).trim(), ' ');
            short[] row = new short[nums.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = Short.parseShort(nums[i]);
            }
            // The remaining '|'-separated fields become the text columns that itemText, gearText,
            // skillText and questText pick by col.
            String[] words = GameCore.split(line.substring(bar + 1), '|');
            short[][] text = new short[words.length][];
            for (int i = 0; i < words.length; i++) {
                text[i] = GameCore.toShorts(words[i]);
            }
            rows[t].addElement(row);
            texts[t].addElement(text);
        }
        items = table(rows[0]);
        gearTable = table(rows[1]);
        skillTable = table(rows[2]);
        quests = table(rows[3]);
        itemNames = texts(texts[0]);
        gearNames = texts(texts[1]);
        skillNames = texts(texts[2]);
        questNames = texts(texts[3]);
        questStatus = new byte[quests.length];
        // The first item whose column 1 is 8 (or 9) is the base of the accessory (or charm) group;
        // the == 0 test keeps the first match.
        for (int i = 0; i < items.length; i++) {
            if (items[i][1] == 8 && accessoryBase == 0) {
                accessoryBase = (byte) i;
            }
            if (items[i][1] == 9 && charmBase == 0) {
                charmBase = (byte) i;
            }
        }
    }

    private static short[][] table(Vector v) {
        short[][] t = new short[v.size()][];
        v.copyInto(t);
        return t;
    }

    private static short[][][] texts(Vector v) {
        short[][][] t = new short[v.size()][][];
        v.copyInto(t);
        return t;
    }

    /** New-game values. */
    public void reset() {
        level = 1;
        money = 0;
        exp = 0;
        pendingLevels = 0;
        enemiesDefeated = itemsCollected = mapsExplored = score = playTime = 0;
        gauge = gaugeMax;
        for (int i = 0; i < items.length; i++) {
            items[i][6] = 0;
        }
        // A new game starts with 3 of item 0, weapon slot 0 holding gear 0, and quick slot 0
        // pointing at item 0.
        items[0][6] = 3;
        for (int i = 0; i < weaponSlots.length; i++) {
            weaponSlots[i] = -1;
        }
        for (int i = 0; i < armorSlots.length; i++) {
            armorSlots[i] = -1;
        }
        weaponSlots[0] = 0;
        for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i] = -1;
        }
        quickSlots[0] = 0;
        for (int i = 0; i < skillTable.length; i++) {
            skillTable[i][5] = 0;
        }
        accessory = -1;
        charm = -1;
        maxWeaponSlot = -1;
        for (int i = 0; i < challengeFlags.length; i++) {
            challengeFlags[i] = 0;
        }
        for (int i = 0; i < visited.length; i++) {
            visited[i] = 0;
        }
        for (int i = 0; i < questStatus.length; i++) {
            questStatus[i] = -1;
        }
        // Stats are computed first so that hp and mp fill the new-game maximum.
        applyEquipment(false);
        hp = maxHp;
        mp = maxMp;
        blinkTimer = 0;
        // Going by the argument order LevelLayout uses for actors, the hero starts with 100 hp and
        // speed 4, the speed that update reads as speed[0].
        setSprite(0, 0, 0, (short) 0, (byte) 0, (byte) 0, false, "hero", (byte) 100, (byte) 4, (byte) 0, (short) 0);
    }

    public int hpAtLevel(int l) {
        // Level 3 gives 140 hp, 35 mp, attack 20 and defense 8.
        return 80 + l * 20;
    }

    public int mpAtLevel(int l) {
        return 20 + l * 5;
    }

    public int attackAtLevel(int l) {
        return 8 + l * 4;
    }

    public int defenseAtLevel(int l) {
        return 2 + l * 2;
    }

    /** Applies the pending levels (level already counts them): stats of the new level, hp and mp full. */
    public void levelUp(int n) {
        // hit() has already raised level, so recomputing the stats is enough; hp and mp are
        // refilled afterwards.
        pendingLevels = 0;
        applyEquipment(false);
        hp = maxHp;
        mp = maxMp;
    }

    /** Stats of the level plus the gear worn (column 3 of a gear row is its bonus). */
    public void applyEquipment(boolean keepRatio) {
        maxHp = hpAtLevel(level);
        maxMp = mpAtLevel(level);
        // The exp needed for the next level: 50 at level 1, 100 at level 2.
        maxExp = level * 50;
        attack = attackAtLevel(level);
        defense = defenseAtLevel(level);
        for (int i = 0; i < weaponSlots.length; i++) {
            if (weaponSlots[i] != -1) {
                attack += gearTable[weaponSlots[i]][3];
            }
        }
        for (int i = 0; i < armorSlots.length; i++) {
            if (armorSlots[i] != -1) {
                defense += gearTable[armorSlots[i]][3];
            }
        }
        // Example: level 2 with a weapon whose bonus is 5 gives attack 8 + 8 + 5 = 21, before any
        // accessory amount.
        primaryAmount = accessory == -1 ? 0 : items[accessoryBase + accessory][3];
        secondaryAmount = charm == -1 ? 0 : items[charmBase + charm][3];
        attack += primaryAmount;
        defense += secondaryAmount;
        // Only hp is cut down to a lowered maximum; without keepRatio the caller sets hp itself.
        if (keepRatio && hp > maxHp) {
            hp = maxHp;
        }
    }

    /** Score from what the hero did. */
    public void refreshStats(boolean full) {
        // 4 enemies, 2 items, 1 map at level 3 score 200 + 40 + 30 + 300 = 570.
        score = enemiesDefeated * 50 + itemsCollected * 20 + mapsExplored * 30 + level * 100;
        bgIndex = level;
    }

    public int primaryIcon(int slot, int col) {
        return slot == -1 ? 0 : items[accessoryBase + slot][col];
    }

    public int secondaryIcon(int slot, int col) {
        return slot == -1 ? 0 : items[charmBase + slot][col];
    }

    public short[] itemText(int i, int col) {
        return itemNames[i][col];
    }

    public int itemCount() {
        return items.length;
    }

    public short[] gearText(int i, int col) {
        return gearNames[i][col];
    }

    public int gearCount() {
        return gearTable.length;
    }

    public short[] skillText(int i, int col) {
        return skillNames[i][col];
    }

    public int skillCount() {
        return skillTable.length;
    }

    public int questCount() {
        return quests.length;
    }

    public short[] questText(int i, int col) {
        return questNames[i][col];
    }

    /** Gives the reward item. */
    public void unlock(int itemId) {
        // Never passes the cap in column 5.
        if (items[itemId][6] < items[itemId][5]) {
            items[itemId][6]++;
        }
    }

    /**
     * Uses item i: 1 used, 2 cannot be used now, 3 used and the last one gone. Column 2 is the
     * effect (1 hp, 2 mp, 3 both), column 3 the amount.
     */
    public int useItem(int i) {
        short[] it = items[i];
        // Refused when none are held, when the effect is 0, or when the single stat it heals is
        // already full; effect 3 is still used at full hp and mp.
        if (it[6] <= 0 || it[2] == 0 || it[2] == 1 && hp >= maxHp || it[2] == 2 && mp >= maxMp) {
            return 2;
        }
        if (it[2] == 1 || it[2] == 3) {
            // hp 90 of 100 with an amount of 50 ends at 100.
            hp = Math.min(maxHp, hp + it[3]);
        }
        if (it[2] == 2 || it[2] == 3) {
            mp = Math.min(maxMp, mp + it[3]);
        }
        // Effects 4 and 5 start buff timers counted in frames; update() adds half to attack or
        // defense while they run.
        if (it[2] == 4) {
            firstBuffTime = it[3];
        } else if (it[2] == 5) {
            secondBuffTime = it[3];
        }
        it[6]--;
        if (it[6] == 0) {
            // The last one used also clears every quick slot that pointed at it.
            for (int k = 0; k < quickSlots.length; k++) {
                if (quickSlots[k] == i) {
                    quickSlots[k] = -1;
                }
            }
            return 3;
        }
        return 1;
    }

    /** A skill costs column 2 in mp and strikes every enemy within column 3 pixels. */
    private boolean useSkill(int s) {
        if (mp < skillTable[s][2]) {
            return false;
        }
        mp -= skillTable[s][2];
        SpriteLayer scene = game.scene;
        for (int i = 0; i < scene.count(); i++) {
            // Hits with double attack every visible enemy within column 3 pixels to either side
            // and within 48 px vertically.
            if (scene.isVisible(i) && scene.kind[i] == ENEMY && Math.abs(scene.x[i] - x[0]) < skillTable[s][3]
                    && Math.abs(scene.y[i] - y[0]) < HEIGHT * 2) {
                hit(i, attack * 2);
            }
        }
        return true;
    }

    /** The hero enters a mission: the first time counts as a map explored. */
    public void explore(int mission) {
        // visited has 128 entries, indexed by mission number.
        if (visited[mission] == 0) {
            visited[mission] = 1;
            mapsExplored++;
        }
    }

    public void revive() {
        hp = maxHp;
        setActive(true);
        action = 0;
    }

    /** True while a fall still leaves a retry of the mission. */
    public boolean isPlaying() {
        return gauge > 0;
    }

    public boolean isBusy() {
        return attackTimer > 0 || !onGround;
    }

    public boolean isLocked() {
        return Options.locked;
    }

    public void setActive(boolean on) {
        active = on;
    }

    public void setPosition(int i, int px, int py) {
        x[i] = (short) px;
        y[i] = (short) py;
        vy = 0;
    }

    public void setFacing(int i, boolean faceLeft) {
        dir[i] = (byte) (faceLeft ? 1 : 0);
    }

    /** Sets slot i to action a at frame b. */
    public void setFrame(int i, int a, int b) {
        action = a;
        frame[i] = (short) b;
    }

    /** The action of slot i: 0 standing, 1 walking, 2 attacking, 3 in the air. */
    public int handleIdleKey(int i) {
        // Returns the single action field, the same for any i.
        return action;
    }

    /** Forgets held keys. */
    public void resetKeys() {
        left = false;
        right = false;
        walking = false;
        if (action == 1) {
            action = 0;
        }
    }

    public void handleOtherKey(int k) {
        if (k == Canvas.LEFT || k == Canvas.KEY_NUM4) {
            left = true;
            setFacing(0, true);
        } else if (k == Canvas.RIGHT || k == Canvas.KEY_NUM6) {
            right = true;
            setFacing(0, false);
        } else if ((k == Canvas.UP || k == Canvas.KEY_NUM2) && onGround) {
            // With gravity adding 2 each frame, vy -11 moves the hero up 9, 7, 5, 3 and 1 px, 25
            // px in all, before it falls.
            vy = -11;
            onGround = false;
        } else if ((k == Canvas.FIRE || k == Canvas.KEY_NUM5) && attackTimer == 0) {
            // The attack action lasts 6 frames; update() returns to the movement actions when the
            // timer runs out.
            attackTimer = 6;
            action = 2;
            strike();
        } else {
            for (int q = 0; q < QUICK_KEYS.length; q++) {
                if (k == QUICK_KEYS[q] && quickSlots[q] != -1) {
                    // A quick slot that cannot be used makes the game show a 20-frame message.
                    boolean used = quickSlots[q] >= 100 ? useSkill(quickSlots[q] - 100) : useItem(quickSlots[q]) != 2;
                    if (!used) {
                        game.gameplay.shopOpened = true;
                        game.gameplay.dialogTimer = 20;
                    }
                }
            }
        }
    }

    public void handleReleaseKey(int k) {
        if (k == Canvas.LEFT || k == Canvas.KEY_NUM4) {
            left = false;
        } else if (k == Canvas.RIGHT || k == Canvas.KEY_NUM6) {
            right = false;
        }
    }

    /** Hits the first enemy in front of the hero within reach, or one that overlaps the hero. */
    private void strike() {
        SpriteLayer scene = game.scene;
        // front is -1 when facing left, so dx is the distance ahead of the hero; only the first
        // match is hit.
        int front = dir[0] == 1 ? -1 : 1;
        for (int i = 0; i < scene.count(); i++) {
            int dx = (scene.x[i] - x[0]) * front;
            if (scene.isVisible(i) && scene.kind[i] == ENEMY && (dx >= 0 && dx <= REACH + 8
                    && Math.abs(scene.y[i] - y[0]) < HEIGHT || intersects(scene, i))) {
                hit(i, attack);
                return;
            }
        }
    }

    /** Damages scene slot i; at 0 hp it is cleared and pays its count as exp and its value as money. */
    void hit(int i, int damage) {
        SpriteLayer scene = game.scene;
        game.gameplay.spawnParticle(scene.x[i], scene.y[i], 0, damage);
        int left = scene.hp[i] - damage;
        // Stored hp is clamped at 0, but the unclamped remainder decides the kill.
        scene.hp[i] = (byte) Math.max(0, left);
        if (left <= 0) {
            scene.removed[i] = true;
            exp += scene.count[i];
            money += scene.value[i] * 10;
            enemiesDefeated++;
            if (scene.subType[i] > 0) {
                // A subType above 0 drops item subType - 1, placed 12 px below the enemy's y.
                game.gameplay.addSprite(DROP, 0, 0, scene.x[i], scene.y[i] + HEIGHT - 12, false, 1, 0, scene.subType[i] - 1);
            }
            // At level 1 with 45 exp, a kill worth 70 gives 115: 50 is spent, level becomes 2,
            // maxExp 100, and 65 remains.
            while (exp >= maxExp) {
                exp -= maxExp;
                level++;
                pendingLevels++;
                maxExp = level * 50;
            }
            if (pendingLevels > 0) {
                // Menu 4 applies the pending levels through levelUp.
                GameSettings.activeMenu = 4;
            }
        }
    }

    private boolean solidAt(int px, int py) {
        return LevelLayout.hasTile(px, py, TileTypes.solidTile);
    }

    /** One frame of the hero: walking, falling, touches, doors and NPCs. */
    public void update() {
        if (Options.paused || !active) {
            return;
        }
        // One second of play time every 15 frames, which matches the 66 ms loop.
        if (++frames % 15 == 0) {
            playTime++;
        }
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        if (firstBuffTime > 0) {
            firstBuffTime--;
        }
        if (secondBuffTime > 0) {
            secondBuffTime--;
        }
        firstEffect = firstBuffTime > 0 ? 1 : 0;
        secondEffect = secondBuffTime > 0 ? 1 : 0;
        // gear put on in the hero panel counts at once; the two potions' buffs add half
        applyEquipment(true);
        if (firstBuffTime > 0) {
            attack += attack / 2;
        }
        if (secondBuffTime > 0) {
            defense += defense / 2;
        }
        if (attackTimer > 0 && --attackTimer == 0) {
            action = 0;
        }
        int step = right ? speed[0] : left ? -speed[0] : 0;
        walking = step != 0;
        int nx = x[0] + step;
        // Collision is tested at the leading edge, 8 px ahead of the centre, near the box's top
        // and bottom, and the centre must stay 8 px inside the map.
        int edge = nx + (step > 0 ? WIDTH / 2 : -WIDTH / 2);
        if (step != 0 && !solidAt(edge, y[0] + 2) && !solidAt(edge, y[0] + HEIGHT - 2) && nx > WIDTH / 2
                && nx < LevelLayout.widthPixels() - WIDTH / 2) {
            x[0] = (short) nx;
        }
        // A hero standing still still gets vy 2 each frame, so the landing test below runs every
        // frame and keeps him on the ground.
        vy = Math.min(vy + 2, 10);
        int ny = y[0] + vy;
        if (vy > 0 && (solidAt(x[0] - WIDTH / 2 + 1, ny + HEIGHT) || solidAt(x[0] + WIDTH / 2 - 1, ny + HEIGHT))) {
            // Snaps the feet to the top of the tile row hit: y 100 with vy 10 gives feet at 134,
            // the solid row starting at 128 puts y at 104.
            ny = (ny + HEIGHT) / GameCore.tileSize * GameCore.tileSize - HEIGHT;
            vy = 0;
            onGround = true;
        } else if (vy < 0 && solidAt(x[0], ny)) {
            ny = y[0];
            vy = 0;
        } else {
            onGround = vy == 0 && onGround;
            if (vy != 0) {
                onGround = false;
            }
        }
        y[0] = (short) ny;
        if (attackTimer == 0) {
            // An attack keeps its action until attackTimer ends; otherwise 3 in the air, 1
            // walking, 0 standing.
            action = !onGround ? 3 : walking ? 1 : 0;
        }
        touch();
        // the options to use the big hp (item 2) and mp (item 5) potions below a quarter
        if (options[0] == 1 && hp > 0 && hp < maxHp / 4) {
            useItem(2);
        }
        if (options[1] == 1 && mp < maxMp / 4) {
            useItem(5);
        }
        game.layout.follow(x[0], y[0]);
        // Checked only while no menu is open, so a fall takes exactly one retry and opens menu 12
        // once.
        if (hp <= 0 && GameSettings.activeMenu == 0) {
            hp = 0;
            gauge = Math.max(0, gauge - 1);
            offerPage = 0;
            GameSettings.activeMenu = 12;
        }
    }

    /** Enemies hurt and chase, drops are picked up, doors and NPCs in reach are marked. */
    private void touch() {
        SpriteLayer scene = game.scene;
        GameSettings gs = game.gameplay;
        byte door = -1, npc = -1;
        for (int i = 0; i < scene.count(); i++) {
            if (!scene.isVisible(i)) {
                continue;
            }
            boolean over = intersects(scene, i);
            if (scene.kind[i] == ENEMY) {
                int dx = x[0] - scene.x[i];
                // Enemies within 96 px step 1 px toward the hero every other frame.
                if (Math.abs(dx) < 96 && frames % 2 == 0) {
                    scene.x[i] += dx > 0 ? 1 : -1;
                }
                if (over && blinkTimer == 0) {
                    // Contact damage is enemy speed * 5 minus defense, at least 1: speed 4 against
                    // defense 12 takes 8; then 30 frames pass before the next hit.
                    hp -= Math.max(1, scene.speed[i] * 5 - defense);
                    blinkTimer = 30;
                }
            } else if (scene.kind[i] == DOOR && over) {
                // door and npc keep the last matching slot of this frame, -1 when none;
                // GameSettings reads them as doorSlot and npcSlot.
                door = (byte) i;
            } else if (scene.kind[i] == NPC && Math.abs(scene.x[i] - x[0]) < REACH + 8 && Math.abs(scene.y[i] - y[0]) < HEIGHT) {
                npc = (byte) i;
                // An NPC with status 1 starts talking as soon as the hero is near, unless a script
                // is already running.
                if (scene.status[i] == 1 && !game.script.running) {
                    game.script.talkTo(i);
                }
            }
        }
        gs.doorSlot = door;
        gs.npcSlot = npc;
        SpriteLayer drops = game.sprites;
        for (int i = 0; i < drops.count(); i++) {
            if (drops.isVisible(i) && drops.kind[i] == DROP && intersects(drops, i)) {
                drops.removed[i] = true;
                // A drop's frame field holds the item id it gives.
                unlock(drops.frame[i]);
                itemsCollected++;
                gs.showFloatingText(0, drops.frame[i]);
            }
        }
    }

    private boolean intersects(SpriteLayer l, int i) {
        return ImageLoader.intersects(x[0] - WIDTH / 2, y[0], WIDTH, HEIGHT, l.x[i] + l.boxOffsetX(i), l.y[i], l.boxWidth(i), l.boxHeight(i));
    }

    public void updateSprite(int i) {
        if (action == 1 || action == 2) {
            // Frames run 0 to 3 while walking or attacking: advanceSprite wraps 4 back to 0.
            frame[i]++;
        }
    }

    public void advanceSprite(int i) {
        if (frame[i] > 3) {
            frame[i] = 0;
        }
    }

    public void draw(Graphics g) {
        updateSprite(0);
        advanceSprite(0);
        paint(g, 0);
    }

    private static int cam(int axis) {
        return axis == 0 ? engine.render.ScreenBuffer.getOffsetX() : engine.render.ScreenBuffer.getOffsetY();
    }

    /** The buff and state marks above the hero. */
    public void drawStatus(Graphics g) {
        if (blinkTimer > 0) {
            g.setColor(0xFF4040);
            // Map coordinates minus the camera offset give the screen position of the red outline
            // shown while the hero is hit-proof.
            g.drawRect(x[0] - WIDTH / 2 - cam(0) - 1, y[0] - cam(1) - 1, WIDTH + 1, HEIGHT + 1);
        }
    }

    /** Record slot 1: the story position, then the hero. */
    public void save() {
        byte[] d = new byte[saveSize()];
        int p = 0;
        // Field order: 4 story bytes, 7 ints, accessory and charm, 19 slot bytes, two bytes per
        // item count, one byte per skill level, 2 ints, then the four byte arrays; load() must
        // read the same order.
        d[p++] = GameSettings.nextMission;
        d[p++] = GameSettings.nextStage;
        d[p++] = GameSettings.mapVariant;
        d[p++] = game.gameplay.dialogStep;
        p = putInt(d, p, level);
        p = putInt(d, p, exp);
        p = putInt(d, p, money);
        p = putInt(d, p, hp);
        p = putInt(d, p, mp);
        p = putInt(d, p, enemiesDefeated);
        p = putInt(d, p, playTime);
        d[p++] = accessory;
        d[p++] = charm;
        System.arraycopy(weaponSlots, 0, d, p, 10);
        p += 10;
        System.arraycopy(armorSlots, 0, d, p, 5);
        p += 5;
        System.arraycopy(quickSlots, 0, d, p, 4);
        p += 4;
        for (int i = 0; i < items.length; i++) {
            // Item counts are stored big-endian in two bytes; skill levels keep only their low
            // byte.
            d[p++] = (byte) (items[i][6] >> 8);
            d[p++] = (byte) items[i][6];
        }
        for (int i = 0; i < skillTable.length; i++) {
            d[p++] = (byte) skillTable[i][5];
        }
        p = putInt(d, p, itemsCollected);
        p = putInt(d, p, mapsExplored);
        p = putBytes(d, p, options);
        p = putBytes(d, p, challengeFlags);
        p = putBytes(d, p, questStatus);
        putBytes(d, p, visited);
        SaveStore.save(d, (byte) 1);
    }

    /** The length of record slot 1. */
    private int saveSize() {
        return 64 + 2 * items.length + skillTable.length + 8 + options.length + challengeFlags.length
                + questStatus.length + visited.length;
    }

    private static int putBytes(byte[] d, int p, byte[] from) {
        System.arraycopy(from, 0, d, p, from.length);
        return p + from.length;
    }

    private static int getBytes(byte[] d, int p, byte[] to) {
        System.arraycopy(d, p, to, 0, to.length);
        return p + to.length;
    }

    /** Reads what save() wrote. */
    public void load() {
        byte[] d = SaveStore.readSlot((byte) 1, saveSize());
        // A first byte of -1 is taken as no save, and the new-game values stay.
        if (d[0] == -1) {
            return;
        }
        int p = 0;
        GameSettings.nextMission = d[p++];
        GameSettings.nextStage = d[p++];
        GameSettings.mapVariant = d[p++];
        game.gameplay.dialogStep = d[p++];
        level = getInt(d, p);
        exp = getInt(d, p + 4);
        money = getInt(d, p + 8);
        // hp and mp are set only after applyEquipment, so the saved values are what remain.
        int savedHp = getInt(d, p + 12);
        int savedMp = getInt(d, p + 16);
        enemiesDefeated = getInt(d, p + 20);
        playTime = getInt(d, p + 24);
        p += 28;
        accessory = d[p++];
        charm = d[p++];
        System.arraycopy(d, p, weaponSlots, 0, 10);
        p += 10;
        System.arraycopy(d, p, armorSlots, 0, 5);
        p += 5;
        System.arraycopy(d, p, quickSlots, 0, 4);
        p += 4;
        for (int i = 0; i < items.length; i++) {
            // Only the low byte is masked: bytes 0x01 and 0xF4 give 500.
            items[i][6] = (short) ((d[p] << 8) | (d[p + 1] & 0xFF));
            p += 2;
        }
        for (int i = 0; i < skillTable.length; i++) {
            skillTable[i][5] = d[p++];
        }
        itemsCollected = getInt(d, p);
        mapsExplored = getInt(d, p + 4);
        p = getBytes(d, p + 8, options);
        p = getBytes(d, p, challengeFlags);
        p = getBytes(d, p, questStatus);
        getBytes(d, p, visited);
        applyEquipment(false);
        hp = savedHp;
        mp = savedMp;
    }

    private static int putInt(byte[] d, int p, int v) {
        // 300 is written as 0, 0, 1, 44, high byte first.
        d[p] = (byte) (v >> 24);
        d[p + 1] = (byte) (v >> 16);
        d[p + 2] = (byte) (v >> 8);
        d[p + 3] = (byte) v;
        return p + 4;
    }

    private static int getInt(byte[] d, int p) {
        // The lower three bytes are masked so their sign does not spread; 0, 0, 1, 44 reads back
        // as 300.
        return (d[p] << 24) | ((d[p + 1] & 0xFF) << 16) | ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
    }
}
