package com.tencent.mtt.filereader;

class FileReaderView$14$2 implements Runnable {
	final ReaderDownloadBarListener this$1;

	FileReaderView$14$2(ReaderDownloadBarListener listener) {
		this.this$1 = listener;
	}

	@Override
	public void run() {
		if ((this.this$1.readerView.downloadBar != null)
				&& (this.this$1.readerView.downloadBar.getParent() == this.this$1.readerView.rootLayout)) {
			this.this$1.readerView.rootLayout
					.removeView(this.this$1.readerView.downloadBar);
			if ((this.this$1.readerView.bottomBar != null)
					&& (this.this$1.readerView.bottomBar.getParent() == null))
				this.this$1.readerView.rootLayout
						.addView(this.this$1.readerView.bottomBar);
		}
	}
}
