/*
 * Supplies the rows of a scrolling list of previously read files. The constructor takes a snapshot
 * of the read records, and every row is a FileInfoItem of the same fixed height. Binding fills a
 * row from the record at its position. A click closes the reader's panel and reloads the reader
 * with that record's path.
 */
package com.tencent.mtt.filereader;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ItemCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;

public class FileListAdapter extends ScrollAdapter {
	final static int itemHeight = ViewUtils.dpToPx(64.0f);
	ArrayList<FSFileInfo> fileList = new ArrayList<FSFileInfo>();
	FileReaderView reader = null;
	
    public FileListAdapter(ScrollRecyclerView recycler, FileReaderView reader){
        super(recycler);
        this.reader = reader;
        
    	// ArrayList.clone makes a shallow copy, so later changes to the record list do not add or
    	// remove rows here, though the FSFileInfo objects themselves are shared.
    	fileList = (ArrayList<FSFileInfo>) ReadRecordManager.getInstance().getRecords().clone();
    }

	public int getTotalHeight() {
		// Every row has the same height, so the total is row count times itemHeight; for example,
		// 3 records give 3 × itemHeight pixels.
		return fileList == null ? itemHeight : fileList.size() * itemHeight;
	}

	@Override
	public int getItemHeight(int index) {
		return itemHeight;
	}

	@Override
	public ItemCallback createViewHolder(ViewGroup parent, int viewType) {
        ItemCallback item = new ItemCallback();
        item.clickable = true;
        // All rows report view type 1 (see getItemViewType), so this one holder layout serves
        // every position.
        FileInfoItem fileInfoItem = new FileInfoItem(this.reader, 1);
        fileInfoItem.setInfoType((byte) 1);
        fileInfoItem.setInfoTypes(new byte[]{12});
        fileInfoItem.init();
        item.targetView = fileInfoItem;
        
        return item;
	}

    public void onItemPressed(View v, int itemType, ItemCallback item) {
        
    }

    public void onItemSelectionChanged(View v, int itemType, boolean selected) {
 
    }

    @Override
    public void bindViewHolder(ItemCallback item, int position, int itemType) {
        // A position outside the snapshot, or a null record, leaves the row unbound.
        if(position < 0 || position >= this.fileList.size())
            return;
        
        FSFileInfo f = this.fileList.get(position);
        if(f == null)
            return;
        
        FileInfoItem infoItem = (FileInfoItem) item.targetView;
        infoItem.setItem(f);
        infoItem.updateIcon();
    }

	public boolean onItemLongClick(View v, int itemType) {
		return false;
	}

	@Override
	public int getItemCount() {
		return this.fileList.size();
	}

	public int getItemMaxWidth(int index) {
		return Integer.MAX_VALUE-104;
	}

	@Override
	public void onItemClick(int itemType) {
	    // The argument is used as the row index into fileList despite its name, and values outside
	    // the list are ignored.
	    if(itemType < 0 || itemType >= this.fileList.size())
	        return;
	       
	    FSFileInfo f = this.fileList.get(itemType);
	       
		this.reader.closePanel();
		// originalPath is preferred; filePath is used only when originalPath is null. The panel is removed
		// before the new path is set.
		String path = f.originalPath == null ? f.filePath : f.originalPath;
		this.reader.reloadFile(path);
	}

	@Override
	public int getItemViewType(int index) {
		return 1;
	}
}
