/*
 * Plain data record of an id, title, message, URL and package name, each defaulting to 0 or empty.
 */
package fenlelin.RLib.RIgnis.Doc;

public class DocIconAdInfo {
    public int mnID = 0;
    public String mstrTitle = "";
    public String mstrMsg = "";
    public String mstrURL = "";
    public String mstrPackageName = "";
}
