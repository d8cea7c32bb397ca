/*
 * Keeps a list of PointF values tagged with integer IDs and finds them by linear scan. addPoint
 * appends without checking for an existing ID, so duplicates are possible. With duplicates,
 * getPoint returns the first match, getBetween uses the last, setPoint updates every match and
 * removePoint drops every match.
 */
package fenlelin.RLib.RUtils;

import android.graphics.PointF;

import java.util.ArrayList;

public class RPointF {
	/**
	 * Pairs one ID with the PointF reference passed in. The object is kept, not copied, so later
	 * changes the caller makes to it show through here.
	 */
	class RPointFData{
		PointF m_csPoint	= null;
		int m_nID;
	}
	
	ArrayList<RPointFData> m_aryRPointF = null;
	
	public RPointF(){
		m_aryRPointF=new ArrayList<RPointFData>();
	}
	
	/**
	 * 2点の間を返す
	 * @param nID1
	 * @param nID2
	 * @return
	 */
	public PointF getBetween(int nID1,int nID2){
		PointF csBetweenPointf=new PointF(0,0);
		RPointFData csPoint1=null;
		RPointFData csPoint2=null;
		
		for(int nIndex=0;nIndex<m_aryRPointF.size();nIndex++){
			RPointFData csRPointf=m_aryRPointF.get(nIndex);
			if(csRPointf.m_nID==nID1){
				csPoint1=csRPointf;
			}else if(csRPointf.m_nID==nID2){
				csPoint2=csRPointf;
			}
		}
		
		if(csPoint1!=null && csPoint2!=null){
			// These are per-axis absolute differences, not a distance: points (1,5) and (4,2) give
			// (3,3). When either ID is missing, the result stays (0,0).
			float fX=Math.abs(csPoint1.m_csPoint.x-csPoint2.m_csPoint.x);
			float fY=Math.abs(csPoint1.m_csPoint.y-csPoint2.m_csPoint.y);
			csBetweenPointf.set(fX,fY);
		}
		
		return(csBetweenPointf);
	}
	
	/**
	 * データの加算メソッド
	 * @param nID
	 * @param csPointf
	 */
	public void addPoint(int nID,PointF csPointf){
		RPointFData csRPointf=new RPointFData();
		csRPointf.m_nID=nID;
		csRPointf.m_csPoint=csPointf;
		
		m_aryRPointF.add(csRPointf);
	}
	
	
	/**
	 * データのセットメソッド
	 * @param int nID
	 * @param PointF csPointf
	 */
	public void setPoint(int nID,PointF csPointf){
		for(int nIndex=0;nIndex<m_aryRPointF.size();nIndex++){
			RPointFData csRPointf=m_aryRPointF.get(nIndex);
			if(csRPointf.m_nID==nID){
				csRPointf.m_csPoint=csPointf;
				m_aryRPointF.set(nIndex,csRPointf);
			}
		}
	}
	
	
	/**
	 * データの取得メソッド
	 * @param int nID
	 * @return PointF
	 */
	public PointF getPoint(int nID){
		PointF csReturnPointF=null;
		for(int nIndex=0;nIndex<m_aryRPointF.size();nIndex++){
			RPointFData csRPointf=m_aryRPointF.get(nIndex);
			if(csRPointf.m_nID==nID){
				csReturnPointF=csRPointf.m_csPoint;
				break;
			}
		}
		
		
		return(csReturnPointF);
	}

	
	/**
	 * データのクリアメソッド
	 * @param int nID
	 * @return
	 */
	public PointF removePoint(int nID){
		for(int nIndex=0;nIndex<m_aryRPointF.size();nIndex++){
			RPointFData csRPointf=m_aryRPointF.get(nIndex);
			if(csRPointf.m_nID==nID){
				// The post-decrement removes at nIndex, then steps back one so the loop's
				// increment revisits the element that shifted into that slot.
				m_aryRPointF.remove(nIndex--);
			}
		}
		
		// Returns null in every case; the removed point is not handed back.
		return(null);
	}
	

	/**
	 * サイズの取得
	 * @return
	 */
	public int getSize(){
		return(m_aryRPointF.size());
	}

}
