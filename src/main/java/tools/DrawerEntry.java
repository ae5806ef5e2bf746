/*
 * Immutable value for one drawer row. The constructor fixes the title, icon resource and menu id;
 * the class has no setters, and the getters only read them back.
 */
package tools;

/**
 * One row of the navigation drawer: a title, an icon resource (0 for none) and the menu id it
 * stands for.
 */
public final class DrawerEntry {
    private final String title;
    private final int iconRes;
    private final int id;

    public DrawerEntry(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }
}
