/*
 * A plain data record read through getters that do no checks or conversion; most fields are
 * public, so other code sets them directly.
 */
package unnamed;

/**
 * One weapon or goods entry of the market lists in ItemTable; only cursor and busy can be
 * changed through methods.
 */
public final class MarketItem {

    public boolean success;
    public boolean ready;
    /**
     * busy has a setter but no getter.
     */
    public boolean busy;
    private int cursor;
    public int code;
    public int size;
    public String name;
    public int price;
    public int page;
    public int count;
    public String description;

    public final boolean isReady() {
        return this.ready;
    }

    public final int getCursor() {
        return this.cursor;
    }

    public final void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final int getPrice() {
        return this.price;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isSuccess() {
        return this.success;
    }

	/**
	 * hits has no accessor and is read and written directly.
	 */
	public int hits;
}
