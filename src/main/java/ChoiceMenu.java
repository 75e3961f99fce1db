import javax.microedition.lcdui.Graphics;

/** The items a scene grants, listed on the reward panel and given to the hero on confirm. */
public class ChoiceMenu {
    private final GameCore game;
    private final short[] itemIds = new short[8];
    private final short[] amounts = new short[8];
    private int size = 0;

    public ChoiceMenu(GameCore game) {
        this.game = game;
    }

    /** Adds amount of item to the list. */
    public void add(int item, int amount) {
        itemIds[size] = (short) item;
        amounts[size] = (short) amount;
        size++;
    }

    public void drawChoices(Graphics g, int x, int y) {
        for (int i = 0; i < size; i++) {
            TextPainter.drawText(g, game.player.itemText(itemIds[i], 0), x, y + i * 20, 0xFFFFFF);
            TextPainter.drawNumber(g, amounts[i], x + 110, y + i * 20, 3, false, 0xFFFF00);
        }
    }

    /** Gives the listed items, each up to its cap, and empties the list. */
    public void confirmChoice() {
        for (int i = 0; i < size; i++) {
            short[] it = game.player.items[itemIds[i]];
            it[6] = (short) Math.min(it[5], it[6] + amounts[i]);
        }
        size = 0;
    }
}
