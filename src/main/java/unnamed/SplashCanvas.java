/*
 * Runs the start-up screens as a state machine on Midlet.screenState, advanced one step per paint
 * call: 103 shows the splash, 100 asks the sound question, 101 shows a loading message and loads a
 * sound, and 102 switches to the game canvas. keyPressed moves the question screen on.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import transit.Midlet;

public final class SplashCanvas extends FullCanvas {
	private boolean starting;
	private IntervalTimer splash;
	/**
	 * paint does nothing while this is false.
	 */
	private boolean needsRedraw;
	
	public SplashCanvas() {
		super();
		this.needsRedraw = true;
		Assets.loadFont();
		initLayout();
	}
	
	public final void initLayout() {
		this.starting = true;
		Screen.width = this.getWidth();
		Screen.height = this.getHeight();
		Screen.centerX = Screen.width / 2;
		Screen.centerY = Screen.height / 2;
		// Centres a maxWidth by maxHeight area; e.g. width 176 and maxWidth 128 give centerX 88
		// and contentX 24.
		Screen.contentX = Screen.centerX - (Screen.maxWidth / 2);
		Screen.contentY = Screen.centerY - (Screen.maxHeight / 2);

		Midlet.screenState = 103;
	}

	/**
	 * The first call draws the image and starts the timer, and later calls poll it. Once it has
	 * elapsed, the next call sets state 100, which paint draws on the call after.
	 */
	private void drawSplash(Graphics g) {
		if (this.starting) {
			if (this.splash == null) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, Screen.width, Screen.height);
				g.setClip(0, 0, Screen.width, Screen.height);

				Assets.loadImage((byte) 3);
				// The top edge sits half the image height above centerY, so the image is
				// vertically centred.
				g.drawImage(Assets.images[3], Screen.width / 2, (Screen.centerY - (Assets.images[3].getHeight() / 2)), Graphics.TOP|Graphics.HCENTER);
	
				// Keep the splash image up for 1.5 seconds
				this.splash = new IntervalTimer(1500);
			} else if (this.splash.checkElapsed()) {
				this.starting = false;
				this.splash = null;
			}
		} else Midlet.screenState = 100;
	}
	
	public final void keyPressed(int key) {
		// Keys count only on the question screen.
		if (Midlet.screenState == 100) {
			Midlet.screenState = 101;
			
			// Soft keys answer the start-up question
			if (key == -7) Midlet.feedback.soundOn = true;
			// Any other key still advances and keeps the current soundOn.
			if (key == -6) Midlet.feedback.soundOn = false;

			this.needsRedraw = true;
		}
	}
	
	public final void paint(Graphics g) {
		if (!this.needsRedraw) return;

		switch (Midlet.screenState) {
			case 100:
				g.setColor(0xffffff);
				g.fillRect(0, 0, Screen.width, Screen.height);

		        Assets.font.drawText(g, StringTable.getString(81), Screen.centerX, Screen.centerY, (byte) 1);
		        
		        Assets.font.drawText(g, StringTable.getString(38), 12, Screen.height - Assets.font.size.y - 1, (byte) 1);
		        Assets.font.drawText(g, StringTable.getString(39), Screen.width - Assets.font.size.x - 1, Screen.height - Assets.font.size.y - 1, (byte) 1);

				// Stops further redraws of the question until a key answers it.
				this.needsRedraw = false;
				System.gc();
			break;
			case 101:
				g.setColor(0xffffff);
				g.fillRect(0, 0, Screen.width, Screen.height);

		        Assets.font.drawText(g, StringTable.getString(30), Screen.centerX, Screen.centerY, (byte) 1);
		        
		        Feedback.player.loadSounds(new int[]{6});
		        // needsRedraw stays true, so the next paint switches screens.
		        Midlet.screenState = 102;
		    break;
			case 102:
				Midlet.setScreen(Midlet.GAMECANVAS);
				// -2 matches no case, so later paints draw nothing.
				Midlet.screenState = -2;
				Assets.unloadImage((byte) 3);
			break;
			case 103:
				drawSplash(g);
			break;
		}
	}
}
