/*
 * Plain holder for one ad entry: a view ID (-1 when unset), a URL, a flag and the ad view.
 */
package fenlelin.RLib.RBase.Doc;

import fenlelin.RLib.RIgnis.RIgnisAdNetworkView3;

public class DocAdInfo{
	public int mnViewID = -1;
	public String mstrAdURL = null;	//帯遷移URL
	public boolean mbTrancelation = false;
	
	public RIgnisAdNetworkView3 mcsAdView = null;
}
