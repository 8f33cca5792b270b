/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, a device class that no registry
 * serves. It is a Canvas in full-screen mode, with the soft-key codes the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		this.setFullScreenMode(true);
	}
}
