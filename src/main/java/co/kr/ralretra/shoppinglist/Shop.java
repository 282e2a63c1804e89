/*
 * Carries one list between the database helper and the list screen as plain fields, with no checks
 * on set. Unlike an item it has no shopName, since items point at a list through its title.
 */
package co.kr.ralretra.shoppinglist;

/**
 * One row of the shopList table. The flags are 0 or 1, as stored in its INTEGER columns.
 */
public class Shop {

    private int id;
    /**
     * Sets the order of rows on the list screen. Dragging swaps two lists' values rather than
     * renumbering them.
     */
    private int index;
    private String title;
    private int isChecked;
    private int isFavorite;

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

    @Override
    public String toString() {
        return "Shop [id=" + id + ", index=" + index + ", title=" + title + ", isChecked=" + isChecked
                + ", isFavorite=" + isFavorite + "]";
    }
}
