package fenlelin.RLib.RUtils;

/**
 * バージョン名を取り扱やすくするクラス。<br>
 * 「1.3.5」などのバージョン名の比較ができるようになる。<br>
 * 比較を行う場合は、<br>
 * versionName.compareTo(versionName2)<br>
 * とする。<br>
 * 各フィールドの意味は以下のようになる。versionName(#.#.#.#)とすると、<br>
 *
 * [#] . [#] . [#] . [#]<br>
 *  |     |     |     |<br>
 *  |     |     |    build<br>
 *  |     |  revision<br>
 *  |   minor<br>
 *major<br>
 *
 */
public class RVersionName implements Comparable<RVersionName> {
	public static final int MAJOR = 0;
	public static final int MINOR = 1;
	public static final int REVISION = 2;
	public static final int BUILD = 3;

	/**
	 * Indexed by MAJOR, MINOR, REVISION and BUILD. Parts that are not set stay 0.
	 */
	int[] versions = new int[4];
	
	/**
	 * バージョン変数の初期化
	 */
	public RVersionName() {
		clear();
	}
	
	/**
	 * 「4.5.3」などの文字列をバージョン変数に渡す。<br>
	 * 使われていないバージョン変数は0になります。
	 * @param version 「MAJOR.MINOR.REVISION.BUILD」という形式の文字列
	 */
	public RVersionName(String version) {
		setVersion(version);
	}
	
	/**
	 * すべて0にクリアする
	 */
	private void clear(){
		for(int i=0 ; i < versions.length ; i++){
			versions[i] = 0;
		}
	}
	
	/**
	 * 「4.5.3」などの文字列をバージョン変数に渡す。<br>
	 * 使われていないバージョン変数は0になります。
	 * @param version
	 */
	public void setVersion(String version) {
		clear();
		// The limit of 4 keeps any fifth part inside the last string. Example: "1.2.3.4.5" gives a
		// last piece of "4.5", which fails to parse, so BUILD stays 0.
		String[] strings = version.split("\\.", 4);
		for(int i=0; i < strings.length ; i++){
			try {
				versions[i] = Integer.parseInt(strings[i]);
			} catch (NumberFormatException e) {
				// 万が一数値化できなかった場合、無視する
			}
		}
	}
	
	/**
	 * バージョン各種を直接変更する
	 * @param major メジャーバージョン
	 * @param minor マイナーバージョン
	 * @param revision リビジョンバージョン
	 * @param build ビルドバージョン
	 */
	public void setVersion(int major, int minor, int revision, int build){
		versions[MAJOR] = major;
		versions[MINOR] = minor;
		versions[REVISION] = revision;
		versions[BUILD] = build;
	}
	
	/**
	 * バージョン各種を直接変更する。<br>
	 * buildのバージョンは0になる。
	 * @param major
	 * @param minor
	 * @param revision
	 */
	public void setVersion(int major, int minor, int revision){
		setVersion(major, minor, revision, 0);
	}

	/**
	 * バージョン名を返す
	 * @param level 		桁数、1が最小とする。
	 * @return	バージョン名
	 */
	public String getVersionName(int level){
		if(level <= 0){
			throw new IllegalArgumentException();
		}
		level = Math.min(level, versions.length);
		
		boolean firstTime = true;
		StringBuilder builder = new StringBuilder();
		for(int i=0 ; i < level ; i++){
			if(firstTime == false) builder.append ("."); 
			builder.append(versions[i]);
			firstTime = false;
		}
		
		return builder.toString();
	}

	/**
	 * メジャーバージョン数取得メソッド
	 * @return	int	メジャーバージョン数
	 */
	public int getMajor(){
		return(versions[MAJOR]);
	}


	/**
	 * マイナーバージョン数取得メソッド
	 * @return	int	マイナーバージョン数
	 */
	public int getMinor(){
		return(versions[MINOR]);
	}

	/**
	 * リビジョンバージョン数取得メソッド
	 * @return	int	リビジョンバージョン数
	 */
	public int getRevision(){
		return versions[REVISION];
	}

	/**
	 * ビルドバージョン数取得メソッド
	 * @return	int	ビルドバージョン数
	 */
	public int getBuild(){
		return(versions[BUILD]);
	}


	/**
	 * 文字列変換メソッド
	 * @return	String	変換された文字列
	 */
	@Override
	public String toString(){
		return getVersionName(versions.length);
	}

	@Override
	public int compareTo(RVersionName another) {
		int diff = 0;
		for(int i=0 ; i < versions.length ; i++){
			diff = versions[i] - another.versions[i];
			if(diff != 0){
				break;
			}
		}
		return diff;
	}
	

}
