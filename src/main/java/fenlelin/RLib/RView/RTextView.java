/*
 * A TextView that, when inflated from XML outside the layout editor, reads custom attributes and
 * loads a font from assets. Each Typeface is cached in a static map keyed by asset path and shared
 * by all instances. A font name takes precedence over a font index, and index 0 means no custom
 * font. Two helpers set text parsed from HTML.
 */
package fenlelin.RLib.RView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import fenlelin.RLib.R;

public class RTextView extends TextView {
	/**
	 * Created lazily by the first attributed constructor and reused by every later instance, so
	 * each asset font is loaded at most once.
	 */
	static Map<String, Typeface> stMap = null;

	public RTextView(Context context) {
		super(context);
	}

	public RTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// デザイン時以外は自分で作成する
		if( !isInEditMode())
		{
			// The index and name attributes of the RTextView styleable drive the font choice
			// below.
			TypedArray		tarray	= context.obtainStyledAttributes(attrs, R.styleable.RTextView);

			// フォントタイプの取得
			int		typeface_index	= tarray.getInt(R.styleable.RTextView_typeface_index, 0);
	        String	typeface_name	= tarray.getString(R.styleable.RTextView_typeface_name);

			// フォントマップが未作成ならば作成する
			if( stMap == null)
			{
				stMap = new HashMap<String, Typeface>();
			}

	        // フォント名指定
			if( typeface_name != null)
			{
				// マップにキーがない場合、フォントをアセットから取得する
				stMap.containsKey("fonts/" + typeface_name);
				// For example, a name of "x.ttf" becomes the key and asset path "fonts/x.ttf".
				if ( !stMap.containsKey("fonts/" + typeface_name))
				{
					stMap.put( "fonts/" + typeface_name, Typeface.createFromAsset(context.getAssets(), "fonts/" + typeface_name));
				}
				setTypeface(stMap.get("fonts/" + typeface_name));

			// フォントインデックス指定
			}
			else if( typeface_index > 0)
			{
				// Converts the index to an asset path, which is used both as the map key and for
				// the asset load.
				String		strTypefaceKey	= getTypefaceKey(context, tarray.getInt(R.styleable.RTextView_typeface_index, 0));

				// マップにキーがない場合、フォントをアセットから取得する
				if( !stMap.containsKey( strTypefaceKey))
				{
					stMap.put( strTypefaceKey, Typeface.createFromAsset(context.getAssets(), strTypefaceKey));
				}

				// マップからフォントを設定する
				setTypeface(stMap.get( strTypefaceKey));
			}
		}
	}

	/**
	 * Index 1 yields a path under "fonts/"; every other index yields null.
	 */
	public String getTypefaceKey(Context context ,int font_path){
		String file_name = "fonts/";
		switch(font_path){
		case 1:
			file_name += "APJapanesefontF.ttf";
			break;
		default:
			file_name = null;
			break;
		}
		return file_name;
	}

	/**
	 * HTML形式の文字列を設定するメソッド
	 *
	 * @param html HTML形式の文字列
	 */
	public void setHtmlText(String html) {
		// Html.fromHtml turns the markup into styled spans rather than showing the tags.
		setText(Html.fromHtml(html));
	}

	/**
	 * 文字列を設定するメソッド
	 *
	 * @param context コンテキスト
	 * @param stringId HTML形式の文字列ID
	 */
	public void setHtmlText(Context context, int stringId) {
		// Looks up the string resource first, then parses it like the one-argument version.
		setText(Html.fromHtml(context.getString(stringId)));
	}
}
