package unnamed;

/**
 * Routes dialog keys for the owning screen: the left soft key (-6) runs the binding check, and any
 * other key closes the popup.
 */
final class SoftKeyHandler implements DialogListener {

    private final GardenWarScreen owner;

    SoftKeyHandler(GardenWarScreen screen) {
        this.owner = screen;
    }

    public final void onKey(int key) {
        if (key == -6) {
            owner.checkBinding();
            return;
        } else {
            this.owner.popup.visible = false;
            return;
        }
    }
}
