/*
 * Public mutable holder for a ZIP path, its type code and output directory.
 */
package fenlelin.RLib.RZipControls.doc;

public class DocZipFileControl
{
	public int		m_nZipFilePathType = 0;			//ZIPファイルパスの種別
	public String	m_strZipFilePath = "";			//ZIPファイルパス
	public String	m_strOutputDirPath = "";		//出力先ディレクトリパス
};
