/*
 * Entry point for the MIDlet. The constructor builds the game app, then the canvas that needs it,
 * then the splash screen. On the first startApp the server gateway is read into OnlineConfig, and
 * then either the splash or the canvas is shown depending on Config.showSplash.
 */
package com.velvalia.gardenwar;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameApp;
import unnamed.GameCanvas;
import unnamed.LogoScreen;

public class GWMidlet extends MIDlet {
    public GameCanvas canvas;
    private GameApp gameApp;
    private Display display;
    private LogoScreen splash;
    public GWMidlet() {
        this.gameApp = new GameApp(this);
        this.canvas = new GameCanvas(this.gameApp);
        splash = new LogoScreen(this);
        this.display = Display.getDisplay(this);
    }

    protected void startApp() {
        // started is false only before the first call, so a later startApp (a resume after pause)
        // just shows the canvas again and skips the gateway and the splash.
        if (started) {
            display.setCurrent(canvas);
            return;
        }
        started = true;
        readGateway();
        if (Config.showSplash) {
            splash.start();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException {
        super.notifyDestroyed();
    }

    private boolean started;

    // The server's gateway: the GW-Gateway property of the JAD or manifest, else -Dgw.gateway, else the default.
    private void readGateway() {
        String gateway = getAppProperty("GW-Gateway");
        if (gateway == null) {
            gateway = System.getProperty("gw.gateway");
        }
        if (gateway != null) {
            unnamed.OnlineConfig.gateway = gateway;
        }
    }
}
