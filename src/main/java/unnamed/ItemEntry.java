/*
 * Holds an item's id, name and count; copy returns a new entry with the same three values, so
 * later field changes on one leave the other untouched.
 */
package unnamed;

public final class ItemEntry {

    public int id;
    public String name;
    public int count;

    public ItemEntry() {
    }

    public ItemEntry(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public final String getName() {
        return name;
    }

    public final int getCount() {
        return count;
    }

    public final ItemEntry copy() {
        return new ItemEntry(id, name, count);
    }
}
