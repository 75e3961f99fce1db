import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the carrier's billing service, which cannot be had here. It keeps the screen flow
 * of a purchase (product list, confirm, result) but never takes a payment: confirm() always ends
 * in the result state with a "not paid" message, and stateDone is never reached.
 */
public class Billing {
    public final int stateIdle = 0;
    public final int stateList = 1;
    public final int stateConfirm = 3;
    public final int stateResult = 5;
    public final int stateDone = 6;
    public int state = stateIdle;
    public int productId = -1;
    private int item = 0;
    private static String message = "";

    private static final String[] NAMES = {"正版激活", "传送回城", "商店折扣", "原地复活"};
    private static final String[] DESCRIPTIONS = {
        "激活完整游戏，继续后面的全部关卡，并获得3000金币。",
        "随时从系统菜单传送回到主城。",
        "商店里所有商品半价出售。",
        "英雄倒下后原地复活，生命与魔法全满，并获得10个药品。"};
    private static final int[] PRICES = {4, 2, 2, 2};
    private static final String TERMS = "|资费说明：点播后按运营商标准收取信息费，费用由运营商代收，不含通信费。"
        + "|购买后立即生效，已购买的内容在本机上永久有效；复活每次点播都会收费。"
        + "|购买记录保存在本机上，删除游戏后要重新购买。"
        + "|点播的内容只用于本游戏，不能转到其他手机。未成年人请在家长同意后点播。"
        + "|点播前请确认您已阅读以上说明。如有疑问，请联系运营商客服。"
        + "|（计费服务在此不可用：这个替身从不完成付款。）";
    private static final String[] OPTIONS = {"短信支付", "话费支付"};

    /** The text of a product. */
    public String getDescription(int product) {
        return NAMES[product] + "：" + DESCRIPTIONS[product] + "|信息费：" + PRICES[product] + "元" + TERMS;
    }

    /** Opens the payment list of a product. */
    public void start(int product, int option) {
        productId = product;
        item = option;
        state = stateList;
    }

    public void nextItem() {
        item = (item + 1) % OPTIONS.length;
    }

    public void previousItem() {
        item = (item + OPTIONS.length - 1) % OPTIONS.length;
    }

    /** There is no carrier: the order always ends unpaid. */
    public void confirm() {
        message = "支付失败：未付款";
        state = stateResult;
    }

    public void cancel() {
        state = stateIdle;
    }

    /** Forgets the last result message. */
    public static void reset() {
        message = "";
    }

    public void draw(Graphics g) {
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        g.setColor(0xFFFFFF);
        g.drawString(NAMES[productId], w / 2, 10, Graphics.TOP | Graphics.HCENTER);
        if (state == stateList) {
            for (int i = 0; i < OPTIONS.length; i++) {
                g.setColor(i == item ? 0xFFFF00 : 0xFFFFFF);
                g.drawString((i == item ? "> " : "  ") + OPTIONS[i], 20, 60 + i * 25, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xFFFFFF);
            g.drawString("确定", 0, h - 25, Graphics.TOP | Graphics.LEFT);
        } else if (state == stateConfirm) {
            g.drawString("确认使用" + OPTIONS[item] + "？", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("确定", 0, h - 25, Graphics.TOP | Graphics.LEFT);
        } else if (state == stateResult) {
            g.drawString(message, w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("确定", 0, h - 25, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawString("返回", w, h - 25, Graphics.TOP | Graphics.RIGHT);
    }
}
