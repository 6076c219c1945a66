package unnamed;

/**
 * Applies the pending stage change to the game state.
 */
final class StateUpdater implements Runnable {

    private final GameState gameState;

    StateUpdater(GameState state) {
        this.gameState = state;
    }

    /**
     * loading is cleared first and set again last, so readers see the state as loading only after
     * every field below has been set.
     */
    public final void run() {
        this.gameState.flags.loading = false;

        // State 20 shows a stage screen: every display field is reset, then the pending stage
        // turns on its own title, icons and image.
        if (this.gameState.state == 20) {
            PlayerStats stats = GameApp.playerStats;
            // Energy is copied from the player stats each time a stage screen is shown.
            GameApp.energy = stats.energy;

            this.gameState.currentStage = this.gameState.pendingStage;
            this.gameState.title = null;
            this.gameState.icon = null;
            this.gameState.iconAlt = null;
            this.gameState.visible = true;
            this.gameState.showImage = false;
            this.gameState.showSubtitle = false;
            this.gameState.showTitle = false;
            this.gameState.showIcon = false;
            // Stages with no case below keep this default: only the "next" control is shown.
            this.gameState.showNext = true;

            final int stage = this.gameState.pendingStage;
            switch (stage) {
                case 1:
                    this.gameState.showSubtitle = true;
                    this.gameState.title = Config.title1;
                    this.gameState.showTitle = true;
                    this.gameState.subtitle = Config.subtitle1;
                    this.gameState.showIcon = true;
                    this.gameState.icon = Config.icon1;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt1;
                    // Each case that shows the image also turns off showNext, so the image and the
                    // next control never appear together.
                    this.gameState.showNext = false;
                    break;
                case 2:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt2;
                    this.gameState.showNext = false;
                    break;
                case 3:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 4:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt3;
                    this.gameState.showNext = false;
                    break;
                case 5:
                case 6:
                case 8:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 7:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt4;
                    this.gameState.showNext = false;
                    break;
                case 9:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt5;
                    this.gameState.showNext = false;
                    break;
                case 10:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 11:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt6;
                    this.gameState.showNext = false;
                    break;
                case 16:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt7;
                    this.gameState.showNext = false;
                    break;
                case 19:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt8;
                    this.gameState.showNext = false;
                    break;
                case 20:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = false;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 22:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = true;
                    this.gameState.icon = Config.icon2;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 26:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = true;
                    this.gameState.icon = Config.icon2;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 28:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = true;
                    this.gameState.icon = Config.icon3;
                    this.gameState.showImage = false;
                    this.gameState.showNext = true;
                    break;
                case 30:
                    this.gameState.showSubtitle = false;
                    this.gameState.showIcon = true;
                    this.gameState.icon = Config.icon4;
                    this.gameState.showImage = true;
                    this.gameState.iconAlt = Config.iconAlt9;
                    this.gameState.showNext = false;
                    break;
            }
            this.gameState.applyState();
        } else if (this.gameState.state == 21) {
            this.gameState.currentStage = this.gameState.pendingStage;
            this.gameState.flags.paused = false;
            this.gameState.startTransition();
            this.gameState.pendingStage = 999;
        } else if (this.gameState.state == 22) {
            this.gameState.currentStage = this.gameState.pendingStage;
            this.gameState.flags.paused = false;
            this.gameState.endTransition();
            this.gameState.pendingStage = 999;
        }

        // The board is reset after every state, including ones other than 20, 21 and 22.
        this.gameState.board.initialize();
        this.gameState.flags.loading = true;
    }
}
