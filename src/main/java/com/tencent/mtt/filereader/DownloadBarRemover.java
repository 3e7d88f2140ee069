/*
 * A Runnable that takes the download bar off the reader's root layout and puts the bottom bar back
 * in its place.
 */
package com.tencent.mtt.filereader;

class DownloadBarRemover implements Runnable {
	final ReaderDownloadBarListener listener;

	DownloadBarRemover(ReaderDownloadBarListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Checking that the bar's parent is the root layout makes a second run do nothing.
		if ((this.listener.readerView.downloadBar != null)
				&& (this.listener.readerView.downloadBar.getParent() == this.listener.readerView.rootLayout)) {
			this.listener.readerView.rootLayout
					.removeView(this.listener.readerView.downloadBar);
			// The bottom bar is added only when it has no parent, since addView throws for a view
			// already attached elsewhere.
			if ((this.listener.readerView.bottomBar != null)
					&& (this.listener.readerView.bottomBar.getParent() == null))
				this.listener.readerView.rootLayout
						.addView(this.listener.readerView.bottomBar);
		}
	}
}
