/*
 * Handles keys on a ScreenController menu. -7 or -11 restore the owner's previous state, and -6
 * sends request 4 unless the owner's race info already has a race. Other keys are ignored.
 */
package unnamed;

public final class MenuHandler {
    ScreenController owner;
    Counter scrollCounter;
    public String[] labels;
    int margin = 25;
    /**
     * Text box: x = 23, width = 240 - 50 + 4 = 194, height 70.
     */
    int[] textBounds = {this.margin - 2, 0, 240 - (this.margin << 1) + 4, 70};
    int selected = 0;
    int scroll = 0;

    public MenuHandler(ScreenController app) {
        this.owner = app;
    }

    public final void onKey(int key) {
        switch (key) {
            case -7:
            case -11: {
                this.owner.restorePreviousState();
                return;
            }
            case -6: {
                if (this.owner.raceInfo.hasRace) break;
                this.owner.requestSender.sendRequest(4);
                return;
            }
        }
    }
}
