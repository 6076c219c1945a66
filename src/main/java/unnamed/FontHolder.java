package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
  Font font = Font.getFont(0, 0, 8);

  /**
   * Declaring this field creates the fonts when the interface is initialized, so they exist before
   * they are first used. An expression, not a static interface method: the emulator's class loader
   * rejects calls to those.
   */
  boolean fontsCreated = Font.getFont(0, 0, 0) != null && Font.getFont(0, 0, 16) != null
      && font.stringWidth("我") >= 0;
}
