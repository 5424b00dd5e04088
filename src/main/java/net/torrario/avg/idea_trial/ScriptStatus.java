package net.torrario.avg.idea_trial;

import java.io.Serializable;

/**
 * ゲーム用のスクリプトの状態データ。<br>
 * {@link LocalData}に保存される。<br>
 * この場にある、フィールドを利用して、状態を保存し、ゲームの再開に利用する仕組み。
 */
class ScriptStatus implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L; // シリアライズ追跡用ID
	String name; // スクリプト名
	int counter; // 進行位置
	String name2; // スクリプト名2

	/**
	 * スクリプトの名前を設定する。拡張子は自動的に取り除く。
	 * 
	 * @param name
	 *            対象となるファイル名（フルスペックのパス）
	 */
	public void setName(String name) {
		// Keeps the text between the last '/' and the last '.', so dir/start.txt gives start.
		try {
			this.name = name.substring(name.lastIndexOf('/') + 1,
					name.lastIndexOf('.'));
		} catch (StringIndexOutOfBoundsException e) {
			// With no '.' or a '.' before the last '/', substring throws and the whole string is
			// kept. A null name throws NullPointerException.
			this.name = name;
		}
	}

	/**
	 * スクリプトの名前を取得する。
	 * 
	 * @return 保存されているスクリプトの名前
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * スクリプトの名前を設定する。拡張子は自動的に取り除く。
	 * 
	 * @param name2
	 *            対象となるファイル名（フルスペックのパス）
	 */
	public void setName2(String name2) {
		// Same rule as setName.
		try {
			this.name2 = name2.substring(name2.lastIndexOf('/') + 1,
					name2.lastIndexOf('.'));
		} catch (StringIndexOutOfBoundsException e) {
			this.name2 = name2;
		}
	}

	/**
	 * スクリプトの名前を取得する。
	 * 
	 * @return 保存されているスクリプトの名前
	 */
	public String getName2() {
		return this.name2;
	}

	/**
	 * スクリプトのカウンタを設定する。
	 * 
	 * @param counter
	 *            設定する位置
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * スクリプトのカウント位置を取得する。
	 * 
	 * @return カウント位置
	 */
	public int getCounter() {
		return this.counter;
	}

	/**
	 * スクリプトの状態を複製する。
	 * 
	 * @return 複製された状態
	 */
	@Override
	public ScriptStatus clone() {
		try {
			return (ScriptStatus) super.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new InternalError(cnse.toString());
		}
	}

}
