// Stand-in for the plugin module that ModuleContainer opens (plugin com.tencent.qb.plugin.ilive,
// created by name through the plugin's class loader). A plain module: it fills the container with
// a page naming the module and the values it was opened with, and a button that closes it.
package com.tencent.mtt.miniqb.ilive;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.Framework.IContainInterface;
import com.tencent.mtt.miniqb.base.ui.Framework.IThirdModuleInterface;

public class BidirectionalVideo implements IThirdModuleInterface {

    private IContainInterface container;
    private View page;

    /**
     * dir is the plugin's folder; this module keeps no files there.
     */
    public static IThirdModuleInterface createInstance(Context context, String dir) {
        return new BidirectionalVideo();
    }

    @Override
    public int init(Context context, IContainInterface container, Bundle args) {
        this.container = container;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        StringBuilder sb = new StringBuilder("双向视频模块\n");
        if (args != null) {
            for (String key : args.keySet()) {
                sb.append(key).append(" = ").append(args.get(key)).append('\n');
            }
        }
        text.setText(sb.toString());
        layout.addView(text);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BidirectionalVideo.this.container.doClose();
            }
        });
        layout.addView(close);
        page = layout;
        container.getContain().addView(page, new ViewGroup.LayoutParams(-1, -1));
        return 0;
    }

    @Override
    public void close() {
        if (container != null && page != null) {
            container.getContain().removeView(page);
        }
        page = null;
    }

    @Override
    public int getAPIVersion() {
        return 1;
    }
}
