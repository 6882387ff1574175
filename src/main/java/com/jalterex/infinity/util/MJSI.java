/*
 * Lets page JavaScript call update(query), which fetches completion XML for the trimmed,
 * URL-encoded query, parses it with GoogleSuggest, and returns up to four HTML div elements. Each
 * div calls the page's suggestOver, suggestOut and setSearch functions. A blank query, a null
 * response or any exception yields an empty string.
 */
package com.jalterex.infinity.util;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MJSI{
		
	@JavascriptInterface
	public String update(String query){
		String result = null;
		StringBuffer sb = new StringBuffer("");
		if (query == null || query.trim().length() == 0){
			result = "";
		}
		else{
			try{
				String urlQuery = NSUtil.GOOGLE_COMPLETE_URL + URLEncoder.encode(query.trim(), "UTF-8");
				WebFile wf = new WebFile(urlQuery);
				Object content = wf.getContent();
				if ( content != null){
					// Whitespace around the response is trimmed before parsing.
					StringReader sr  = new StringReader(new String((byte[])content).trim());
					ArrayList <String> al = GoogleSuggest.getAlSuggest(sr);
					int count = 0;
					for ( String suggest : al){
						count++;
						String si = "<div onmouseover=\"javascript:suggestOver(this);\" ";
						si += "onmouseout=\"javascript:suggestOut(this);\" ";
						si += "onclick=\"javascript:setSearch(this.innerHTML);\" ";
						si	+= "class=\"suggest_link\">"; 
						// The suggestion is HTML-escaped, so it is inserted into the markup as
						// text.
						si	+= TextUtils.htmlEncode(suggest);
						si	+= "</div>";
						sb.append(si);
						// at most four suggestions are shown
						if ( count > 3 ) break;
					}
				}
				result = sb.toString();
			} 
			catch (Exception e){
				result = "";
				e.printStackTrace();
			}
		}
		return result;	
	}
}
