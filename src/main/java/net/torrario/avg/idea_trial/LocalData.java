/*
 * Holds one play session's restorable state: eleven image layers, a script position with an
 * eight-slot call stack plus message, audio, face and frame settings, and an int array of flags.
 * The constructor builds every part, and initialize resets them in place. clone makes a deep copy
 * so a snapshot shares no mutable part with the live data. save writes the id, the script, each
 * image and the flag array in that order. load reads that same order back, and getStrings reads
 * only the first two objects, so a slot's title and message can be shown without restoring the
 * state.
 */
package net.torrario.avg.idea_trial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ローカルデータ(画像・スクリプト・フラグ)を保持するクラス
 */
class LocalData extends TData implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set from the constructor argument; it is the first object save writes and the first one load
	 * and getStrings read.
	 */
	private String id; // ID

	public Script script; // スクリプト • メッセージ

	/**
	 * Always 11 layers; the constructor and initialize both give each layer a priority equal to
	 * its index, 0 to 10.
	 */
	public Image[] image; // 背景•差分•立ち絵
	public Flags flags; // フラグ

	// ローカルデータを構築する
	public LocalData(String imeienc, int localsize) {
		this.id = imeienc; // ID
		// 画像を作成
		this.image = new Image[11];
		for (int i = 0; i < this.image.length; i++) {
			this.image[i] = new Image(i);
		}
		// スクリプトを初期化
		this.script = new Script();
		// フラグを初期化
		this.flags = new Flags(localsize);
	}

	// ローカルデータを初期化する
	public void initialize() {
		// 画像データを初期化
		for (int i = 0; i < this.image.length; i++) {
			// Resets each existing layer in place rather than replacing it, so Image references
			// held elsewhere see the reset.
			this.image[i].initialize(i);
		}
		// スクリプトデータを初期化
		this.script.initialize();
		// フラグを初期化
		this.flags.initialize();
	}

	// ローカルデータを動的に複製する
	@Override
	public LocalData clone() {
		try {
			// Object.clone copies references, so the image array is rebuilt below. Script.clone
			// and Flags.clone copy the status, the stack and the flag array.
			LocalData data = (LocalData) super.clone();
			// 画像を複製
			data.image = new Image[11];
			for (int i = 0; i < this.image.length; i++) {
				// Image.clone is a field copy, and since every Image field is a primitive or a
				// String, each copied layer is independent.
				data.image[i] = this.image[i].clone();
			}
			// スクリプトを複製
			data.script = this.script.clone();
			// フラグを複製
			data.flags = this.flags.clone();
			// データ
			return data;
		} catch (CloneNotSupportedException cnse) {
			throw new InternalError(cnse.toString());
		}
	}

	// ローカルデータを保存する
	public void save(ObjectOutputStream oos) throws IOException {

		// These lines log the current script before the stream is written.
		LogUtil.log("save script" + this.script.getStatus().getName());
		LogUtil.log("save counter" + this.script.getStatus().getCounter());
		// ID
		oos.writeObject(this.id);
		// スクリプト
		oos.writeObject(this.script);
		// 背景+差分+立ち絵
		for (int i = 0; i < this.image.length; i++) {
			// Each layer is written as its own object, so load must read exactly image.length (11)
			// objects at this point to stay aligned.
			oos.writeObject(this.image[i]);
		}
		// フラグ
		oos.writeObject(this.flags.local);
	}

	// ローカルデータをロードする
	public void load(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {

		// This logs the script being replaced, because the stored script is read only on the next
		// lines.
		LogUtil.log("load script" + this.script.getStatus().getName());
		LogUtil.log("load counter" + this.script.getStatus().getCounter());
		// ID
		this.id = (String) ois.readObject();
		// スクリプトデータ
		this.script = (LocalData.Script) ois.readObject();
		// 背景+差分+立ち絵
		for (int i = 0; i < this.image.length; i++) {
			// New Image objects replace the old ones, so code still holding an earlier Image
			// reference keeps the pre-load state.
			this.image[i] = (LocalData.Image) ois.readObject();
		}
		// フラグ
		this.flags.local = (int[]) ois.readObject();
	}

	// ローカルデータの文字列を取得する
	public String[] getStrings(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		// Reads only the id and the script from a stream in save's layout; the stream must be
		// positioned at the start of a record, and the images and flags stay unread.
		String[] strings = new String[3];

		// IDを読み込む
		strings[0] = (String) ois.readObject();

		// スクリプトの文字列データを読み込む
		Script script = (Script) ois.readObject();
		strings[1] = script.getSaveTitle(); // セーブタイトル
		strings[2] = script.getMessage(); // メッセージ
		return strings;
	}

	// スクリプトクラス
	public class Script implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;

		private String savetitle; // セーブ用タイトル
		private String message; // メッセージ

		private int messageMode; // メッセージ送りモード

		private String bgm; // BGMファイル名
		private int bgmcount; // BGM開始カウント
		private String se; // SEファイル名
		private int secount; // SE開始カウント
		private String voice; // ボイスファイル名

		private boolean autoSave; // オートセーブ
		private int fontSize; // フォントサイズ
		private int fontSizeDefault; // フォントサイズのデフォルト値
		private String faceFileName; // フェイスグラフィックスファイル名
		private int faceX; // フェイスグラフィックスX座標
		private int faceY; // フェイスグラフィックスY座標
		private int frameImage; // メッセージ枠名

		/**
		 * Count of used stack slots; the next push writes at this index, so its valid range is 0
		 * to 8.
		 */
		private int stackPointer; // サブルーチンタイプのスタックポインタ
		private ScriptStatus[] stack; // サブルーチンタイプのスタック
		/**
		 * The live script position; pushStack and popStack save and restore positions around it.
		 */
		private ScriptStatus status;

		// スクリプトクラスのコンストラクタ
		public Script() {

			// status and every stack slot must exist before initialize runs, because initialize
			// writes into their fields.
			this.status = new ScriptStatus();
			// スタックの生成
			this.stack = new ScriptStatus[8];
			for (int i = 0; i < this.stack.length; i++) {
				this.stack[i] = new ScriptStatus();
			}
			// データの初期化
			this.initialize();
		}

		// スクリプトデータを初期化する
		public void initialize() {

			LogUtil.log("---- Script#initialize ----");
			this.status.name = null; // 実行中のスクリプトファイル名
			this.status.counter = 0; // 実行中のラインカウンタ
			this.savetitle = null; // セーブ用タイトル
			this.message = null; // メッセージ

			this.autoSave = true; // オートセーブ
			this.stackPointer = 0; // スタック
			// fontSizeDefault is still 0 while the constructor runs, so fontSize starts at 0 until
			// setFontSizeDefault is called and initialize runs again.
			this.fontSize = this.fontSizeDefault; // フォントサイズ
			this.faceFileName = "clear"; // フェイスグラフィックスファイル名
			this.faceX = 0; // フェイスグラフィックスX座標
			this.faceY = 0; // フェイスグラフィックスY座標
			this.frameImage = 0; // メッセージ枠

			// Because pushStack stores the caller's objects, clearing the slots here also clears
			// the name and counter of any ScriptStatus pushed earlier.
			for (int i = 0; i < this.stack.length; i++) {
				this.stack[i].name = null;
				this.stack[i].counter = 0;
			}
		}

		// スクリプトデータを複製する
		@Override
		public Script clone() {
			try {
				Script script = (Script) super.clone();
				// super.clone copies stackPointer and the strings; status and each stack slot are
				// copied separately so the two scripts share no positions.
				script.status = this.status.clone();
				script.stack = new ScriptStatus[this.stack.length];
				for (int i = 0; i < this.stack.length; i++) {
					script.stack[i] = this.stack[i].clone();
				}
				return script;
			} catch (CloneNotSupportedException cnse) {
				throw new InternalError(cnse.toString());
			}
		}

		// スクリプトファイル情報の取得
		public ScriptStatus getStatus() {
			return this.status;
		}

		// 現在のスクリプトファイル情報をスタックの上に積む
		public void pushStack(ScriptStatus data) {

			LogUtil.log("---- Script#pushStack ----");
			LogUtil.log("stackPointer:" + this.stackPointer);
			LogUtil.log("data:" + data.name);
			LogUtil.log("data:" + data.counter);
			// Stores the given object itself, not a copy, then advances the pointer; a ninth push
			// without a pop throws ArrayIndexOutOfBoundsException.
			this.stack[this.stackPointer++] = data;
		}

		// スタックの上からスクリプトファイル情報を取り出す
		public ScriptStatus popStack() {
			LogUtil.log("---- Script#popStack ----");
			LogUtil.log("stackPointer:" + (this.stackPointer - 1));
			// With stackPointer at 0 this index is -1, so an empty pop throws here before the
			// pointer changes.
			LogUtil.log("data:" + this.stack[this.stackPointer - 1].name);
			LogUtil.log("data:" + this.stack[this.stackPointer - 1].counter);
			// Pre-decrement returns the most recent push, so calls unwind last in first out; the
			// slot keeps the object until the next push overwrites it.
			return this.stack[--this.stackPointer];
		}

		// スクリプトファイル情報のスタックを取得する
		public ScriptStatus[] getStack() {
			// Returns the live array, so changes made through it affect this script directly.
			return this.stack;
		}

		// スクリプトファイル情報スタックのポインタを取得する
		public int getStackPointer() {
			return this.stackPointer;
		}

		// セーブ用のタイトルを設定
		public void setSaveTitle(String title) {
			this.savetitle = title; // セーブ用タイトル
		}

		// セーブ用のタイトルを取得
		public String getSaveTitle() {
			return this.savetitle; // セーブ用タイトル
		}

		// メッセージを設定
		public void setMessage(String message) {
			this.message = message;
		}

		// メッセージを取得
		public String getMessage() {
			return this.message;
		}

		// メッセージモードを設定
		public void setMessageMode(int mode) {
			this.messageMode = mode;
		}

		// メッセージモードを取得
		public int getMessageMode() {
			return this.messageMode;
		}

		// BGMを設定
		public void setBGM(String bgm, int count) {
			this.bgm = bgm;
			this.bgmcount = count; // BGM開始カウント
		}

		// BGMを取得
		public String getBGM() {
			return this.bgm; // BGMファイル名
		}

		// BGMカウントを取得
		public int getBGMCount() {
			return this.bgmcount; // BGM開始カウント
		}

		// SEを設定
		public void setSE(String se, int count) {
			this.se = se;
			this.secount = count;
		}

		// SEを取得
		public String getSE() {
			return this.se; // SEファイル名
		}

		// SEカウントを取得
		public int getSECount() {
			return this.secount; // SE開始カウント
		}

		// Voiceを設定
		public void setVoice(String voice) {
			this.voice = voice;
		}

		// Voiceを取得
		public String getVoice() {
			return this.voice;
		}

		// オートセーブの有効/無効を設定
		public void setAutoSave(boolean autoSave) {
			this.autoSave = autoSave;
		}

		// オートセーブの有効/無効を取得
		public boolean getAutoSave() {
			return this.autoSave;
		}

		// フォントサイズを設定
		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}

		// フォントサイズを取得
		public int getFontSize() {
			return this.fontSize;
		}

		// フォントサイズのデフォルト値を設定
		public void setFontSizeDefault(int fontSize) {
			this.fontSizeDefault = fontSize;
		}

		// フェイスグラフィックスファイル名を設定
		public void setFaceFileName(String faceFileName) {
			this.faceFileName = faceFileName; // フェイスグラフィックスファイル名
		}

		// フェイスグラフィックスファイル名を取得
		public String getFaceFileName() {
			return this.faceFileName; // フェイスグラフィックス
		}

		// フェイスグラフィックスX座標を設定
		public void setFaceX(int x) {
			this.faceX = x; // フェイスグラフィックスX座標
		}

		// フェイスグラフィックスX座標を取得
		public int getFaceX() {
			return this.faceX; // フェイスグラフィックスX座標
		}

		// フェイスグラフィックスY座標を設定
		public void setFaceY(int y) {
			this.faceY = y; // フェイスグラフィックスY座標
		}

		// フェイスグラフィックスY座標を取得
		public int getFaceY() {
			return this.faceY; // フェイスグラフィックスY座標
		}

		// フレーム画像を設定
		public void setFrameImage(int frameImage) {
			this.frameImage = frameImage; // 0:デフォルト
		}

		// フレーム画像を取得
		public String[] getFrameImage() {

			// 要素数4を空確保
			String[] frameImageName = new String[4];

			// Frame 0 gives the four unsuffixed names; any other value is appended, for example 2
			// gives "meswin2", "meswinnamel2", "meswinnamec2" and "meswinnamer2".
			if (frameImage == 0) {
				frameImageName[0] = "meswin"; // デフォルトメッセージ枠
				frameImageName[1] = "meswinnamel"; // デフォルトメッセージ枠（左下）
				frameImageName[2] = "meswinnamec"; // デフォルトメッセージ枠（中下）
				frameImageName[3] = "meswinnamer"; // デフォルトメッセージ枠（右下）
			} else {
				frameImageName[0] = "meswin" + frameImage; // メッセージ枠
				frameImageName[1] = "meswinnamel" + frameImage;
				// メッセージ枠（左下）
				frameImageName[2] = "meswinnamec" + frameImage;
				// メッセージ枠（中下）
				frameImageName[3] = "meswinnamer" + frameImage;
				// メッセージ枠（右下）
			}
			return frameImageName; // フレーム画像
		}

		// フレームタイプを取得
		public int getFrameType() {
			// Returns the raw frame number, while getFrameImage turns it into file names.
			return this.frameImage;
		}
	}

	/**
	 * Like Script, this is an inner class, so each serialized Image also carries its enclosing
	 * LocalData.
	 */
	public class Image implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;
		private String filename; // 画像ファイル名
		private int color; // 色
		private boolean visible; // 表示フラグ(TRUE,FALSE)
		private boolean center; // 表示モード(TRUE:Center,FALSE:左上)
		private int x, y; // X座標,Y座標
		private int priority; // プライオリティ
		private int alpha; // 透明度
		private float scale; // 拡大率
		private int xcenter; // x追加
		private int ycenter; // y追加

		// 画像データのコンストラクタ
		public Image(int priority) {
			this.initialize(priority);
		}

		// 画像データの初期化
		public void initialize(int priority) {
			this.filename = null;
			this.color = 0;
			this.visible = false;
			this.center = false;
			this.x = this.y = 0;
			this.priority = priority;
			// A reset layer is invisible, has no file, sits at 0,0 with top-left anchoring, and
			// has scale 1, meaning unscaled.
			this.scale = 1;

		}

		// 画像データを複製する
		@Override
		public Image clone() {
			try {
				return (Image) super.clone();
			} catch (CloneNotSupportedException cnse) {
				throw new InternalError(cnse.toString());
			}
		}

		// ファイル名を設定
		public void setFileName(String filename) {
			this.filename = filename;
		}

		// ファイル名を取得
		public String getFileName() {
			return this.filename;
		}

		// 色を設定
		public void setColor(int color) {
			this.color = color;
		}

		// 色を取得
		public int getColor() {
			return this.color;
		}

		/* 表示 */
		// 表示状態を設定
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		// 表示状態を取得
		public boolean getVisible() {
			return this.visible;
		}

		// 画像位置を設定
		public void setCenter(boolean center) {
			this.center = center;
		}

		// 画像位置を取得
		public boolean getCenter() {
			return this.center;
		}

		/* X座標、Y座標 */
		// X座標、Y座標を設定(代入)
		public void setXY(int x, int y) {
			this.x = x;
			this.y = y;
		}

		// X座標を設定(代入)
		public void setX(int x) {
			this.x = x;
		}

		// Y座標を設定(代入)
		public void setY(int y) {
			this.y = y;
		}

		// X座標、Y座標を設定(加算)
		public void addXY(int x, int y) {
			// Adds to the current position rather than replacing it; for example, x = 10 followed
			// by addXY(5, -3) gives x = 15 and y reduced by 3.
			this.x += x;
			this.y += y;
		}

		// X座標を設定(加算)
		public void addX(int x) {
			this.x += x;
		}

		// Y座標を設定(加算)
		public void addY(int y) {
			this.y += y;
		}

		// X座標を取得
		public int getX() {
			return this.x;
		}

		// Y座標を取得
		public int getY() {
			return this.y;
		}

		// プライオリティを設定
		public void setPriority(int priority) {
			this.priority = priority;
		}

		// プライオリティを取得
		public int getPriority() {
			return this.priority;
		}

		// 透明度を設定
		public void setAlpha(int alpha) {
			// Clamps to 0..255: -5 is stored as 0, 300 as 255, and 128 is stored unchanged.
			if (alpha < 0) {
				this.alpha = 0;
			} else if (alpha > 255) {
				this.alpha = 255;
			} else {
				this.alpha = alpha;
			}
		}

		// 透明度を取得
		public int getAlpha() {
			return this.alpha;
		}

		// 拡大率を設定
		public void setScale(float scale) {
			this.scale = scale;
		}

		// 拡大率を取得
		public float getScale() {
			return this.scale;
		}

		// x追加
		public void setXcenter(int xcenter) {
			this.xcenter = xcenter;
		}

		// ｙ追加
		public void setYcenter(int ycenter) {
			this.ycenter = ycenter;
		}

		// X追加を取得
		public int getXcenter() {
			return this.xcenter;
		}

		// Y追加を取得
		public int getYcenter() {
			return this.ycenter;
		}

	}

	public class Flags implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;
		/**
		 * Its length comes from localsize at construction, but load can replace it with a stored
		 * array of any length.
		 */
		private int[] local; // ローカルフラグ

		// フラグデータのコンストラクタ
		Flags(int localsize) {
			// A negative localsize throws NegativeArraySizeException here.
			this.local = new int[localsize];
		}

		// フラグデータを初期化する
		public void initialize() {
			for (int i = 0; i < this.local.length; i++) {
				this.local[i] = 0;
			}
		}

		// フラグデータを複製する
		@Override
		public Flags clone() {
			try {
				Flags flags = (Flags) super.clone();
				// The array is copied so flag changes on the clone do not reach the original.
				flags.local = this.local.clone();
				return flags;
			} catch (CloneNotSupportedException cnse) {
				throw new InternalError(cnse.toString());
			}
		}

		// 指定のフラグを取得する()
		private boolean getFlag(byte[] table, int num) {
			return (table[num >> 3] & (1 << (num & 0x7))) != 0;
		}

		// 指定のフラグを設定する
		private void setFlag(byte[] table, int num, boolean flag) {
			int value = table[num >> 3], mask = (1 << (num & 0x7));
			if (flag) {
				value |= mask;
			} else {
				value &= ~mask;
			}
			table[num >> 3] = (byte) value;
		}

		// ローカルフラグを取得する()
		public int getLocalFlag(int num) {
			// num must be 0 to local.length - 1, or ArrayIndexOutOfBoundsException is thrown.
			return this.local[num];
		}

		// ローカルフラグを設定する
		public void setLocalFlag(int num, int flag) {
			this.local[num] = flag;
		}
	}
}
