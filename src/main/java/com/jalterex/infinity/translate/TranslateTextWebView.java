/*
 * Shows a translation screen: the user picks a source and a target language from two spinners,
 * types or pastes text, and the result page is loaded into a WebView from a request URL built from
 * those choices. Each spinner selection is written into static NSSettings fields, which
 * translate() reads, and into SharedPreferences named by TAG, which createGui() reads on the next
 * launch to restore the choices. onCreate runs createGui() before handleActions(), because the
 * listeners work on the views that createGui() looks up. A translation starts from the translate
 * button, from releasing Enter in the text field, or from the search key while the text field has
 * focus.
 */
package com.jalterex.infinity.translate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalterex.infinity.NSSettings;
import com.jalterex.infinity.R;
import com.jalterex.infinity.util.NSUtil;

import java.net.URLEncoder;

public class TranslateTextWebView extends Activity {

	private static final String TAG = "TranslateTextWebView";
	
	/**
	 * Position 0 is the fallback index for the source spinner and is treated as Auto-Detect:
	 * swapping is refused when the source sits here, and translating is refused when the target
	 * sits here.
	 */
	private static final int iDEFAULT_LANGUAGE_FROM = 0;
	public static final String DEFAULT_LANGUAGE_FROM = "Auto-Detect";
	public static final String KEY_DEFAULT_LANGUAGE_FROM = "KEY_DEFAULT_LANGUAGE_FROM";
	/**
	 * Fallback index given to NSUtil.getLanguageIndex for the target spinner when the stored name
	 * cannot be placed.
	 */
	private static final int iDEFAULT_LANGUAGE_TO = 12;
	private static final String DEFAULT_LANGUAGE_TO = "English (en)";
	private static final String KEY_DEFAULT_LANGUAGE_TO = "KEY_DEFAULT_LANGUAGE_TO";
	
