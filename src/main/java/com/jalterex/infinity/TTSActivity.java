/*
 * Reads text aloud with the platform text-to-speech engine, prefilled from the clipboard, in a
 * language picked from a spinner. The chosen language is kept as a short code string in private
 * shared preferences, and the matchLang and matchLocale helpers turn it into a spinner position or
 * a Locale, so all three mappings must keep the same order. Engine start-up and the speak button
 * both check the locale first. When voice data is missing they start the data-check activity,
 * whose result either rebuilds the engine or launches the data install, after which the text is
 * spoken.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class TTSActivity extends Activity implements TextToSpeech.OnInitListener{
    
	/**
	 * Preferences file name; getClass().getName() gives the fully qualified class name, so the
	 * stored language belongs to this activity alone.
	 */
	private final String TAG = getClass().getName();
	/**
	 * Preference key under which the language code string is stored.
	 */
	private final String DEFAULT_LANGUAGE = "default_language";
	
	private Button btnSpeak = null;
	private TextToSpeech tts = null;
	private EditText etText = null;
	
	/**
	 * Request codes that onActivityResult uses to tell the data check apart from the data install.
	 */
	private static final int DATA_CHECK_CODE = 100;
	private static final int INSTALL_TTS_DATA = 101;
	
	/**
	 * Spinner position restored at start-up from the stored code.
	 */
	private int defaultLang = 0;
	/**
	 * Fallback preference value; it matches none of the codes in the helpers, so matchLang(String)
	 * gives position 0 and matchLocale gives Locale.US for it.
	 */
	private static final String AMERICAN_ENGLISH = "us";
	private String selectedLanguage = AMERICAN_ENGLISH;
	private Spinner spnLanguage = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tts);
        
        // Text To Speech
 		tts = new TextToSpeech(TTSActivity.this, TTSActivity.this);
 		// Restores the last stored code and its spinner position, e.g. "fr_FR" gives position 2.
 		selectedLanguage = getSharedPreferences(TAG, MODE_PRIVATE).getString(DEFAULT_LANGUAGE, AMERICAN_ENGLISH);
 		defaultLang = matchLang(selectedLanguage);
        
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        
        btnSpeak = (Button) findViewById(R.id.BtnTTSSpeak);
        spnLanguage = (Spinner) findViewById(R.id.SpnTTSLanguage);
        
		etText = (EditText)findViewById(R.id.EtTTSText);
		etText.setSingleLine(false);
		// Only text clipboard content is copied in; otherwise the field keeps its layout text.
		if(clipboard.hasText()){
			etText.setText(clipboard.getText());
		}
		
		// Spinner entries come from the speaklanguages array, whose order has to match the
		// positions used in both matchLang methods.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(TTSActivity.this, R.array.speaklanguages, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnLanguage.setAdapter(adapter);
        spnLanguage.setSelection(defaultLang);
        
        spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Positions past 5 fall back to the default code; each selection is saved at once,
				// and commit writes it synchronously.
				selectedLanguage = matchLang(position, AMERICAN_ENGLISH);
				SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(DEFAULT_LANGUAGE, selectedLanguage);
				editor.commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        btnSpeak.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The locale is looked up on every click because the spinner may have changed
				// since the engine was set up.
				Locale loc = matchLocale(selectedLanguage);
				int la = tts.isLanguageAvailable(loc);
				// Non-negative results mean the language can be used; negative results mean
				// missing data or no support at all.
				if(la >= TextToSpeech.LANG_AVAILABLE){
					tts.setLanguage(loc); 
					HashMap<String, String> myHashAlarm = new HashMap<String, String>();
					// "streamType" is the parameter key the engine reads for its output stream, so
					// speech plays on the alarm stream.
					myHashAlarm.put("streamType", String.valueOf(AudioManager.STREAM_ALARM));
					Editable ed = etText.getText();
					// Blank or whitespace-only text is not sent; QUEUE_FLUSH drops any utterance
					// still playing.
					if(ed != null && ed.toString().trim().length() > 0){
						tts.speak(ed.toString(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
					}
				}
				else {
					if(la == TextToSpeech.LANG_MISSING_DATA){
						//missing data
						Toast.makeText(TTSActivity.this, R.string.tts_no_data, Toast.LENGTH_LONG).show();
						Intent checkIntent = new Intent();
		                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		                // Asks the engine whether its voice data is installed; the answer comes
		                // back to onActivityResult under DATA_CHECK_CODE.
		                startActivityForResult(checkIntent, DATA_CHECK_CODE);
					}
					else{
						System.out.println("tts.isLanguageAvailable(loc) = "+tts.isLanguageAvailable(loc));
						System.out.println("No support "+loc);
					}
				}
			}
		});
    }
    
    @Override
    public void onInit(int status) {
	    	// Applies the stored language once the engine is ready, using the same availability
	    	// check as the speak button but without speaking.
	    	Locale loc = matchLocale(selectedLanguage);
			int la = tts.isLanguageAvailable(loc);
			if(la >= TextToSpeech.LANG_AVAILABLE){
				tts.setLanguage(loc); 
			}
			else {
				if(la == TextToSpeech.LANG_MISSING_DATA){
					//missing data
					Toast.makeText(TTSActivity.this, R.string.tts_no_data, Toast.LENGTH_LONG).show();
					Intent checkIntent = new Intent();
	                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	                startActivityForResult(checkIntent, DATA_CHECK_CODE);
				}
				else{
					System.out.println("tts.isLanguageAvailable(loc) = "+tts.isLanguageAvailable(loc));
					System.out.println("No support "+loc);
				}
			}
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      tts.shutdown(); // Don't forget to shutdown tts!
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == DATA_CHECK_CODE) {
    	  System.out.println(" requestCode = DATA_CHECK_CODE");
    	  // A passing check means the data is present, so only the engine needs reloading.
    	  if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
    		  System.out.println(" resultCode = CHECK_VOICE_DATA_PASS");
    		  // Creates a fresh engine so the checked voice data is loaded. onInit runs again for
    		  // the new instance; the old one is shut down first.
    		  tts.shutdown();
    		  tts = new TextToSpeech(TTSActivity.this, TTSActivity.this);
    	  }
    	  else {
    		  // Any other check result leads to the install activity, whose return is handled
    		  // under INSTALL_TTS_DATA.
    		  Toast.makeText(TTSActivity.this, R.string.tts_no_data, Toast.LENGTH_LONG).show();
	          Intent installIntent = new Intent();
	          installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	          startActivityForResult( installIntent, INSTALL_TTS_DATA);
    	  }
      }
      else if(requestCode == INSTALL_TTS_DATA){
    	  System.out.println(" requestCode = INSTALL_TTS_DATA");
    	  // When the install activity returns, the text is spoken straight away if the locale is
    	  // now usable; if it still is not, nothing is shown.
    	  Locale loc = matchLocale(selectedLanguage);
    	  int la = tts.isLanguageAvailable(loc);
    	  if(la >= TextToSpeech.LANG_AVAILABLE){
    		tts.setLanguage(loc); 
    		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
  	  		myHashAlarm.put("streamType", String.valueOf(AudioManager.STREAM_ALARM));
    		Editable ed = etText.getText();
    		if(ed != null && ed.toString().trim().length() > 0){
    			tts.speak(ed.toString(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
    		}
    	  }
      }
    }
    
    /**
     * Maps a spinner position to the stored code, e.g. position 3 gives "de_DE"; any other
     * position returns the given fallback.
     */
    private String matchLang(int position, String defaultLang){
    	String lang = null;
    	switch (position) {
			case 0:
				lang = "en_US";
				break;
			case 1:
				lang = "en_GB";
				break;
			case 2:
				lang = "fr_FR";
				break;
			case 3:
				lang = "de_DE";
				break;
			case 4:
				lang = "it_IT";
				break;
			case 5:
				lang = "es";
				break;
			default:
				lang = defaultLang;
				break;
		}
    	return lang;
    }
    
    /**
     * Inverse of the position mapping; any code not listed, null included, gives position 0.
     */
    private int matchLang(String selectedLang){
    	int lang = 0;
    	if("en_US".equals(selectedLang)){
    		lang = 0;
    	}
    	else if("en_GB".equals(selectedLang)){
    		lang = 1;
    	}
    	else if("fr_FR".equals(selectedLang)){
    		lang = 2;
    	}
    	else 	if("de_DE".equals(selectedLang)){
    		lang = 3;
    	}
    	else if("it_IT".equals(selectedLang)){
    		lang = 4;
    	}
    	else if("es".equals(selectedLang)){
    		lang = 5;
    	}
    	return lang;
    }
    
    /**
     * Turns a stored code into the engine Locale; unknown codes keep Locale.US, and "es" builds a
     * Locale from the strings "spa" and "ESP".
     */
    private Locale matchLocale(String selectedLang){
    	Locale lang = Locale.US;
    	if("en_US".equals(selectedLang)){
    		lang = Locale.US;
    	}
    	else if("en_GB".equals(selectedLang)){
    		lang = Locale.UK;
    	}
    	else if("fr_FR".equals(selectedLang)){
    		lang = Locale.FRANCE;
    	}
    	else if("de_DE".equals(selectedLang)){
    		lang = Locale.GERMANY;
    	}
    	else if("it_IT".equals(selectedLang)){
    		lang = Locale.ITALY;
    	}
    	else if("es".equals(selectedLang)){
    		lang = new Locale("spa", "ESP");
    	}
    	
    	return lang;
    }
    
}
