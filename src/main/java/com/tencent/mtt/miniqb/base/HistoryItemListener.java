/*
 * Contract for changes to an X5 web view's history entries, with one callback each for an entry
 * that is added, removed or updated.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public abstract interface HistoryItemListener
{
  public abstract void onItemAdded(IX5WebHistoryItem paramIX5WebHistoryItem);
  
  public abstract void onItemRemoved(IX5WebHistoryItem paramIX5WebHistoryItem);
  
  public abstract void onItemUpdated(IX5WebHistoryItem paramIX5WebHistoryItem);
}
