/*
 * Base adapter for a pager: subclasses supply the page count and the test that matches a view to
 * its page object, and the pager calls the item lifecycle methods around each update. Each
 * ViewGroup overload casts its container and forwards to the matching View overload, so a subclass
 * may override either form. Data-set changes fan out through a DataSetObservable to the registered
 * observers.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private DataSetObservable observable = new DataSetObservable();

    /**
     * The View forms of destroyItem and instantiateItem throw unless overridden, so a subclass
     * must override one form of each.
     */
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public abstract int getCount();

    public int getItemPosition(Object object) {
        return -1;
    }

    public float getPageWidth(int position) {
        return 1.0f;
    }

    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public abstract boolean isViewFromObject(View view, Object obj);

    public void notifyDataSetChanged() {
        this.observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.observable.registerObserver(observer);
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No state is saved by default, and restoreState ignores whatever it is given.
     */
    public Parcelable saveState() {
        return null;
    }

    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void startUpdate(View container) {
    }

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    public void finishUpdate(ViewGroup container, int position) {
        finishUpdate((View) container, position);
    }

    public void finishUpdate(View container, int position) {
    }
}
