/*
 * Holder for one pay channel row as PayChannelManager shows it; itemType is what a chosen row
 * reports.
 */
package cn.com.elsatro.cashiersdk.data.entity;

/**
 * One row of the cashier's channel list.
 */
public class ItemModule {
    private String itemType;
    private String title;
    private int iconId;
    /**
     * Null or empty hides the row's market line.
     */
    public String marketInfo;
    /**
     * True by default; false greys the row and blocks choosing it.
     */
    public boolean enabled = true;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
