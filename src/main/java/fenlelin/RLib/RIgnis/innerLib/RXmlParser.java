/*
 * Reads ITEM elements from an XML stream into DocAppImageInfo entries, using one pull parser
 * shared by both methods. GetAppInfoXmlData walks the document and, at each ITEM start tag, hands
 * over to PerserAppInfoXmlData, which consumes events up to that ITEM's end tag so the outer loop
 * continues after it. Entries are appended to the caller's list.
 */
package fenlelin.RLib.RIgnis.innerLib;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fenlelin.RLib.RIgnis.Doc.DocAppImageInfo;

public class RXmlParser {

	private XmlPullParser m_XmlPullParser = null;
	
	
	public RXmlParser(final Context csContext)
	{
		m_XmlPullParser = Xml.newPullParser();
	}

	
	/**
	 * Returns 0 after reaching the end of the document and -1 on a parser or read error; entries
	 * added before an error stay in the list.
	 */
	public int GetAppInfoXmlData(final Context csContext,final InputStream is,ArrayList<DocAppImageInfo> aryDocRanking)
	{

		int nEvent = -1;

		try {
			
			m_XmlPullParser.setInput(is,"UTF-8");
			nEvent = m_XmlPullParser.getEventType();

			while (nEvent != XmlPullParser.END_DOCUMENT){
				final String strTagName;

				switch(nEvent){
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.START_TAG:
					strTagName = m_XmlPullParser.getName();
					if(strTagName.equals("ITEM"))
					{
						PerserAppInfoXmlData(aryDocRanking);
					}
					break;

				default:
					break;
				}

				nEvent = m_XmlPullParser.next();
			}


		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}


	private void PerserAppInfoXmlData(ArrayList<DocAppImageInfo> aryDocRanking)
	{
		DocAppImageInfo dDocRanking;
		dDocRanking = new DocAppImageInfo();


		try {
			int nEvent;

			// Child tags other than the six known ones are passed over; nextText reads an
			// element's text and leaves the parser on its end tag.
			for(;;)
			{
				nEvent = m_XmlPullParser.next();
				if( nEvent == XmlPullParser.END_TAG){
					if(m_XmlPullParser.getName().equals("ITEM"))
					{
						break;
					}
				}

				if( nEvent == XmlPullParser.START_TAG){
					if( m_XmlPullParser.getName().equals("ITEM_ID")) {
						try {
							dDocRanking.mnID = Integer.parseInt(m_XmlPullParser.nextText());
						}catch(NumberFormatException e){
							// A non-numeric id becomes 0 instead of ending the item.
							dDocRanking.mnID = 0;
						}
						continue;
					}
					if( m_XmlPullParser.getName().equals("ITEM_NAME")) {
						dDocRanking.mstrTitle = m_XmlPullParser.nextText();
						continue;
					}
					if( m_XmlPullParser.getName().equals("ITEM_DISCRIPTION")) {
						dDocRanking.mstrDiscription = m_XmlPullParser.nextText();
						continue;
					}
					if( m_XmlPullParser.getName().equals("ITEM_PACKAGE_NAME")) {
						dDocRanking.mstrPackageName = m_XmlPullParser.nextText();
						continue;
					}
					if( m_XmlPullParser.getName().equals("ITEM_URL")) {
						dDocRanking.mstrURL = m_XmlPullParser.nextText();
						continue;
					}
					if( m_XmlPullParser.getName().equals("ITEM_IMAGE_FILE_PATH")) {
						dDocRanking.mstrImageON = m_XmlPullParser.nextText();
						continue;
					}
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Also reached after a caught error, so a partly filled entry is still appended; version
		// and the off and new images keep their defaults.
		aryDocRanking.add(dDocRanking);
	}
}
