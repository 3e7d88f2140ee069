/*
 * Hosts a document reader inside a FrameLayout and routes calls to a lazily created ReaderWizard
 * and the reader object it hands out. Callers first call canOpenFile, which checks platform and
 * extension support and then creates and initializes the reader. Only after that do openFile,
 * doCommand and notifySizeChanged act, since each does nothing while the reader is null. Commands
 * coming back from the wizard pass through internalCallback, which records app name and version
 * from command 5030 and then forwards every command to the caller's callback.
 */
package com.tencent.mtt.filereader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;

public class ReaderContainer extends FrameLayout{
	Context context = null;
	ReaderWizard wizard = null;
	Object reader = null;
	ReaderCallback callback = null;
	ReaderCallback internalCallback = null;
   
	public interface ReaderCallback{
        void onCommand(Integer commandId, Object param1, Object param2);
    }
	
	public static Drawable getReaderDrawable(Context context, int id){
		return ReaderWizard.getResDrawable(id);
	}
	
    public ReaderContainer(Context context, ReaderCallback callback) throws RuntimeException
    {
    	// The view itself is built on the application context, while the Activity passed in is
    	// kept in context for the wizard calls; a non-Activity context is rejected only after
    	// super has run.
    	super(context.getApplicationContext());
    	if(!(context instanceof Activity)){
    		throw new RuntimeException("error: unexpect context(none Activity)");
    	}
    	this.callback = callback;
    	this.context = context;
    	this.setBackgroundColor(0xff888888);
    	internalCallback = new ReaderCallback(){
            @Override
            public void onCommand(Integer commandId, Object param1, Object param2){
            	switch(commandId){
            	// param1 must be a Bundle here; name and version go into static fields, so they
            	// are shared by every container and overwritten by the latest report.
            	case 5030:
            		// app info reported by the reader
            		if(param1 != null){
                    	Bundle bundle = (Bundle)param1;
                    	appName = bundle.getString("name"); 
                    	appVersion = bundle.getString("version"); 
            		}
            		break;
            	}
    			// Every command, including 5030, is forwarded after the local handling, and
    			// nothing is forwarded when no callback was given.
    			if(ReaderContainer.this.callback != null)
    				ReaderContainer.this.callback.onCommand(commandId, param1, param2);
            }
        };
    }
    
    private void reportOpenStat(String aExt){
    	// Matching ignores case; an empty, null or unlisted extension reports nothing.
    	if(!TextUtils.isEmpty(aExt)){
    		if(aExt.equalsIgnoreCase("docx")){
               	StatReporter.getInstance().reportEvent("AHNG1002");
           	}else if(aExt.equalsIgnoreCase("doc")){
           		StatReporter.getInstance().reportEvent("AHNG1001");
           	}else if(aExt.equalsIgnoreCase("pptx")){
           		StatReporter.getInstance().reportEvent("AHNG1006");
           	}else if(aExt.equalsIgnoreCase("ppt")){
           		StatReporter.getInstance().reportEvent("AHNG1005");
           	}else if(aExt.equalsIgnoreCase("xlsx")){
           		StatReporter.getInstance().reportEvent("AHNG1004");
           	}else if(aExt.equalsIgnoreCase("xls")){
           		StatReporter.getInstance().reportEvent("AHNG1003");
           	}else if(aExt.equalsIgnoreCase("pdf")){
           		StatReporter.getInstance().reportEvent("AHNG1007");
           	}else if(aExt.equalsIgnoreCase("txt")){
           		StatReporter.getInstance().reportEvent("AHNG1008");
           	}
    	}
    }

	public static String appName = "";	
	public static String appVersion = "";
	
	public static boolean isSupported(Context context, String aExt){
		return ReaderWizard.isSupportCurrentPlatform(context) && ReaderWizard.isSupportExt(aExt);
	}	
	
	public void release(){
		if(wizard != null){
			// The wizard is kept, so a later canOpenFile reuses it and only asks it for a new
			// reader.
			wizard.destroy(reader);
			reader = null;
		}
		context = null;
	}
	
	public void notifySizeChanged(int aWidth, int aHeight){
		if(wizard != null && reader != null)
			wizard.onSizeChanged(reader, aWidth, aHeight);
	}
	
	
	public void openFile(Bundle aData, View anchor){
		// wizard needs no null check here because reader is only ever set through the wizard.
		if(reader != null && aData != null){
			reportOpenStat(aData.getString("fileExt"));  
			if(wizard.openFile(reader, context, aData, this, anchor)){
	       		StatReporter.getInstance().reportEvent("AHNG702");
            }
		}
	}
	
	public void doCommand(Integer commandId, Object param1, Object param2){
		if(wizard != null && reader != null)
			wizard.doCommand(reader, commandId, param1, param2);
	}
	
	public boolean canOpenFile(String aExt, boolean aCheckPlugin){
		boolean ret = false;
		// An unsupported extension returns false without creating anything; with aCheckPlugin
		// false the result is just whether initReader succeeded.
		if(isSupported(context, aExt)){
			ret = initReader();
	        if(aCheckPlugin && ret){
	        	boolean isWifiEnv = false;
	        	// Only APN type 4 sets the Wi-Fi flag passed to the plugin check.
	        	if(Apn.getCurrentApnType() == 4){
	        		isWifiEnv = true;
	        	}
	        	ret = wizard.checkPlugin(reader, context, aExt, isWifiEnv);
	        	if(ret){
	               StatReporter.getInstance().reportEvent("AHNG701");
	            }
	        }
		}
		return ret;
	}
	
	boolean initReader(){
		boolean ret = false;
		try{
			// Each object is created only if missing, but initTbsReader runs again on every call
			// once a reader exists; any exception yields false and leaves whatever was already
			// created in place.
			if(wizard == null)
				wizard = new ReaderWizard(internalCallback); 	
		   	if(reader == null)
		   		reader = wizard.getTbsReader();	
		   	if (reader != null)
		   		ret = wizard.initTbsReader(reader, context);
		}catch(Exception e){
			ret = false;
		}
   	    return ret;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
