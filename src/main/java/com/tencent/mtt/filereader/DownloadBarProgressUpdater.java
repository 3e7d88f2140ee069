/*
 * A Runnable that writes a download percentage into the reader's download text view, using the
 * reader_downloading_qqbrowser format string with the progress as its argument. It does nothing
 * when that view is absent.
 */
package com.tencent.mtt.filereader;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

class DownloadBarProgressUpdater implements Runnable {
	final ReaderDownloadBarListener listener;
	final int progress;

	DownloadBarProgressUpdater(ReaderDownloadBarListener listener, int progress) {
		this.listener = listener;
		this.progress = progress;
	}

	@Override
	public void run() {
		if (this.listener.readerView.downloadText != null)
			this.listener.readerView.downloadText.setText(ResourceUtil
					.formatString("reader_downloading_qqbrowser",
							new Object[] { Integer.valueOf(this.progress) }));
	}
}
