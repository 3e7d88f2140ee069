package com.tencent.mtt.filereader;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

class FileReaderView$14$1 implements Runnable {
	final ReaderDownloadBarListener this$1;
	final int val$progress;

	FileReaderView$14$1(ReaderDownloadBarListener listener, int progress) {
		this.this$1 = listener;
		this.val$progress = progress;
	}

	@Override
	public void run() {
		if (this.this$1.readerView.downloadText != null)
			this.this$1.readerView.downloadText.setText(ResourceUtil
					.formatString("reader_downloading_qqbrowser",
							new Object[] { Integer.valueOf(this.val$progress) }));
	}
}
