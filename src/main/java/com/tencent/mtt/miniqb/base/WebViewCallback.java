/*
 * Receiver of the events a MiniQbWebView forwards, each with the wrapper that raised it. It covers
 * misc calls from the X5 client extension, history changes, page start, commit and load progress,
 * and URL override decisions. A single instance is set per view through setWebCallback.
 */
package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public abstract interface WebViewCallback
{
  /**
   * Its return value becomes the result of the X5 extension's misc callback.
   */
  public abstract Object handleMiscCall(String method, Bundle args, MiniQbWebView qbWebView);
  
  public abstract Object handleMiscCallEx(String method, Bundle args, Object callbackObject, Object returnObject, Object x5WebViewBase, Object result, MiniQbWebView qbWebView);
  
  public abstract void onWebViewCreated(MiniQbWebView qbWebView);
  
  public abstract void onHistoryItemChanged(IX5WebHistoryItem item, int index, MiniQbWebView qbWebView);
  
  public abstract void onHistoryItemRemoved(IX5WebHistoryItem item, MiniQbWebView qbWebView);
  
  public abstract void onHistoryItemAdded(IX5WebHistoryItem item, MiniQbWebView qbWebView);
  
  public abstract void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon, MiniQbWebView qbWebView);
  
  /**
   * MiniQbWebView.onPageFinished calls this, so it fires when the page finishes loading.
   */
  public abstract void onPageLoadStart(IX5WebViewBase webView, String url, MiniQbWebView qbWebView);
  
  public abstract void onPageCommit(IX5WebViewBase webView, String url, MiniQbWebView qbWebView);
  
  public abstract void onLoadProgress(IX5WebViewBase webView, int progress, MiniQbWebView qbWebView);
  
  /**
   * MiniQbWebView returns this result unchanged, and returns true when no callback is set.
   */
  public abstract boolean shouldOverrideUrl(IX5WebViewBase webView, String url, MiniQbWebView qbWebView);
}
