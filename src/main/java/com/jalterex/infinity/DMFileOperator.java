/*
 * Static helpers that read a name and a script from a small XML file into a map and derive a
 * site's root and favicon URL. They also download an image into a Bitmap or BitmapDrawable (16 by
 * 16 unless sizes are given), save a URL's bytes to a file, delete a file and check external
 * storage. The image path opens the URL, copies every byte into memory through copyStreams, then
 * decodes and optionally scales. The storage check shows an alert that ends the calling Activity
 * whenever storage is not fully mounted.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DMFileOperator {
	private static final String TAG = "DMFileOperator";
	public static final String KEY_NAME="name";
	public static final String KEY_ACTION_JS="js";
	/**
	 * Returns a map with the text of the first name and actionjs elements under the first xml
	 * element, keyed by KEY_NAME and KEY_ACTION_JS. Any failure is printed and swallowed, so the
	 * map may come back empty or holding only the name.
	 */
	public static HashMap<String,String> readXML(File xmlFile){
		HashMap<String,String> hm=null;
		try {
			hm=new HashMap<String,String>();
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			// do not resolve entity references from the parsed file
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db=dbf.newDocumentBuilder();
			Document doc=db.parse(xmlFile);
			doc.getDocumentElement().normalize();
			NodeList nl=doc.getElementsByTagName("xml");
			Node node=nl.item(0);
			if(node.getNodeType()==Node.ELEMENT_NODE){
				Element xmlElement=(Element)node;
				Element nameElement=(Element)xmlElement.getElementsByTagName("name").item(0);
				// Only the first child node's value is taken; an empty element has no child,
				// item(0) is null and the resulting exception lands in the catch.
				String name=nameElement.getChildNodes().item(0).getNodeValue();
				hm.put(KEY_NAME, name);
				Element actionJsElement=(Element)xmlElement.getElementsByTagName("actionjs").item(0);
				String strActionJS=actionJsElement.getChildNodes().item(0).getNodeValue();
				hm.put(KEY_ACTION_JS,strActionJS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
	public static String getRootUrlFavicon(String url){
		return getRootUrl(url)+"favicon.ico";
	}
	public static String getRootUrl(String url){
		Uri uri=Uri.parse(url);
		String host=uri.getHost();
		int port=uri.getPort();
		String schema=uri.getScheme();
		String uriFavicon=schema+"://"+host+"/";
		if(port!=-1 && port!=80 && port!=443)uriFavicon=schema+"://"+host+":"+port+"/";
		return uriFavicon;
	}
	public static BitmapDrawable getDrawableFromUrl(String url,boolean bScale) throws Exception{
		return new BitmapDrawable(getBitmapFromUrl(url,bScale,16,16));
	}
	public static BitmapDrawable getDrawableFromUrl(String url,int dstW,int dstH) throws Exception{
		return new BitmapDrawable(getBitmapFromUrl(url,true,dstW,dstH));
	}
	public static Bitmap getBitmapFromUrl(String url,boolean bScale)  throws Exception {
		return getBitmapFromUrl(url,bScale,16,16);
	}
	public static Bitmap getBitmapFromUrl(String url,int dstW,int dstH)  throws Exception {
		return getBitmapFromUrl(url,true,dstW,dstH);
	}
    /**
     * Returns null when the stream cannot be opened or any later step throws. An undecodable image
     * gets a null bitmap from decodeByteArray. Scaling uses no filtering.
     */
    private static Bitmap getBitmapFromUrl(String url,boolean bScale,int dstW,int dstH)  { 
    	BufferedInputStream in = null; 
    	try { 
    		in =new BufferedInputStream(new URL(url).openStream());  
    	} catch (Exception e) {  
    		return null; 
    	} 
    	try { 
    		final ByteArrayOutputStream dataStream = new ByteArrayOutputStream(); 
    		final OutputStream out = copyStreams(in, dataStream); 
    		// copyStreams hands back an unflushed buffered stream, so this flush pushes its last
    		// bytes into dataStream before toByteArray reads it.
    		out.flush(); 
    		final byte[] data = dataStream.toByteArray();  
    		final  Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);

    		Bitmap b=null;
    		if(bScale){
	    		b=Bitmap.createScaledBitmap(bitmap, dstW, dstH, false);
	    		in.close(); 
	    		out.close();  
	    		return b;

    		}else{
	    		in.close(); 
	    		out.close();  
	    		return bitmap;
    		}
    	} catch (final Exception e) { 
    		try {
    			in.close();
    		} catch (IOException e1) {
    		}
    		return null;
    	} 
    }  
    /**
     * Reads one byte at a time until read returns -1 and writes each byte into a
     * BufferedOutputStream wrapped around dataStream. The returned stream is not flushed, so the
     * caller must flush it before reading dataStream.
     */
    public static OutputStream copyStreams(InputStream in, ByteArrayOutputStream dataStream) throws IOException { 

    	BufferedOutputStream out = new BufferedOutputStream(dataStream);  
    	boolean bWait=true;
    	while(bWait){
    		int value;
    			value = in.read();
    		if(value == -1)
    		{
    			bWait=false;
    		}else
    			out.write(value); 
    	}
    	return out; 
    } 
    /**
     * Refuses text content types and an unknown length (-1) up front, then reads exactly
     * contentLength bytes into one array before writing the file. If the stream ends early, say
     * after 600 of 1000 bytes, it throws with both counts and writes nothing. A length of 0 writes
     * an empty file.
     */
    public static boolean savePicture(String urlInput,String strPathAndFileName) throws Exception{
		URL u = new URL(urlInput);
         URLConnection uc = u.openConnection();
         String contentType = uc.getContentType();
         int contentLength = uc.getContentLength();
         if ((contentType != null && contentType.startsWith("text/")) || contentLength == -1) {
           throw new IOException("This is not a picture file.");
         }
         InputStream raw = uc.getInputStream();
         InputStream in = new BufferedInputStream(raw);
         byte[] data = new byte[contentLength];
         int bytesRead = 0;
         int offset = 0;
         try {
           while (offset < contentLength) {
             bytesRead = in.read(data, offset, data.length - offset);
             if (bytesRead == -1)
               break;
             offset += bytesRead;
           }
         } finally {
           in.close();
         }

         if (offset != contentLength) {
           throw new IOException("Only read " + offset
             + " bytes; Expected " + contentLength + " bytes");
         }

         FileOutputStream out = new FileOutputStream(strPathAndFileName);
         try {
           out.write(data);
           out.flush();
         } finally {
           out.close();
         }
         return true;
         }
    /**
     * Returns true only when the file existed and delete succeeded; a missing file gives false.
     */
    public static boolean deleteFile(String strFileName){
    	boolean b=false;
    	try {
    		File f=new File(strFileName);
	    	if(f.exists())b=f.delete();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return b;
    }
    /**
     * Read-only and shared states are tested first so they get their own messages. Any other state
     * except MEDIA_MOUNTED falls to the generic message, and a mounted card shows nothing.
     */
    public static void checkForSdCard(Context context) {
		String content=Environment.getExternalStorageState();
		if(content.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			showNoSdCardAlert(context.getResources().getText(R.string.sdcard_readonly),context);
		}else if(content.equals(Environment.MEDIA_SHARED)){
			showNoSdCardAlert(context.getResources().getText(R.string.sdcard_shared),context);
		}else if(!content.equals(Environment.MEDIA_MOUNTED)){
			showNoSdCardAlert(context.getResources().getText(R.string.no_sdcard),context);
		}
	}
	/**
	 * The alert is not cancelable, so the only way out is OK, which finishes the context; the
	 * context must therefore be an Activity or the cast fails.
	 */
	private static void showNoSdCardAlert(CharSequence errorMessage,final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(context.getResources().getText(R.string.sorry));
		alertDialogBuilder.setMessage(errorMessage);
		alertDialogBuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((Activity) context).finish();
			}
		});
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

}
