/*
 * Relays download events from a background listener to the reader view's main handler: each
 * progress callback posts a bar update, and success posts the bar's removal.
 */
package com.tencent.mtt.filereader;

import android.os.Bundle;

class ReaderDownloadBarListener extends FileReaderView.QBDownloadListenerImp {
	final FileReaderView readerView;

	ReaderDownloadBarListener(FileReaderView view) {
		// The parent is an inner class of FileReaderView, so it must be bound to this view
		// instance.
		view.super();
		this.readerView = view;
	}

	@Override
	public void onDownloadProgress(boolean silent, int progress) {
		this.readerView.mainHandler.post(new DownloadBarProgressUpdater(this, progress));
	}

	@Override
	public void onDownloadSucess(boolean silent, String path,
			Bundle extras) {
		super.onDownloadSucess(silent, path, extras);
		this.readerView.mainHandler.post(new DownloadBarRemover(this));
	}
}
