/*
 * Handles key input for a hero screen: it cycles the shared GameApp.selectedSlot, starts left or
 * right movement, and leaves for other scene modes. The constructor takes the battle state from
 * the story scene and builds an ArmsPanel whose armContext is set to rank slot 0 and given a back
 * reference to this screen. Slot changes clear armsPanel.initialized. Movement sets direction
 * flags and the static pendingMove from stats.y, and onUpdate clears the flags again. Each exit
 * calls input.setListener(this, false) before changing the canvas scene mode.
 */
package unnamed;

import java.util.Vector;

public final class HeroScreen extends BaseScreen
   {
      

      //移动状态
      int moveState = 0;
      
      Sprite sprite;
      ArmsPanel armsPanel;
      Vector items;
      public boolean paused;
      public boolean selected;
      int[] armTypes = new int[3];
      public static int heroX;
      
      public static int heroY;
      public int itemCount;

      int animIndex;
      
      public int level;
      // 移动距离
      public Position stats;

      /**
       * While its mode is 20, the -6 and 48 keys do nothing.
       */
      private GameState gameState;
      
      // 本次按键对应的移动量
      static int pendingMove;
      
      Sprite legsSprite;

      /**
       * Same object as armsPanel.armContext.
       */
      private BattleEffects battleEffects;

      boolean movingLeft;
       
      boolean movingRight;

       public HeroScreen(GameApp app)
        {
          super(app);
          // 消息中心
          gameState = app.getStoryScene().battle;
          armsPanel = new ArmsPanel(app);
          armsPanel.armContext.rankSlot = 0;
          battleEffects = armsPanel.armContext;
          battleEffects.heroScreen = this;
        }

       public final void onKey(int nKey)
          {
              switch(nKey)
              {
                  case -7:
                      input.setListener(this,false);
                      context.getCanvas().scene.setMode(302);
                      break;
                  case -2:
                  case 56:
                    // Wraps forward: with itemCount 3, slot 2 becomes 3, which exceeds 2, so it
                    // resets to 0.
                    GameApp.selectedSlot ++;
                    if(GameApp.selectedSlot > itemCount - 1) { GameApp.selectedSlot = 0;}
                    // Clearing initialized makes the panel rebuild for the new selectedSlot.
                    armsPanel.initialized = false;
                    break;
                  case -1:
                  case 50:
                    GameApp.selectedSlot--;
                        if(GameApp.selectedSlot < 0) { GameApp.selectedSlot = itemCount - 1;}
                        armsPanel.initialized = false;
                    break;
                  case -3:
                  case 52:
                    // Left moves by the negative of stats.y and right by stats.y; the key is also
                    // stored in the static InputController.repeatKey.
                    moveState = 1;
                    movingLeft = true;
                    pendingMove = -stats.y;
                    InputController.repeatKey = nKey;
                    break;
                  case -4:
                  case 54:
                    moveState = 1;
                    movingRight = true;
                    pendingMove = stats.y;
                    InputController.repeatKey = nKey;
                    break;
                  case -6:
                      if(gameState.mode == 20)
                          break;
                      // The canvas scene must be a GardenMenu at this point, since it is cast and
                      // reset before mode 307 is set.
                      input.setListener(this,false);
                      ((GardenMenu) context.getCanvas().scene).reset();
                        context.getCanvas().scene.setMode(307);
                      break;
                  case 48:
                      if(gameState.mode == 20)
                          break;
                      input.setListener(this,false);
                      context.getCanvas().scene.setMode(308);
                      break;
                  default:
              }
          }
       // 松开按键时停止移动
       public final void onUpdate() {
           // Only the flags are cleared; moveState and pendingMove keep their values.
           movingLeft = false;
           movingRight = false;
       }
       public final ArmsPanel getArmsPanel() { return armsPanel; }
    }
