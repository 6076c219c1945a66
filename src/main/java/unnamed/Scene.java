package unnamed;

import javax.microedition.lcdui.Graphics;

/// 界面场景基类
public abstract class Scene implements EventListener
  {
      //屏幕 X 坐标
      public int posX;
      //屏幕 Y 坐标
      public int posY;
      /**
       * Subclasses use these fields directly. HeroScreen, for instance, switches its listener off
       * through input.
       */
      public ChoiceDialog choiceDialog;
      //游戏输入控制器
      public InputController input;
      //菜单栏显示对象
      public MenuBar menu;

      public Scene(GameApp app)
          {
                // All three are read from app once at construction, so a screen built before
                // app's input or menu objects exist stores whatever those getters return at
                // that moment.
                choiceDialog = app.getChoiceDialog();
                //获取输入控制器
                input = app.getInput();
                //获取菜单栏
                menu = app.getMenuBar();
          }
      /// 界面刷新，逻辑循环
      public abstract void update();
      /// 界面的绘制
      public abstract void paint(Graphics g);

      // 界面的显示
      public abstract void show();
      // 界面的隐藏
      public abstract void hide();
      // 设置绘制模式
      public abstract void setMode(int mode);
      /// 输入状态的更新
      public abstract void onUpdate();
      /// 按键处理
      public abstract void onKey(int key);
      // 处理屏幕的触屏事件 x方向 y方向
      public abstract void  handlePointer(int pointX,int pointY);
   }
