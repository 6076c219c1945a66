/*
 * Soft key listener for a ScreenController: -6 runs the owner's checkBinding, and any other key
 * hides the owner's popup.
 */
package unnamed;

final class SoftKeyHandler implements SoftKeyListener {

    private final ScreenController owner;

    SoftKeyHandler(ScreenController screen) {
        this.owner = screen;
    }

    public final void onCommand(int key) {
        if (key == -6) {
            owner.checkBinding();
            return;
        } else {
            this.owner.popup.visible = false;
            return;
        }
    }
}