	private Spinner spnFmLang;
	private Spinner spnToLang;
	private EditText etFrom;
	private WebView wvResult;
	private Button btnSwap;
	private Button btnTrans;
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // Must be requested before setContentView; the progress it enables is driven by
        // onProgressChanged below.
        requestWindowFeature(Window.FEATURE_PROGRESS); 
		setContentView(R.layout.translate_text_webview);
		createGui();
		handleActions();
	}

	private void createGui() {
		setSpnFmLang((Spinner) findViewById(R.id.SpnFmLang));
		setSpnToLang((Spinner) findViewById(R.id.SpnToLang));
		setEtFrom((EditText) findViewById(R.id.txtTransFrom));
		setBtnSwap((Button) findViewById(R.id.BtnTranslateSwap));
		setBtnTrans((Button) findViewById(R.id.BtnTransText));
		setWvResult((WebView) findViewById(R.id.WVTransResult));
        
		// Same preferences file the spinner listeners write to, so the last chosen languages
		// return; keys never written fall back to the Auto-Detect and English defaults.
		SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String defaultFmLang = settings.getString(KEY_DEFAULT_LANGUAGE_FROM, DEFAULT_LANGUAGE_FROM);
        String defaultToLang = settings.getString(KEY_DEFAULT_LANGUAGE_TO, DEFAULT_LANGUAGE_TO );
		setSpinnerData(getSpnFmLang(), defaultFmLang, iDEFAULT_LANGUAGE_FROM);
		setSpinnerData(getSpnToLang(), defaultToLang, iDEFAULT_LANGUAGE_TO);
		
        // Prefills the input with clipboard text and puts the cursor at the start.
        getEtFrom().setText(NSUtil.getTextFromClipboard(this));
        getEtFrom().setSelection(0, 0);
	}

	private void handleActions() {
		getWvResult().getSettings().setJavaScriptEnabled(true);
		getWvResult().setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Keeps link navigation inside this WebView; returning true tells the WebView the
				// URL was handled here.
				getWvResult().loadUrl(url);
				return true;
			}
		});
		getWvResult().setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Page progress arrives as 0–100, but window progress runs 0–10000, so it is
				// scaled by 100, e.g. 50 becomes 5000.
				setProgress(newProgress * 100);
			}
		});
		getWvResult().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getWvResult().setFocusable(true);
			}
			
		});

		getSpnFmLang().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Updates the shared NSSettings long and short names that translate() reads, e.g.
				// "Afrikaans (af)" gives "af", then persists the long name for the next launch.
				NSSettings.fromLangLongName = getSpnFmLang()
						.getSelectedItem().toString();
				NSSettings.fromLangShortName = getLangShortName(NSSettings.fromLangLongName);
		        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		        SharedPreferences.Editor ed = settings.edit();
		        ed.putString(KEY_DEFAULT_LANGUAGE_FROM, NSSettings.fromLangLongName);
		        // commit writes the preference synchronously before returning.
		        ed.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		getSpnToLang().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				NSSettings.toLangLongName = getSpnToLang()
						.getSelectedItem().toString();
				NSSettings.toLangShortName = getLangShortName(NSSettings.toLangLongName);
		        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		        SharedPreferences.Editor ed = settings.edit();
		        ed.putString(KEY_DEFAULT_LANGUAGE_TO, NSSettings.toLangLongName);
		        ed.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		getBtnSwap().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Auto-Detect cannot become a target language, so the swap stops here with a
				// message.
				int fmIndex = NSUtil.getLanguageIndex(NSSettings.fromLangLongName, iDEFAULT_LANGUAGE_FROM);
				if ( fmIndex == iDEFAULT_LANGUAGE_FROM){
					Toast.makeText(TranslateTextWebView.this, TranslateTextWebView.this.getString(R.string.cant_swap_from_error), Toast.LENGTH_LONG).show();
				}
				else{
					int toIndex = NSUtil.getLanguageIndex(NSSettings.toLangLongName, iDEFAULT_LANGUAGE_TO);
					// The NSSettings fields are also set directly, so a translate right after the
					// swap uses the swapped pair.
					getSpnFmLang().setSelection(toIndex);
					NSSettings.fromLangLongName = NSUtil.getLanguageName(toIndex, DEFAULT_LANGUAGE_FROM);
					NSSettings.fromLangShortName = getLangShortName(NSSettings.fromLangLongName);

					getSpnToLang().setSelection(fmIndex);
					NSSettings.toLangLongName = NSUtil.getLanguageName(fmIndex, DEFAULT_LANGUAGE_TO);
					NSSettings.toLangShortName = getLangShortName(NSSettings.toLangLongName);
				}
			}
		});
		
		getEtFrom().setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Both the down and the up event of Enter are consumed, so the key never reaches
				// the EditText as input; only the up event starts the translation.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// the key goes down and comes up: translate once
					if (event.getAction() == KeyEvent.ACTION_UP) {
						translate();
					}
					handled = true;
				}
				return handled;	
			}
			
		});
		
		getBtnTrans().setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				translate();
			}
		});
	}

	private void hideSoftInput() { 
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard so the result page is not covered.
		imm.hideSoftInputFromWindow(this.getEtFrom().getWindowToken() , 0);
	}

	private void translate() {
		hideSoftInput();
		int toIndex = NSUtil.getLanguageIndex(NSSettings.toLangLongName, iDEFAULT_LANGUAGE_TO);
		// A target at index 0 is Auto-Detect, which cannot be translated into.
		if ( toIndex == iDEFAULT_LANGUAGE_FROM){
			Toast.makeText(TranslateTextWebView.this, getString(R.string.cant_translate_to_error), Toast.LENGTH_LONG).show();
		}
		else{
			CharSequence csFm = getEtFrom().getText();
			// Empty or whitespace-only input is rejected before any request is made.
			if ( csFm == null ||  csFm.toString().trim().length() == 0 ){
				Toast.makeText(this, getString(R.string.cant_translate), Toast.LENGTH_LONG).show();
			}
			else{
				try {
					String from = NSSettings.fromLangShortName;
					String to = NSSettings.toLangShortName;
					String text = csFm.toString();
					// "Auto-Detect" has no parentheses, so getLangShortName returns it whole; it is
					// matched here by name.
					from = from.equalsIgnoreCase(DEFAULT_LANGUAGE_FROM) ? "" : from ;
					// Query: from is empty for Auto-Detect, the target short code is sent as both
					// to and lang, and only the text is URL-encoded as UTF-8, e.g. "good day"
					// becomes "good+day".
					StringBuilder url =  new StringBuilder();
					url.append("http://translate.example/netshark/multilple_language_dictionary_1.0.1.jsp")
						.append("?from=" + from)
						.append("&to=" + to)
						.append("&word=" + URLEncoder.encode(text,"UTF-8"))
						.append("&lang=" + to)
						.append("&versionName=1.0.1")
						;
					getWvResult().loadUrl(url.toString());
				} catch (Exception e) {
					// Any failure while building or loading the URL is reported with a message and
					// logged instead of being thrown.
					Toast.makeText(this, getString(R.string.cant_translate_error), Toast.LENGTH_LONG).show();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}		
	}

	//Afrikaans (af)
	private String getLangShortName(String langFullName){
		// Returns the text between the parentheses, e.g. "Afrikaans (af)" has "(" at 10 and ")" at
		// 13, so substring(11, 13) gives "af"; a name with no "(" comes back whole.
		int start = langFullName.indexOf("(");
		int end = langFullName.indexOf(")");
		String lang = start == -1 ? langFullName : langFullName.substring(start+1, end);
		return lang;
	}
	
	private void setSpinnerData(Spinner spinner, String selectedLanguageName, int defaultLangIndex){
		// Both spinners get the same NSUtil.languages list, so an index from one spinner is valid
		// in the other, which the swap relies on.
		ArrayAdapter<String> adapterLanguages = new ArrayAdapter<String>(this, R.layout.spinner_item, NSUtil.languages);
		adapterLanguages.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapterLanguages);
		// Maps the stored language name to its position, passing the fallback index for names that
		// are not found.
		spinner.setSelection(NSUtil.getLanguageIndex(selectedLanguageName, defaultLangIndex));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The search key translates when the text field already has focus; otherwise it only moves
		// focus there, so a second press translates.
		if ( keyCode == KeyEvent.KEYCODE_SEARCH){
			if (getEtFrom().isFocused() ){
				translate();
			}
			else{
				getEtFrom().requestFocus();
			}
			handled = true;
		}
		else{
			// Other keys keep the Activity's default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * @return the spnFmLang
	 */
	public Spinner getSpnFmLang() {
		return spnFmLang;
	}

	/**
	 * @param spnFmLang the spnFmLang to set
	 */
	public void setSpnFmLang(Spinner spnFmLang) {
		this.spnFmLang = spnFmLang;
	}

	/**
	 * @return the spnToLang
	 */
	public Spinner getSpnToLang() {
		return spnToLang;
	}

	/**
	 * @param spnToLang the spnToLang to set
	 */
	public void setSpnToLang(Spinner spnToLang) {
		this.spnToLang = spnToLang;
	}

	/**
	 * @return the etFrom
	 */
	public EditText getEtFrom() {
		return etFrom;
	}

	/**
	 * @param etFrom the etFrom to set
	 */
	public void setEtFrom(EditText etFrom) {
		this.etFrom = etFrom;
	}

	public void setWvResult(WebView wvResult) {
		this.wvResult = wvResult;
	}

	public WebView getWvResult() {
		return wvResult;
	}

	/**
	 * @return the btnSwap
	 */
	public Button getBtnSwap() {
		return btnSwap;
	}

	/**
	 * @param btnSwap the btnSwap to set
	 */
	public void setBtnSwap(Button btnSwap) {
		this.btnSwap = btnSwap;
	}

	public Button getBtnTrans() {
		return btnTrans;
	}

	public void setBtnTrans(Button btnTrans) {
		this.btnTrans = btnTrans;
	}

}
