package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
  Font font = Font.getFont(0, 0, 8);

  /**
   * Declaring this field makes beginInit run when the interface is initialized, so the fonts are
   * created before they are first used.
   */
  boolean begun = beginInit();

  static boolean beginInit() {
    Font.getFont(0, 0, 0);
    Font.getFont(0, 0, 16);
    font.stringWidth("我");
    return true;
  }
}
