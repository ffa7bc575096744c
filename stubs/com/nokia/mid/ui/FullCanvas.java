/*
 * Stand-in for the Nokia UI API's FullCanvas, a device class that no package registry serves.
 * It is only what the game compiles and tests against: a Canvas shown full screen, and the right
 * soft key's code. The game's jar leaves it out, because a Nokia device supplies the real one.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	// The key code of the right soft key.
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
