/*
 * Stores each category as a long preference keyed by its name, so the key set is the list of names
 * and a name can exist only once. Every change goes through commit, which writes synchronously and
 * reports success; only add and rename return that result.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The user's categories, each a name with its creation time in seconds, kept in the app's
 * preference file "categories".
 */
public final class CategoryStore {
    private final SharedPreferences store;

    public CategoryStore(Context context) {
        store = context.getApplicationContext().getSharedPreferences("categories", Context.MODE_PRIVATE);
    }

    /**
     * Refuses an empty name and one that exists already.
     */
    public boolean addCategory(String name, long created) {
        // The name must not be null because trim runs first. It is stored untrimmed, so " Work"
        // and "Work" become two categories.
        if (name.trim().isEmpty() || store.contains(name)) {
            return false;
        }
        return store.edit().putLong(name, created).commit();
    }

    public ArrayList<String> getCategories() {
        ArrayList<String> names = new ArrayList<>();
        // The list keeps whatever order the map from getAll gives; nothing here sorts it.
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            names.add(entry.getKey());
        }
        return names;
    }

    /**
     * Keeps the creation time. Refuses a missing category and a new name that is empty or taken.
     */
    public boolean renameCategory(String oldName, String newName) {
        if (!store.contains(oldName) || newName == null || newName.trim().isEmpty() || store.contains(newName)) {
            return false;
        }
        long created = store.getLong(oldName, 0);
        // One editor does both the remove and the put, so they land in a single commit. Renaming a
        // category to its own name is refused above, because that name already exists.
        return store.edit().remove(oldName).putLong(newName, created).commit();
    }

    public void deleteCategory(String name) {
        store.edit().remove(name).commit();
    }
}
