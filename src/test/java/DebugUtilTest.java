/*
 * Checks the debug log through its static calls: messages added with addMsg show up in paint, and
 * successFinish empties the store, returning false once nothing is left. Lines records each drawn
 * string with its y, so the painted text can be compared.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import dalbelio.DStrike.Phone;

/** The debug log: record store "DebugInfo", one message a line on the canvas. */
public class DebugUtilTest {
	/** Keeps what paint writes. */
	static class Lines extends Graphics {
		Vector drawn = new Vector();

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawString(String s, int x, int y, int anchor) {
			drawn.addElement(s + "@" + y);
		}
	}

	@Test
	public void messagesAreKeptListedOnceEachAndClearedAfterSuccess() throws Exception {
		Phone.start();
		assertTrue("works before any instance", DebugUtil.isEmpty());
		DebugUtil canvas = DebugUtil.getInstance();
		assertTrue(DebugUtil.addMsg("a"));
		assertTrue(DebugUtil.addMsg("b"));
		assertFalse(DebugUtil.isEmpty());
		assertFalse(DebugUtil.isEmpty());
		Lines g = new Lines();
		canvas.paint(g);
		// Each message is painted once, in the order added, 15 pixels below the one before, even
		// though isEmpty was called twice.
		assertEquals("[a@0, b@15]", g.drawn.toString());
		assertTrue(DebugUtil.successFinish());
		assertTrue(DebugUtil.isEmpty());
		assertFalse("store gone", DebugUtil.successFinish());
	}
}
