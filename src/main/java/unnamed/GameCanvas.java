/*
 * Runs the game loop on its own thread and forwards platform events to the input controller. Key
 * and pointer callbacks store the event in static fields of the input controller and call its
 * update. run ticks input, fires key repeat, updates the current scene and repaints, with each
 * frame lasting at least 100 ms. A screenState of 0 marks the pause set by hideNotify: input other
 * than the left soft key is then ignored, and paint draws a pause notice instead of the scene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas implements Runnable {

    private GameApp app;
	private int state;	
	private boolean running;	
	private InputController inputHandler;
	private boolean initialized;
	public Scene scene;
	private long frameStart;
	private long frameTime;
	private long frameDelay;
	private int screenState;
	private int paintCount;
	private boolean sceneReady;
	public Graphics graphics;
	
	public GameCanvas(GameApp app) {
		
		// -1 means running normally; 0 means paused.
		screenState = -1;
		
		this.app = app;
		initialized = false;
		running = false;
		
		// Minimum frame length in milliseconds, so at most about 10 frames per second.
		frameDelay = 100L;
		
		inputHandler = app.getInput();
	}

	public final void start()
	{
		new Thread(this).start();
	}
	
	protected final void paint(Graphics graphics)
	{
	
		this.graphics = graphics;	
		
		// The loop thread waits for this counter to move off 0 to know that a paint has happened.
		paintCount++;
		
		if (!sceneReady) {
			return;
		}
		
		graphics.setFont(Config.font);

		if (screenState == 0) {
			
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(0xF0F0F0);
			
			final String[] texts = GameUtil.wrapText("游戏暂停\n按左软键返回\n\n如果您在打电话，请在挂断电话后返回游戏！\n", 240);
						
			for (int i = 0; i < texts.length; ++i) 
			{
				// Lines are 22 pixels apart and the block is centred vertically on the 240x320
				// screen; for example, 4 lines start at y = (320 - 88) / 2 = 116.
				graphics.drawString(texts[i], 120, (320 - 22 * texts.length) / 2 + i * 22, Graphics.HCENTER | Graphics.TOP);
			}
			
			return;
		} 
		else 
		{
			scene.paint(graphics);
		}
		
		
	}
	
	protected final void hideNotify() {
		
		// Hiding enters the pause only while ScreenController.initialized is false.
		if (!ScreenController.initialized) 
		{
		    screenState = 0;
		}
	}

	protected final void keyPressed(int keyCode) 
	{
		if (screenState == 0) 
		{
			// Key code -6 resumes from the pause; it is consumed rather than passed on to the
			// input controller.
			if (keyCode == -6) 
			{
				screenState = -1;
			}
			return;
		} 
		
		InputController.keyCode = keyCode;
		InputController.eventType = 1;
		
		inputHandler.update();
	}

	protected final void keyReleased(int keyCode) 
	{
		
		if (screenState == 0) 
		{
			
			return;
		} 
		
		InputController.keyCode = keyCode;
		InputController.eventType = 2;
		
		inputHandler.update();
		
		// Clearing the repeat key stops the loop's auto-repeat once the key or pointer is
		// released.
		InputController.repeatKey = 0;
	}

	protected final void pointerPressed(int x, int y) 
	{
		if (screenState == 0) {
			return;
		}
		InputController.pointerX = x;
		InputController.pointerY = y;
		InputController.eventType = 3;		
		inputHandler.update();
	}

	protected final void pointerReleased(int x, int y) 
	{
		if (screenState == 0) {
			return;
		}
		
		InputController.pointerX = x;
		InputController.pointerY = y;
		InputController.eventType = 4;
		
		inputHandler.update();
		
		InputController.repeatKey = 0;
	}

	public final void run() 
	{
		
		// One-time startup on the first call: full screen, state 2 for the small layout or 1
		// otherwise, then that scene is shown and painted before the loop begins.
		if (!initialized) 
		{
			this.setFullScreenMode(true);	

			initialized = true;
			running = true;
			

			if (Config.useSmallLayout) 
			{
				state = 2;
			} 
			else 
			{
				state = 1;
			}
			
			setScene(state);
			
			repaint();
			serviceRepaints();
			
			try {
				Thread.sleep(100);
			}
			catch (Exception exception) {}
		}
		
		while (running) 
		{
			
			// The whole frame runs under the canvas lock.
			synchronized (this) 
			{
				//帧开始时间
	            frameStart = System.currentTimeMillis();
	            if (this.screenState != 0) 
	            {
	            	
	            	scene.setMode(scene.posX);
	            	
	            	//处理输入事件
	            	inputHandler.tick();
	            	
	            	//按键按住超过200毫秒时重复触发
	            	if (InputController.repeatKey != 0 && System.currentTimeMillis() - inputHandler.lastTime > 200L) 
	            	{
	            		// The repeat goes to the listener when one is in use, otherwise to the
	            		// current scene's onKey; it fires again every frame while the key stays
	            		// held past 200 ms.
	            		if (inputHandler.useListener) 
	            		{
	            			inputHandler.listener.onKey(InputController.repeatKey);
	            		} 
	            		else 
	            		{
	            			inputHandler.context.getCanvas().scene.onKey(InputController.repeatKey);
	            		}
	            	}
	            	
	            	scene.update();
	            }
		
	            //通知产生画图事件
	            paintCount = 0;
	            // The loop then yields until paint increments paintCount, so a frame never ends
	            // before its repaint has run.
	            repaint();

	            // 等待画图完成
	            while (paintCount == 0) 
	            {
	                Thread.yield();
	            }
	            	            
	            //本帧所用的时间
	            frameTime = System.currentTimeMillis() - frameStart;
	            
	            //保证每帧至少frameDelay毫秒
	            while (frameTime < frameDelay) 
	            {
	                Thread.yield();
	                frameTime = System.currentTimeMillis() - frameStart;
	            }
			}
			
			
		}
	}

	//打开URL
	public final void openUrl(String url) 
	{

		try {
	    	// quit runs in finally, so the application exits whether or not the platform accepted
	    	// the request.
	    	app.getMidlet().platformRequest(url);
	    } catch (Exception exception) {
			exception.printStackTrace();
	    } finally {
	    	app.getCanvas().quit();
	    }
	}

	public final void quit()
	{
		try
		{
			// Clearing the flag ends the loop after the current frame.
			running = false;
			app.getMidlet().destroyApp(true);
		} 
		catch (MIDletStateChangeException midletstatechangeexception) 
		{
			midletstatechangeexception.printStackTrace();
		}
	}

	public final void setScene(int sceneState) 
	{		
		// The old scene is hidden before the new one is shown; sceneReady then lets paint draw
		// scenes from here on.
		if (scene != null) 
		{
			scene.hide();
		}
		
		scene = app.selectScene(sceneState);		
		scene.show();

		sceneReady = true;		
		state = sceneState;
	}
	

	
	
}
