package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public abstract interface WebViewCallback
{
  public abstract Object handleMiscCall(String paramString, Bundle paramBundle, MiniQbWebView paramMiniQbWebView);
  
  public abstract Object handleMiscCallEx(String paramString, Bundle paramBundle, Object paramObject1, Object paramObject2, Object paramObject3, Object paramObject4, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onWebViewCreated(MiniQbWebView paramMiniQbWebView);
  
  public abstract void onHistoryItemChanged(IX5WebHistoryItem paramIX5WebHistoryItem, int paramInt, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onHistoryItemRemoved(IX5WebHistoryItem paramIX5WebHistoryItem, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onHistoryItemAdded(IX5WebHistoryItem paramIX5WebHistoryItem, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onPageStarted(IX5WebViewBase paramIX5WebViewBase, String paramString, Bitmap paramBitmap, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onPageLoadStart(IX5WebViewBase paramIX5WebViewBase, String paramString, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onPageCommit(IX5WebViewBase paramIX5WebViewBase, String paramString, MiniQbWebView paramMiniQbWebView);
  
  public abstract void onLoadProgress(IX5WebViewBase paramIX5WebViewBase, int paramInt, MiniQbWebView paramMiniQbWebView);
  
  public abstract boolean shouldOverrideUrl(IX5WebViewBase paramIX5WebViewBase, String paramString, MiniQbWebView paramMiniQbWebView);
}
