/*
 * Rebuilds the battle for the game state's mode. loadComplete reads false while the work runs and
 * true after it. Mode 20 resets the stage's story flags and line arrays, fills them from Config by
 * stage number and calls configureStage. Modes 21 and 22 load the arena or thief stage and then
 * set currentStage to 999. battleScreen.initialize runs last for every mode.
 */
package unnamed;

/**
 * Applies the pending stage change to the game state.
 */
final class StateUpdater implements Runnable {

    private final GameState gameState;

    StateUpdater(GameState state) {
        this.gameState = state;
    }

    public final void run() {
        this.gameState.storyScene.loadComplete = false;

        if (this.gameState.mode == 20) {
            // The fence's energy is copied each time a stage screen is shown.
            GameApp.savedEnergy = GameApp.fence.energy;

            this.gameState.baseStage = this.gameState.currentStage;
            // The reward, opening and ending arrays are nulled and the flags reset, so a stage
            // with no case keeps none of the previous stage's values in these.
            this.gameState.rewardLines = null;
            this.gameState.openingLines = null;
            this.gameState.endingLines = null;
            this.gameState.hasTitle = true;
            this.gameState.hasEnding = false;
            this.gameState.hasBoss = false;
            this.gameState.hasReward = false;
            this.gameState.hasOpening = false;
            // Stages with no case below keep this default: only the tip question is asked.
            this.gameState.hasTip = true;

            // Cases cover stages 1 to 11, 16, 19, 20, 22, 26, 28 and 30. Any other number, such as
            // 12, ends with only hasTitle and hasTip set.
            final int stage = this.gameState.currentStage;
            switch (stage) {
                // Stage 1 is the only stage with a boss and a reward; it and stage 30 are the only
                // ones with both opening and ending lines.
                case 1:
                    this.gameState.hasBoss = true;
                    this.gameState.rewardLines = Config.stage1RewardLines;
                    this.gameState.hasReward = true;
                    this.gameState.bossLines = Config.stage1BossLines;
                    this.gameState.hasOpening = true;
                    this.gameState.openingLines = Config.stage1OpeningLines;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage1EndingLines;
                    // Each case that sets an ending also turns off hasTip, so the ending and the
                    // tip question never appear together.
                    this.gameState.hasTip = false;
                    break;
                // Stages 2, 4, 7, 9, 11, 16 and 19 follow one pattern and differ only in which
                // ending lines they take.
                case 2:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage2EndingLines;
                    this.gameState.hasTip = false;
                    break;
                // Cases 3, 5, 6, 8, 10 and 20 set exactly the defaults above, so they behave like
                // stages with no case.
                case 3:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                case 4:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage4EndingLines;
                    this.gameState.hasTip = false;
                    break;
                case 5:
                case 6:
                case 8:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                case 7:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage7EndingLines;
                    this.gameState.hasTip = false;
                    break;
                case 9:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage9EndingLines;
                    this.gameState.hasTip = false;
                    break;
                case 10:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                case 11:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage11EndingLines;
                    this.gameState.hasTip = false;
                    break;
                case 16:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage16EndingLines;
                    this.gameState.hasTip = false;
                    break;
                case 19:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage19EndingLines;
                    this.gameState.hasTip = false;
                    break;
                case 20:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = false;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                // Stages 22 and 26 share one opening array; stages 22, 26 and 28 have an opening
                // and the tip but no ending.
                case 22:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = true;
                    this.gameState.openingLines = Config.stage22And26OpeningLines;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                case 26:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = true;
                    this.gameState.openingLines = Config.stage22And26OpeningLines;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                case 28:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = true;
                    this.gameState.openingLines = Config.stage28OpeningLines;
                    this.gameState.hasEnding = false;
                    this.gameState.hasTip = true;
                    break;
                // Stage 30 has both opening and ending lines but, unlike stage 1, no boss or
                // reward.
                case 30:
                    this.gameState.hasBoss = false;
                    this.gameState.hasOpening = true;
                    this.gameState.openingLines = Config.stage30OpeningLines;
                    this.gameState.hasEnding = true;
                    this.gameState.endingLines = Config.stage30EndingLines;
                    this.gameState.hasTip = false;
                    break;
            }
            // Runs only in mode 20, after all flags and lines are set.
            this.gameState.configureStage();
        } else if (this.gameState.mode == 21) {
            this.gameState.baseStage = this.gameState.currentStage;
            // pendingAction is cleared only in the arena and thief modes.
            this.gameState.storyScene.pendingAction = false;
            this.gameState.loadArenaStage();
            // 999 is written after loading, so loadArenaStage still sees the story stage in
            // currentStage, and baseStage keeps that number afterwards.
            this.gameState.currentStage = 999;
        } else if (this.gameState.mode == 22) {
            this.gameState.baseStage = this.gameState.currentStage;
            this.gameState.storyScene.pendingAction = false;
            this.gameState.loadThiefStage();
            this.gameState.currentStage = 999;
        }

        // For a mode other than 20, 21 or 22 nothing above changes, and only the battle screen is
        // reinitialised.
        this.gameState.battleScreen.initialize();
        // loadComplete turns true only once initialize returns; if any step above throws, it stays
        // false.
        this.gameState.storyScene.loadComplete = true;
    }
}
