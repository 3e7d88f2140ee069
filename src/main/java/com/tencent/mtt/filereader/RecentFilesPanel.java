/*
 * Builds a full-screen panel that lists recently opened files. A header with a close button sits
 * on top, and a FileListAdapter-backed scrolling list sits below it. When the config enables
 * listing all files but the reader app is not installed, an upgrade banner is pinned to the
 * bottom. The header's exit button closes the panel through the reader, and onClose releases the
 * banner.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadManagerProxy;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class RecentFilesPanel extends QBFrameLayout{
	private static final int rowHeight = ViewUtils.dpToPx(64.0f);
	ScrollRecyclerView listView = null;
	FileListAdapter adapter = null;
    FileReaderView reader = null;
    ReaderTopBar recentHeader = null;
    UpgradeView upgradeBanner = null;
    String upgradeLabel = "升级";

    public RecentFilesPanel(Context ctx, FileReaderView reader){
        super(ctx);
        this.reader = reader;
        getView();
    }
    
    /**
     * Builds the whole layout once from the constructor. The reader must already be set, since
     * every height here comes from reader.getTitleHeight.
     */
    private void getView(){
        this.setSkin(SkinHelper.undefinedValue, "theme_func_content_bkg_normal");
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The header is created and laid out with the reader's title height, the same value used
        // below as the list's top margin so the list starts under the header.
        recentHeader = new ReaderTopBar(getContext(), reader.getTitleHeight());
        recentHeader.buildLayout(reader.getTitleHeight());
        // The title reads "recently opened files".
        recentHeader.setTitle("最近打开文件");
        recentHeader.setExitListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reader.closePanel();
            }
        });
        recentHeader.setMoreVisible(false);

        this.addView(recentHeader);
        
        boolean showUpgradeFlag = false;
        
        // The banner is shown only when listing all files is enabled and the reader app is
        // missing. This flag decides both the list's bottom margin and whether the banner is
        // built.
        if(MiniQbConfig.getInstance(this.getContext()).isListAllFileEnabled() && !InstalledAppChecker.getInstance().isReaderAppInstalled()){
            showUpgradeFlag = true;
        }
        
        listView = new ScrollRecyclerView(this.getContext(), false, false, false);
        adapter = new FileListAdapter(listView, reader);
        
        listView.setAdapter(adapter);
        listView.setOverScrollEnabled(false);
        listView.setStyleEnabled(true);

        ScrollRecyclerView.ScrollBarStyle lineStyle = new ScrollRecyclerView.ScrollBarStyle(
                1,
                "theme_common_color_item_line",
                ViewUtils.dpToPx(24), 0);
        listView.setScrollBarStyle(lineStyle);
        
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flParams.topMargin = this.reader.getTitleHeight();
        // Reserves bottom space equal to the banner's height, so the banner does not cover the
        // last row. For example, with a 48 px title height the list ends 48 px above the bottom
        // edge.
        flParams.bottomMargin = showUpgradeFlag ? this.reader.getTitleHeight() : 0;
        this.addView(this.listView, flParams);
       
        if(showUpgradeFlag){
            LayoutParams fLP = new LayoutParams(LayoutParams.MATCH_PARENT, this.reader.getTitleHeight());             
            fLP.gravity = Gravity.BOTTOM;            
            // Container that draws a 2 px gray line along its top edge over its children,
            // separating the banner from the list.
            QBFrameLayout frameLayout = new QBFrameLayout(getContext()){
                Paint    paint = new Paint();
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);                    
                    paint.setStrokeWidth(2);
                    paint.setStyle(Style.STROKE);
                    paint.setColor(Color.GRAY);
                    canvas.drawLine(0, 0, getWidth(), 0, paint);                
                }                
            };
            frameLayout.setBackgroundColor(Color.WHITE); 
            this.addView(frameLayout, fLP);
            
            // The prompt text differs for the main app; either way it is the single entry passed
            // to bind.
            String[] contentList = new String[]{"升级星云文件，立即查看。"};
            if(DownloadManagerProxy.getInstance().isMainApp()){
                contentList[0] = "升级QQ浏览器，立即查看。";
            }
            
            Drawable appIcon =  ResourceUtil.getDrawable("filereader_unsupport_downloadqb_banner");
            upgradeBanner = new UpgradeView(getContext());
            
            upgradeBanner.setUpgradeText("升级文件服务，查看全部文件");                            
            upgradeBanner.bind("", "", contentList, appIcon,
                    ViewUtils.dpToPx(30),
                    ViewUtils.dpToPx(24),
                    ViewUtils.dpToPx(6),
                    ViewUtils.dpToPx(43),
                    ViewUtils.dpToPx(76),
                    Color.WHITE,
                    ViewUtils.dpToPx(264),
                    false,
                    false,null,null);          
           
            // The download listener is registered here unconditionally, and registered again below
            // only when the statistics bundle exists.
            upgradeBanner.reregisterDownloadListener();
            LayoutParams contentLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            frameLayout.addView(upgradeBanner, contentLP);
           
            // report statistics
            Bundle extraInfo =  com.tencent.mtt.miniqb.base.ui.menu.UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", MiniQbLauncher.mapLegacyCode("0505"));
            // Without a bundle the banner still shows, but it gets no install listener, pending
            // action or upgrade setup.
            if(extraInfo != null){
                
                upgradeBanner.setTaskListener(this.reader.getInstallListener());
                // Marks action 1 as pending on the reader, set together with the install listener
                // the banner reports to.
                this.reader.setPendingAction(1);
                upgradeBanner.setupUpgrade(extraInfo, "AHNG78", "AHNG79", "AHNG77", null, "AHNG1013");               
                upgradeBanner.registerDownloadListener();
            }                   
        }

    }

    /**
     * Releases the banner's resources when the panel goes away; when no banner was built it does
     * nothing.
     */
    public void onClose() {
        if (this.upgradeBanner != null) {
            this.upgradeBanner.release();
        }
    }
}
