/*
 * Process-wide registry that maps string keys to weakly held listeners and broadcasts value
 * changes per key. Each key gets its own ReentrantLock, created on demand under the shared monitor
 * lock, and that lock serialises adds and notifications for the key. The monitor also guards
 * creating a key's listener list. Notifications take a snapshot of live listeners under the key
 * lock and call them after unlocking, so a listener can add listeners or notify again. Cleared
 * references are pruned along the way. The single instance comes from a holder class.
 */
package com.tencent.mtt.miniqb.base;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class StateNotifier
{
  public static abstract interface StateListener
  {
    public abstract void onStateChanged(String paramString, Object paramObject);
  }
  
  private Object lock = new Object();
  private HashMap<String, ArrayList<WeakReference<StateListener>>> listeners = new HashMap();
  private HashMap<String, ReentrantLock> lockMap = new HashMap();
  
  public static StateNotifier getInstance() {
    return InstanceHolder.INSTANCE;
  }
  
  /**
   * Returns the same lock for a key on every call until clear() empties the map.
   */
  private ReentrantLock getLock(String key) {
    synchronized (this.lock) {
      ReentrantLock lock = (ReentrantLock)this.lockMap.get(key);
      if (lock == null) {
        lock = new ReentrantLock();
        this.lockMap.put(key, lock);
      }
      return lock;
    }
  }
  
  /**
   * The caller must hold the key's lock. Listeners are compared by identity, and null references
   * are removed, but cleared ones are left for notifyStateChanged to prune.
   */
  private boolean hasListener(String key, StateListener listener) {
    boolean exist = false;
    ArrayList<WeakReference<StateListener>> keyListeners = (ArrayList)this.listeners.get(key);
    if ((keyListeners != null) && (!keyListeners.isEmpty())) {
      Iterator<WeakReference<StateListener>> iterator = keyListeners.iterator();
      while (iterator.hasNext()) {
        WeakReference<StateListener> weakReference = (WeakReference)iterator.next();
        if (weakReference == null) {
          iterator.remove();
        } else {
          StateListener stateListener = (StateListener)weakReference.get();
          if ((stateListener != null) && (stateListener == listener)) {
            exist = true;
          }
        }
      }
    }
    return exist;
  }
  
  /**
   * Empty keys and null listeners are ignored, and a listener already present by identity is not
   * added twice. Only a weak reference is kept, so the caller must hold the listener strongly or
   * it stops receiving calls. Any Throwable inside the lock is swallowed.
   */
  public void addListener(String key, StateListener listener) {
    if ((!TextUtils.isEmpty(key)) && (listener != null)) {
      ReentrantLock lock = getLock(key);
      try {
        lock.lock();
        if (hasListener(key, listener)) {
          return;
        }
        ArrayList<WeakReference<StateListener>> keyListeners;
        synchronized (this.lock) {
          keyListeners = (ArrayList)this.listeners.get(key);
          if (keyListeners == null) {
            keyListeners = new ArrayList();
            this.listeners.put(key, keyListeners);
          }
        }
        keyListeners.add(new WeakReference(listener));
      }
      catch (Throwable e) {}finally {
        lock.unlock();
      }
    }
  }
  
  /**
   * Example: with three references under a key, one of them cleared, the cleared one is removed
   * and the other two are called in registration order with the same key and value.
   */
  public void notifyStateChanged(String key, Object value) {
    if (!TextUtils.isEmpty(key)) {
      ReentrantLock lock = getLock(key);
      List<StateListener> curListeners = new ArrayList();
      try {
        lock.lock();
        ArrayList<WeakReference<StateListener>> keyListeners = (ArrayList)this.listeners.get(key);
        if ((keyListeners != null) && (!keyListeners.isEmpty())) {
          Iterator<WeakReference<StateListener>> iterator = keyListeners.iterator();
          while (iterator.hasNext()) {
            WeakReference<StateListener> weakReference = (WeakReference)iterator.next();
            if (weakReference == null) {
              iterator.remove();
            } else {
              StateListener stateListener = (StateListener)weakReference.get();
              if (stateListener != null) {
                curListeners.add(stateListener);
              } else {
                iterator.remove();
              }
            }
          }
        }
      }
      catch (Throwable e) {}finally
      {
        lock.unlock();
      }
      
      // listeners are called outside the lock
      if (!curListeners.isEmpty()) {
        for (StateListener listener : curListeners) {
          listener.onStateChanged(key, value);
        }
      }
    }
  }
  
  /**
   * Drops the listeners and locks of every key without taking any lock; later calls recreate them
   * on demand.
   */
  public void clear() {
    if (this.lockMap != null) this.lockMap.clear();
    if (this.listeners != null) { this.listeners.clear();
    }
  }
  
  private static class InstanceHolder
  {
    private static final StateNotifier INSTANCE = new StateNotifier();
  }
  
  private StateNotifier() {}
}
