package com.velvalia.gardenwar;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameApp;
import unnamed.GameCanvas;
import unnamed.SplashScreen;

/**
 * Entry point: builds the game objects once and picks either the splash screen or the game canvas
 * when the MIDlet starts.
 */
public class GWMidlet extends MIDlet {
    public GameCanvas canvas;
    private GameApp gameApp;
    private GWMidlet midlet = this;
    private Display display;
    private SplashScreen splash;
    public GWMidlet() {
        // The app is built before the canvas because the canvas constructor takes it.
        this.gameApp = new GameApp(this.midlet);
        this.canvas = new GameCanvas(this.gameApp);
        splash = new SplashScreen(this.midlet);
        this.display = Display.getDisplay(this);
    }

    protected void startApp() {
        if (Config.showSplash) {
            splash.start();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean cond) {
        super.notifyDestroyed();
    }
}
