/*
 * Turns an update-check JSON reply into a DocUpdateInfo, reading its fields from the nested
 * versionup object.
 */
package fenlelin.RLib.RBase.innerLib;

import org.json.JSONException;
import org.json.JSONObject;

import fenlelin.RLib.RBase.Doc.DocUpdateInfo;

public class JSONPerser {
	
	
	public static DocUpdateInfo PerserUpdateInfo(String strJson){

		DocUpdateInfo dDoc = new DocUpdateInfo();

		try {
			// A failure here or on any of the five required keys below jumps to the outer catch.
			// The fields not yet read keep their DocUpdateInfo defaults, so a reply with no
			// versionup object yields a disabled, empty record.
			JSONObject csObject = new JSONObject(strJson).getJSONObject("versionup");
						
			dDoc.mbEnable 		= csObject.getBoolean("enable");
			dDoc.mstrUpdateType 	= csObject.getString("versionup_type");
			dDoc.mstrDispType 		= csObject.getString("disp_type");
			dDoc.mstrMessage 	= csObject.getString("message");
			dDoc.mstrURL 		= csObject.getString("url");

			
			// Optional keys: when one is absent it falls back to an empty string, or to 3 days for
			// the leading-day count, without ending the parse.
			try {	dDoc.mstrNewVersion = csObject.getString("new_version"); }catch (JSONException e) { dDoc.mstrNewVersion = "";	}
			try {	dDoc.mstrForceLeadingDayBase = csObject.getString("force_leading_day_base"); }catch (JSONException e) { dDoc.mstrForceLeadingDayBase = "";	}
			try {	dDoc.mnForceLeadingDay = csObject.getInt("force_leading_day");	}catch (JSONException e) { dDoc.mnForceLeadingDay = 3;	}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Whenever the method returns, it returns a fresh object, filled as far as parsing got.
		return dDoc;
	}
}
