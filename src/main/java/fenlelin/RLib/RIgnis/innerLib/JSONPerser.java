/*
 * Turns a JSON array of app objects into DocAppImageInfo records.
 */
package fenlelin.RLib.RIgnis.innerLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenlelin.RLib.RIgnis.Doc.DocAppImageInfo;

public class JSONPerser {

    /**
     * JSONデータからDocAppImageInfoのリストを作成する
     * @param strJson JSON
     * @return DocAppImageInfoのリスト
     */
    public static ArrayList<DocAppImageInfo> PerserAppImageInfo(final String strJson){

        // Returned even on failure: invalid JSON gives an empty list, and a missing or mistyped
        // key in one object stops parsing, keeping only the entries added before it.
        ArrayList<DocAppImageInfo> aryMap = new ArrayList<DocAppImageInfo>();

        try {
            JSONArray csJsonArray = new JSONArray(strJson);
            for(int nIndex = 0 ; nIndex < csJsonArray.length() ; nIndex++){
                JSONObject csOneObject = csJsonArray.getJSONObject(nIndex);
                DocAppImageInfo dDoc = new DocAppImageInfo();
                // Each of id, version, title, package_name, url and image is required; the
                // description stays empty.
                dDoc.mnID = csOneObject.getInt("id");
                dDoc.mnVersion = csOneObject.getInt("version");
                dDoc.mstrTitle = csOneObject.getString("title");
                dDoc.mstrPackageName = csOneObject.getString("package_name");
                dDoc.mstrURL = csOneObject.getString("url");
                dDoc.mstrImageON = csOneObject.getString("image");
                // One image path serves for the on, off and new states.
                dDoc.mstrImageOFF = dDoc.mstrImageON;
                dDoc.mstrImageNEW = dDoc.mstrImageON;
                aryMap.add(dDoc);
            }
            return aryMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return aryMap;
    }
}
