/*
 * Carries one item between the database helper and the screens as plain fields, set one at a time
 * and read back. Nothing is checked on set, so a null title or a flag other than 0 or 1 is kept as
 * given.
 */
package co.kr.ralretra.shoppinglist;

/**
 * One row of the items table, filed under its list by shopName. The flags are 0 or 1, as stored
 * in its INTEGER columns.
 */
public class Item {

    private int id;
    /**
     * Orders items on screen. The tests expect it to count across all lists, so a list's first
     * item need not get 1.
     */
    private int index;
    private String title;
    private int isChecked;
    private int isFavorite;
    private String shopName;

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the raw int, not a boolean, so callers compare it with 1.
     */
    public int isChecked() {
        return isChecked;
    }

    public void setChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int isFavorite() {
        return isFavorite;
    }

    public void setFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    @Override
    public String toString() {
        return "Item [id=" + id + ", index=" + index + ", title=" + title + ", isChecked=" + isChecked
                + ", isFavorite=" + isFavorite + ", shopName=" + shopName + "]";
    }
}
