// Stand-in for the document reader plugin of the web view SDK, which the file reader drives
// through ReaderWizard (ReaderContainer, FileReaderView). A plain reader: a text file shows its
// text, the other document formats a page naming the file. Commands that ask something get an
// answer in their out bundle (no search, no valid password); the rest change nothing here.
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ReaderWizard {

    private static final Set<String> TEXT_EXTS = new HashSet<String>(Arrays.asList(
            "txt", "ini", "log", "bat", "php", "js", "lrc", "xml", "json", "csv", "md"));
    private static final Set<String> DOCUMENT_EXTS = new HashSet<String>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "epub"));
    private static final int MAX_TEXT_BYTES = 512 * 1024;

    private static class Reader {
        Context context;
        ScrollView view;
    }

    private final ReaderContainer.ReaderCallback callback;

    public ReaderWizard(ReaderContainer.ReaderCallback callback) {
        this.callback = callback;
    }

    /**
     * The plugin ships no drawables of its own.
     */
    public static Drawable getResDrawable(int id) {
        return null;
    }

    /**
     * The reader is plain views, so every platform can run it.
     */
    public static boolean isSupportCurrentPlatform(Context context) {
        return true;
    }

    public static boolean isSupportExt(String ext) {
        if (ext == null) {
            return false;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        return TEXT_EXTS.contains(e) || DOCUMENT_EXTS.contains(e);
    }

    public Object getTbsReader() {
        return new Reader();
    }

    public boolean initTbsReader(Object reader, Context context) {
        ((Reader) reader).context = context;
        return context != null;
    }

    /**
     * The plugin is part of the stand-in, so it is there for each format it reads.
     */
    public boolean checkPlugin(Object reader, Context context, String ext, boolean wifi) {
        return isSupportExt(ext);
    }

    public boolean openFile(Object readerObject, Context context, Bundle data, FrameLayout parent, View anchor) {
        Reader reader = (Reader) readerObject;
        String path = data.getString("filePath");
        String ext = data.getString("fileExt");
        if (path == null || context == null) {
            return false;
        }
        File file = new File(path);
        TextView text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        boolean opened = true;
        if (ext != null && TEXT_EXTS.contains(ext.toLowerCase(Locale.ROOT))) {
            try {
                text.setText(readText(file));
            } catch (IOException e) {
                text.setText(file.getName() + "\n" + e.getMessage());
                opened = false;
            }
        } else {
            text.setText(file.getName() + "\n" + (file.isFile() ? file.length() + " B" : ""));
            opened = file.isFile();
        }
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(text);
        int height = data.getInt("set_content_view_height", -1);
        parent.addView(scroll, new FrameLayout.LayoutParams(-1, height > 0 ? height : -1));
        reader.view = scroll;
        if (callback != null) {
            callback.onCommand(12, null, null);
        }
        return opened;
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (out.size() < MAX_TEXT_BYTES && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    public void doCommand(Object reader, Integer commandId, Object param, Object result) {
        if (!(result instanceof Bundle)) {
            return;
        }
        switch (commandId) {
            case 58:
                // The plain reader has no search in the document.
                ((Bundle) result).putBoolean("extra_supported", false);
                break;
            case 5062:
                // No document here is encrypted, so no password opens one.
                ((Bundle) result).putBoolean("validpass", false);
                break;
            default:
                break;
        }
    }

    public void onSizeChanged(Object reader, int width, int height) {
        View view = ((Reader) reader).view;
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }

    public void destroy(Object reader) {
        if (reader == null) {
            return;
        }
        View view = ((Reader) reader).view;
        if (view != null && view.getParent() instanceof FrameLayout) {
            ((FrameLayout) view.getParent()).removeView(view);
        }
        ((Reader) reader).view = null;
    }
}
