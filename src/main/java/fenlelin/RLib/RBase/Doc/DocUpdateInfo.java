/*
 * Holds the version-update settings that JSONPerser fills from a JSON reply; string fields start
 * empty and the day count at 0. toString renders every field except the enable flag, each on its
 * own labeled line.
 */
package fenlelin.RLib.RBase.Doc;

public class DocUpdateInfo {

	public boolean mbEnable = false;
	public String mstrUpdateType = "";
	public String mstrDispType = "";
	public String mstrNewVersion = "";
	public String mstrMessage = "";
	public String mstrURL = "";
	
	public String mstrForceLeadingDayBase = "";
	public int mnForceLeadingDay = 0;
	
	
	
	
	/* ========== ========== Method Field ========== ========== */
	
	@Override
	public String toString() {
		StringBuilder csString = new StringBuilder();
		// The update type is printed under the label ForceType.
		csString.append("ForceType: " + mstrUpdateType+ "\n");
		csString.append("DispType: " + mstrDispType+ "\n");
		csString.append("NewVersion: " + mstrNewVersion+ "\n");
		csString.append("Message: " + mstrMessage+ "\n");
		csString.append("URL: " + mstrURL+ "\n");
		csString.append("ForceLeadingDayBase: " + mstrForceLeadingDayBase+ "\n");
		csString.append("ForceLeadingDay: " + mnForceLeadingDay + "\n");
		return csString.toString();
	}
	
}
