/*
 * Exercises LocalData with its Script, Image and Flags parts, plus ScriptStatus and LogUtil, under
 * Robolectric so android.util.Log calls are captured by ShadowLog. Most tests build a LocalData
 * from an id and a local-flag count and change its state. They then reset it, clone it, or
 * round-trip it through save and load on in-memory object streams. The save and open helpers keep
 * no state; each test builds its own data.
 */
package net.torrario.avg.idea_trial;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.util.Log;

/**
 * One test for each thing the game does with its save data, called as the game's own code calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	// Saves the data as the game does and returns the bytes.
	private static byte[] save(LocalData data) throws IOException {
		// Bytes pass through a real ObjectOutputStream so the tests read back exactly the object
		// sequence that save writes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		data.save(oos);
		// Closing flushes the stream's buffered block data; without it toByteArray could miss the
		// end of the last object.
		oos.close();
		return bytes.toByteArray();
	}

	/**
	 * Each call gives a fresh stream starting at the stream header, so one saved byte array can be
	 * read several times, once by load and again by getStrings.
	 */
	private static ObjectInputStream open(byte[] bytes) throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * Checks the starting state that both the constructor and initialize must produce; localsize
	 * is the flag count given to the constructor, so flags 0 to localsize-1 are checked.
	 */
	private static void assertFresh(LocalData data, int localsize) {
		assertEquals(11, data.image.length);
		for (int i = 0; i < data.image.length; i++) {
			// Each layer's priority starts as its own index, so layer 3 is back to priority 3
			// after a reset even when it was set to 9.
			assertEquals(i, data.image[i].getPriority());
			assertFalse(data.image[i].getVisible());
			assertNull(data.image[i].getFileName());
			assertEquals(0, data.image[i].getX());
			// A delta of 0 requires the scale to be exactly 1f.
			assertEquals(1f, data.image[i].getScale(), 0f);
		}
		LocalData.Script script = data.script;
		assertNull(script.getStatus().getName());
		assertEquals(0, script.getStatus().getCounter());
		assertNull(script.getSaveTitle());
		assertNull(script.getMessage());
		assertTrue(script.getAutoSave());
		assertEquals("clear", script.getFaceFileName());
		assertEquals(0, script.getFrameType());
		assertEquals(0, script.getStackPointer());
		// The subroutine stack has eight fixed slots, each an empty ScriptStatus, and the pointer
		// starts at 0.
		assertEquals(8, script.getStack().length);
		for (ScriptStatus slot : script.getStack()) {
			assertNull(slot.getName());
			assertEquals(0, slot.getCounter());
		}
		for (int i = 0; i < localsize; i++) {
			assertEquals(0, data.flags.getLocalFlag(i));
		}
	}

	@Test
	public void newGameAndResetGiveTheStartingState() {
		LocalData data = new LocalData("id1", 5);
		assertFresh(data, 5);

		data.image[3].setFileName("bg01");
		data.image[3].setVisible(true);
		data.image[3].setPriority(9);
		data.image[3].setScale(2f);
		data.script.getStatus().setName("dir/start.txt");
		data.script.getStatus().setCounter(12);
		// Pushes the live status itself and moves the stack pointer to 1; after initialize the
		// pointer must be 0 again and the slots blank.
		data.script.pushStack(data.script.getStatus());
		data.script.setSaveTitle("title");
		data.script.setMessage("hello");
		data.script.setAutoSave(false);
		data.script.setFaceFileName("face01");
		data.script.setFrameImage(2);
		data.script.setMessageMode(1);
		data.flags.setLocalFlag(4, 7);

		data.initialize();
		assertFresh(data, 5);
		// Message mode is the one script field that initialize keeps, so the 1 set before the
		// reset is still there.
		assertEquals(1, data.script.getMessageMode());
	}

	@Test
	public void saveWritesIdScriptImagesAndFlagsAndLogsThePosition() throws Exception {
		LocalData data = new LocalData("id1", 3);
		// setName already drops the directory and the ".txt" extension, so "chapter1" is what gets
		// stored and saved.
		data.script.getStatus().setName("scenario/chapter1.txt");
		data.script.getStatus().setCounter(42);
		data.flags.setLocalFlag(2, 9);

		// The read order is the stream format: the id string, one Script, eleven Image objects in
		// layer order, then the flag array. Changing the order of writes in save breaks this
		// sequence and load.
		ObjectInputStream ois = open(save(data));
		assertEquals("id1", ois.readObject());
		LocalData.Script script = (LocalData.Script) ois.readObject();
		assertEquals("chapter1", script.getStatus().getName());
		for (int i = 0; i < 11; i++) {
			LocalData.Image image = (LocalData.Image) ois.readObject();
			assertEquals(i, image.getPriority());
		}
		// The flag array length equals the constructor's 3; only index 2 was set.
		assertArrayEquals(new int[] { 0, 0, 9 }, (int[]) ois.readObject());

		// save logs the script name and counter under tag "avg.idea", joined with no separator, as
		// in "save script" + "chapter1".
		List<String> logged = ShadowLog.getLogsForTag("avg.idea").stream()
				.map(item -> item.msg).toList();
		assertTrue(logged.contains("save scriptchapter1"));
		assertTrue(logged.contains("save counter42"));
	}

	@Test
	public void loadBringsBackTheSavedGame() throws Exception {
		LocalData data = new LocalData("saved", 4);
		LocalData.Script script = data.script;
		script.getStatus().setName("main.txt");
		script.getStatus().setCounter(7);
		ScriptStatus caller = new ScriptStatus();
		caller.setName("caller.txt");
		caller.setCounter(3);
		script.pushStack(caller);
		script.setMessage("line");
		script.setBGM("bgm01", 100);
		script.setSE("se01", 5);
		script.setVoice("v01");
		script.setFaceFileName("face02");
		script.setFrameImage(1);
		data.image[2].setFileName("chara");
		data.image[2].setXY(30, 40);
		data.image[2].setAlpha(128);
		data.flags.setLocalFlag(3, 11);

		// The target has id "other" and only one flag, so load must replace the id and the flag
		// array: reading flag 3 afterwards only works on the loaded four-flag array.
		LocalData loaded = new LocalData("other", 1);
		loaded.load(open(save(data)));

		LocalData.Script back = loaded.script;
		assertEquals("main", back.getStatus().getName());
		assertEquals(7, back.getStatus().getCounter());
		assertEquals("line", back.getMessage());
		assertEquals("bgm01", back.getBGM());
		assertEquals(100, back.getBGMCount());
		assertEquals("se01", back.getSE());
		assertEquals(5, back.getSECount());
		assertEquals("v01", back.getVoice());
		assertEquals("face02", back.getFaceFileName());
		// Frame type 1 puts the suffix "1" on each window image name, so the first is "meswin1".
		assertEquals("meswin1", back.getFrameImage()[0]);
		// The caller pushed before saving comes back on top of the loaded stack, with its name
		// stripped to "caller" and counter 3.
		ScriptStatus popped = back.popStack();
		assertEquals("caller", popped.getName());
		assertEquals(3, popped.getCounter());
		assertEquals("chara", loaded.image[2].getFileName());
		assertEquals(30, loaded.image[2].getX());
		assertEquals(40, loaded.image[2].getY());
		assertEquals(128, loaded.image[2].getAlpha());
		assertEquals(11, loaded.flags.getLocalFlag(3));
		assertEquals(0, loaded.flags.getLocalFlag(0));

		// Saving the loaded data again and listing it shows the loaded id "saved", not "other".
		assertEquals("saved", loaded.getStrings(open(save(loaded)))[0]);
	}

	@Test
	public void getStringsListsTheSlot() throws Exception {
		LocalData data = new LocalData("slot-id", 2);
		data.script.setSaveTitle("Chapter 1");
		data.script.setMessage("Good morning.");

		// The reader is a separate LocalData with 0 flags; getStrings returns the id, save title
		// and message from the stream, not the reader's own values.
		String[] strings = new LocalData("reader", 0).getStrings(open(save(data)));
		assertArrayEquals(new String[] { "slot-id", "Chapter 1", "Good morning." }, strings);
	}

	/**
	 * clone must copy the layers, the script status and stack, and the flags, so no later change
	 * to the original, initialize included, reaches the copy.
	 */
	@Test
	public void cloneKeepsItsOwnLayersScriptAndFlags() {
		LocalData data = new LocalData("id", 1);
		data.image[0].setFileName("bg01");
		data.image[0].setXY(1, 2);
		data.script.getStatus().setCounter(3);
		ScriptStatus sub = new ScriptStatus();
		sub.setName("sub");
		data.script.pushStack(sub);
		data.flags.setLocalFlag(0, 7);

		LocalData copy = data.clone();
		data.image[0].setFileName("bg02");
		data.image[0].addXY(10, 10);
		data.image[1].setVisible(true);
		data.initialize();

		assertEquals(3, copy.script.getStatus().getCounter());
		assertEquals("sub", copy.script.getStack()[0].getName());
		assertEquals(7, copy.flags.getLocalFlag(0));

		assertEquals("bg01", copy.image[0].getFileName());
		assertEquals(1, copy.image[0].getX());
		assertEquals(2, copy.image[0].getY());
		assertFalse(copy.image[1].getVisible());
	}

	@Test
	public void scriptPositionAndSubroutineCallAndReturn() {
		// setName and setName2 both drop a leading path and the ".txt" extension; a name with
		// neither is kept as given.
		ScriptStatus status = new ScriptStatus();
		status.setName("dir/start.txt");
		assertEquals("start", status.getName());
		status.setName("noextension");
		assertEquals("noextension", status.getName());
		status.setName2("scripts/sub.txt");
		assertEquals("sub", status.getName2());
		status.setName2("sub2");
		assertEquals("sub2", status.getName2());

		LocalData.Script script = new LocalData("id", 0).script;
		ScriptStatus[] pushed = new ScriptStatus[8];
		// Eight pushes fill the stack exactly, so a ninth overflows the fixed array and throws
		// ArrayIndexOutOfBoundsException rather than growing it.
		for (int i = 0; i < pushed.length; i++) {
			pushed[i] = new ScriptStatus();
			pushed[i].setCounter(i);
			script.pushStack(pushed[i]);
		}
		assertEquals(8, script.getStackPointer());
		try {
			script.pushStack(new ScriptStatus());
			fail("a ninth push must throw");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}

		script = new LocalData("id", 0).script;
		for (ScriptStatus each : pushed) {
			script.pushStack(each);
		}
		for (int i = pushed.length - 1; i >= 0; i--) {
			// Pop returns the very instances pushed, last first, so the one with counter 7 comes
			// out before the one with 6.
			assertSame(pushed[i], script.popStack());
		}
		assertEquals(0, script.getStackPointer());
		// A pop at pointer 0 also throws ArrayIndexOutOfBoundsException.
		try {
			script.popStack();
			fail("a pop on an empty stack must throw");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void messageWindowAndTextState() {
		LocalData.Script script = new LocalData("id", 0).script;
		// With frame type 0 the four window image names have no suffix; type 3 appends "3" to
		// each.
		assertArrayEquals(new String[] { "meswin", "meswinnamel", "meswinnamec", "meswinnamer" },
				script.getFrameImage());
		script.setFrameImage(3);
		assertArrayEquals(new String[] { "meswin3", "meswinnamel3", "meswinnamec3", "meswinnamer3" },
				script.getFrameImage());

		// initialize restores the default font size, 24, not the current 32, and sets the face
		// offsets back to 0.
		script.setFontSizeDefault(24);
		script.setFontSize(32);
		script.setFaceX(5);
		script.setFaceY(6);
		assertEquals(32, script.getFontSize());
		script.initialize();
		assertEquals(24, script.getFontSize());
		assertEquals(0, script.getFaceX());
		assertEquals(0, script.getFaceY());
	}

	@Test
	public void soundStateSurvivesReset() {
		LocalData data = new LocalData("id", 0);
		data.script.setBGM("bgm02", 50);
		data.script.setSE("se02", 2);
		data.script.setVoice("v02");

		// BGM, SE and voice, with their counts, are kept across initialize.
		data.initialize();
		assertEquals("bgm02", data.script.getBGM());
		assertEquals(50, data.script.getBGMCount());
		assertEquals("se02", data.script.getSE());
		assertEquals(2, data.script.getSECount());
		assertEquals("v02", data.script.getVoice());
	}

	@Test
	public void imageLayerMovesClampsAndResets() {
		LocalData.Image image = new LocalData("id", 0).image[4];
		image.setXY(10, 20);
		// Moves add up: x = 10 + 1 + 3 = 14 and y = 20 + 2 + 4 = 26.
		image.addXY(1, 2);
		image.addX(3);
		image.addY(4);
		assertEquals(14, image.getX());
		assertEquals(26, image.getY());

		// Alpha is clamped to 0..255, so 300 gives 255 and -5 gives 0.
		image.setAlpha(300);
		assertEquals(255, image.getAlpha());
		image.setAlpha(-5);
		assertEquals(0, image.getAlpha());
		image.setAlpha(90);

		image.setFileName("chara");
		image.setColor(0xff00ff);
		image.setVisible(true);
		image.setCenter(true);
		image.setScale(1.5f);
		image.setXcenter(7);
		image.setYcenter(8);
		// initialize clears the file name, colour, visibility, centring, position and scale, and
		// sets the given priority; alpha 90 and the centre point 7, 8 are kept.
		image.initialize(2);
		assertNull(image.getFileName());
		assertEquals(0, image.getColor());
		assertFalse(image.getVisible());
		assertFalse(image.getCenter());
		assertEquals(0, image.getX());
		assertEquals(0, image.getY());
		assertEquals(2, image.getPriority());
		assertEquals(1f, image.getScale(), 0f);
		assertEquals(90, image.getAlpha());
		assertEquals(7, image.getXcenter());
		assertEquals(8, image.getYcenter());
	}

	@Test
	public void localFlagsSetResetAndRange() {
		LocalData.Flags flags = new LocalData("id", 3).flags;
		flags.setLocalFlag(0, 5);
		flags.setLocalFlag(2, -1);
		assertEquals(5, flags.getLocalFlag(0));
		assertEquals(-1, flags.getLocalFlag(2));
		flags.initialize();
		assertEquals(0, flags.getLocalFlag(0));
		assertEquals(0, flags.getLocalFlag(2));

		// With 3 flags the valid indices are 0 to 2; both -1 and 3 throw
		// ArrayIndexOutOfBoundsException on read and on write.
		for (int outside : new int[] { -1, 3 }) {
			try {
				flags.getLocalFlag(outside);
				fail("flag " + outside + " must throw");
			} catch (ArrayIndexOutOfBoundsException expected) {
			}
			try {
				flags.setLocalFlag(outside, 1);
				fail("flag " + outside + " must throw");
			} catch (ArrayIndexOutOfBoundsException expected) {
			}
		}
	}

	@Test
	public void logWritesVerboseUnderTheGameTagAndDropsNull() {
		// A null message logs nothing, so only the VERBOSE "hello" entry appears.
		LogUtil.log("hello");
		LogUtil.log(null);

		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("avg.idea");
		assertEquals(1, logged.size());
		assertEquals(Log.VERBOSE, logged.get(0).type);
		assertEquals("hello", logged.get(0).msg);
	}
}
