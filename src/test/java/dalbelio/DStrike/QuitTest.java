/*
 * Switches the music setting, chooses exit and waits until the emulator no longer holds a context
 * for the MIDlet. It then reloads the record to show that the changed setting was saved before the
 * end.
 */
package dalbelio.DStrike;

import static dalbelio.DStrike.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Menu "exit" ends the MIDlet, settings saved first. */
public class QuitTest {
	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		start();
		toMenu();
		boolean music = Globals.gIsMusic;
		choose(2);
		frames(2);
		moveTo(6);
		press(FIRE);
		waitUntil("the MIDlet ends", () -> MIDletBridge.getMIDletContext(DStrike.instance) == null);
		// Reset first, so the loaded value can only come from the store.
		Globals.gIsMusic = music;
		new SettingsRecord().loadRec();
		assertEquals("music setting saved", !music, Globals.gIsMusic);
	}
}
