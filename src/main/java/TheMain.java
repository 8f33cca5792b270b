/*
 * Application entry point: on first start it builds the game canvas, starts the engine's frame
 * loop on its own thread, and shows the canvas each time the application starts or resumes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class TheMain extends MIDlet {
	public GameCanvas canvas = null;

	public final void startApp() {
		// startApp runs again after a pause, so the canvas and its thread are created only once.
		if(this.canvas == null) {
			this.canvas = new GameCanvas(this);
			new Thread(this.canvas.engine).start();
		}

		Display.getDisplay(this).setCurrent(this.canvas);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	public final void quit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
