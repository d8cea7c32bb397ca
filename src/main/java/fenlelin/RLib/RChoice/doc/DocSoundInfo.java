package fenlelin.RLib.RChoice.doc;

/**
 * sound infomation.
 */
public class DocSoundInfo
{
	/** player name. */
	public String strArtistName = "";

	/** album id name. */
	public String strAlbumID = "";

	/** album image name. */
	public String strAlbumName = "";

	/** music name. */
	public String strSoundName = "";

	/** file path. */
	public String strFilePath = "";

	/** image path. */
	public String strImage = "";
}
