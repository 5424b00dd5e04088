/*
 * Builds a scene in LocalData, writes it to a temporary slot file, and reads the slot header back
 * as a listing. It then loads the file into a new LocalData and returns from the subroutine that
 * was entered before saving. save must run before getStrings and load. Each read opens its own
 * stream because every read starts at the head of the file.
 */
package net.torrario.avg.idea_trial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: what the game does with its save data, on Robolectric as the Android host.
 * It sets a scene, saves it to a slot file, lists the slot, loads it back and returns from
 * the subroutine. Run it with: mvn -q test -Dtest=SaveSlotExample
 */
@RunWith(RobolectricTestRunner.class)
public class SaveSlotExample {

	@Test
	public void saveListAndLoadASlot() throws Exception {
		// Sends ShadowLog output to the console, so the save log lines appear next to the printed
		// results.
		ShadowLog.stream = System.out; // LogUtil's lines

		// ゲームの状態を作る
		LocalData data = new LocalData("player-0001", 4);
		ScriptStatus status = data.script.getStatus();
		status.setName("scenario/prologue.txt");
		status.setCounter(12);
		// サブルーチンを呼ぶ: 呼び出し元の位置を積み、サブルーチンへ進む
		ScriptStatus caller = new ScriptStatus();
		caller.setName(status.getName());
		// The return position is the caller's counter plus one, 13; the live status then moves on
		// to the subroutine at counter 0.
		caller.setCounter(status.getCounter() + 1);
		data.script.pushStack(caller);
		status.setName("scenario/sub_flashback.txt");
		status.setCounter(0);
		data.script.setSaveTitle("Prologue - the station");
		data.script.setMessage("The last train had already left.");
		data.script.setBGM("bgm_night", 0);
		data.script.setFaceFileName("face_hero");
		data.script.setFrameImage(2);
		data.image[0].setFileName("bg_station");
		data.image[0].setVisible(true);
		data.image[0].setAlpha(255);
		data.image[5].setFileName("chara_hero");
		data.image[5].setVisible(true);
		data.image[5].setXY(320, 40);
		data.image[5].setAlpha(200);
		data.flags.setLocalFlag(0, 1);
		data.flags.setLocalFlag(3, 42);

		// スロットに保存する
		File slot = new File(Files.createTempDirectory("slots").toFile(), "slot01.dat");
		// try-with-resources closes the stream, which flushes everything to the file before it is
		// read.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(slot))) {
			data.save(oos);
		}

		// スロットの一覧
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(slot))) {
			// Prints the id, save title and message from the slot: "player-0001", "Prologue - the
			// station" and the last message.
			System.out.println("slot: " + Arrays.toString(data.getStrings(ois)));
		}

		// 新しいデータにロードし、サブルーチンから戻る
		LocalData loaded = new LocalData("", 4);
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(slot))) {
			loaded.load(ois);
		}
		ScriptStatus now = loaded.script.getStatus();
		System.out.println("script: " + now.getName() + " at " + now.getCounter());
		// Pops the caller pushed before saving, "prologue" at 13, while the current status stays
		// "sub_flashback" at 0.
		ScriptStatus back = loaded.script.popStack();
		System.out.println("return to: " + back.getName() + " at " + back.getCounter());
		System.out.println("message: " + loaded.script.getMessage());
		// Frame type 2 gives window image names ending in "2", such as "meswin2".
		System.out.println("frame: " + Arrays.toString(loaded.script.getFrameImage()));
		for (int i : new int[] { 0, 5 }) {
			LocalData.Image image = loaded.image[i];
			System.out.println("layer " + i + ": " + image.getFileName() + " at " + image.getX()
					+ "," + image.getY() + " alpha " + image.getAlpha());
		}
		System.out.println("flags: " + loaded.flags.getLocalFlag(0) + ", "
				+ loaded.flags.getLocalFlag(3));
	}
}
