/*
 * Plain data record for one app entry, filled by the JSON and XML parsers; every field defaults to
 * 0 or an empty string.
 */
package fenlelin.RLib.RIgnis.Doc;

//おすすめアプリの情報書式
public class DocAppImageInfo {
    public int mnID = 0;
    public int mnVersion = 0;
    public String mstrTitle = "";
    public String mstrDiscription = "";
    public String mstrPackageName = "";
    public String mstrURL = "";
    public String mstrImageON = "";
    public String mstrImageOFF = "";
    public String mstrImageNEW = "";
}
