/*
 * Builds and runs a horizontal bar of reader buttons driven by a bit set of flags. Callers OR or
 * clear bits with addButtons, removeButtons and clearButtons, then rebuildItems or refresh turns
 * the set bits into ReaderPopupPanel children in a fixed order. Each panel reports back through
 * onAction: request 1 goes to dispatchAction, which calls the matching ActionListener method, and
 * request 2 goes to reportStat, which sends statistics events. setHidden and setOffset move the
 * bar by up to its title-bar height, and setVisibility blocks showing it outside the main app when
 * flag 4096 or 8192 is set.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadManagerProxy;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

public class ReaderButtonIds extends QBLinearLayout implements ReaderPopupPanel.OnResultListener  {
	/**
	 * Action codes passed to ReaderPopupPanel.create and matched in dispatchAction; of this group,
	 * rebuildItems and dispatchAction use ACTION_NINTH, ACTION_TENTH_ALT and ACTION_ELEVENTH_ALT.
	 */
	public static int ACTION_FIRST = 1;
	public static int ACTION_SECOND = 2;
	public static int ACTION_THIRD = 3;
	public static int ACTION_TENTH = 10;
	public static int ACTION_ELEVENTH = 11;
	public static int ACTION_TWELFTH = 12;
	
	public static int ACTION_THIRTIETH = 30;
	public static int ACTION_FORTIETH = 40;	
	public static int ACTION_NINTH = 9;
	/**
	 * Holds the same value as ACTION_TENTH (10), just as ACTION_ELEVENTH_ALT matches
	 * ACTION_ELEVENTH (11), so either name compares equal to the same action code.
	 */
	public static int ACTION_TENTH_ALT = 10;
	public static int ACTION_ELEVENTH_ALT = 11;	

	/**
	 * Panels built by the last rebuildItems, in the order they were added as children.
	 */
	private ArrayList<ReaderPopupPanel> menuItems = new ArrayList<ReaderPopupPanel>();
	private int selectedIndex = -1;
    /**
     * Bar height read from a dimension resource; it is the distance setHidden slides and the base
     * of setOffset's translation.
     */
    private int titleBarHeight = ResourceUtil.getDimenPixelSize("common_function_window_titlebar_height");
    private int offset = titleBarHeight;
    int lineColor = ResourceUtil.getColor("theme_reader_popup_item_line_normal");
    Paint linePaint = new Paint();
    private Context context;
    private TranslateAnimation slideAnimation = null;
    /**
     * Bit set of requested buttons. Only the bits tested in rebuildItems produce panels, and bits
     * 4096 and 8192 also gate visibility outside the main app.
     */
    int itemFlags = 0;
    /**
     * Extension of the open file, compared case-insensitively in reportStat for action 2048.
     */
    String fileExt = "";
    
    public ReaderButtonIds(Context context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
        initView();
        this.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Receives the codes routed by dispatchAction: 1 to onPrimaryAction, 64 to onSecondaryAction,
     * 2 to onThirdAction, 256 to onFourthAction, 128 to onFifthAction, and 9, 10 and 11 to
     * onItemAction. The codes 4, 8, 32, 512, 1024, 2048, 4096, 8192 and 16384 go to
     * onFlaggedAction with the code itself.
     */
    public interface ActionListener {
    	public void onPrimaryAction();
    	public void onSecondaryAction();
    	public void onThirdAction();
    	public void onFourthAction();
    	public void onFifthAction();
    	public void onItemAction(int id);
    	public void onFlaggedAction(int MACROItem);
    }	
    
    public int getBarHeight() {
    	return titleBarHeight;
    }
    
    /**
     * Only ORs bits in; use removeButtons or clearButtons to clear them. New bits show only after
     * rebuildItems.
     */
    public void addButtons(int MACROWeight) {
		itemFlags = itemFlags | MACROWeight;
    }

	@Override
	public void onAction(int requestCode, int resultCode) {
		if(requestCode == 1) {
			dispatchAction(resultCode);
		} else if(2 == requestCode) {
			reportStat( resultCode );
		}
		
	}    
    
    /**
     * Passes the item code and state to every current panel's update, so it has an effect only
     * after rebuildItems has created panels.
     */
    public void setButtonEnabled(int MACROItem, boolean MACROStable) {
    	if(null == menuItems || 0 == menuItems.size()) return;
    	for (ReaderPopupPanel item : menuItems) {
    		item.update(MACROItem, MACROStable);
		}
    }
    
	private ActionListener listener;	
    public void setActionListener(ActionListener listener) {
		this.listener = listener;

	}	
    
    public void setFileExt(String ext) {
    	fileExt = ext;
    }
    
    /**
     * Rebuilds the children from scratch: old views and panels are dropped, then one panel is
     * created per set bit in this fixed order, which is the left-to-right order in the layout:
     * 2048, 1024, 2, 4, 8, 16384, 4096, 8192, 16, 32, 64, 256, 512, 128. For example, flags 2 | 16
     * | 128 give panels 2, 9, 11, 10, 128. Bits not listed create nothing, and the argument goes
     * unchanged to every panel.
     */
    protected void rebuildItems(boolean MACROPadding) {
    	this.removeAllViews();
    	menuItems.clear();
        if ((itemFlags & 2048) == 2048) {
			ReaderPopupPanel  view = ReaderPopupPanel.create( context, 
					2048, this, MACROPadding );
			menuItems.add(view);}
        if ((itemFlags & 1024) == 1024) {
			ReaderPopupPanel  view = ReaderPopupPanel.create( context, 
					1024, this, MACROPadding );
			menuItems.add(view);}        
        if ((itemFlags & 2) == 2) {
                    ReaderPopupPanel  view = ReaderPopupPanel.create( context, 
                    		 2, this, MACROPadding );
                    menuItems.add(view);}
        if ((itemFlags & 4) == 4) {
            ReaderPopupPanel  view = ReaderPopupPanel.create( context, 
            		4, this, MACROPadding );
            menuItems.add(view);}
        if ((itemFlags & 8) == 8) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 8, this, MACROPadding );  menuItems.add(view);}
        if ((itemFlags & 16384) == 16384) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 16384, this, MACROPadding );  menuItems.add(view);}         
        if((itemFlags & 4096)== 4096) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 4096, this, MACROPadding     );  menuItems.add(view);}
        if((itemFlags & 8192)== 8192) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 8192, this, MACROPadding     );  menuItems.add(view);}        
        // Bit 16 is the one flag that expands into three panels, with codes ACTION_NINTH,
        // ACTION_ELEVENTH_ALT and ACTION_TENTH_ALT in that order; dispatchAction sends all three
        // to onItemAction.
        if((itemFlags & 16)== 16) {
        	menuItems.add(ReaderPopupPanel.create(context,
        			ACTION_NINTH, this, MACROPadding   ) );
            menuItems.add(ReaderPopupPanel.create(context,
            		ACTION_ELEVENTH_ALT, this, MACROPadding ) );             
            menuItems.add(ReaderPopupPanel.create(context,
            		ACTION_TENTH_ALT, this, MACROPadding    ) );        	  
            }
        if ((itemFlags & 32) == 32) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 32, this, MACROPadding );  menuItems.add(view);}
        if ((itemFlags & 64  ) == 64  ) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 64  , this, MACROPadding );  menuItems.add(view);}
        if ((itemFlags & 256   ) == 256   ) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 256   , this, MACROPadding );  menuItems.add(view);}
        if ((itemFlags & 512 ) == 512 ) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 512 , this, MACROPadding );  menuItems.add(view);}
        if ((itemFlags & 128   ) == 128   ) {ReaderPopupPanel    view = ReaderPopupPanel.create( context, 128   , this, MACROPadding );  menuItems.add(view);}

        addItemViews();
    }
    
    /**
     * A true argument ends with the bar INVISIBLE and false ends with it VISIBLE. Nothing happens
     * when there are no panels, or when the bar is outside the main app with flag 4096 or 8192
     * set.
     */
    public void setHidden(final boolean visible, boolean animated) {	    	
    	if(null == menuItems || 0 == menuItems.size() ||
					!DownloadManagerProxy.getInstance().isMainApp()
							&& (0 != (itemFlags & 4096) || 0 != (itemFlags & 8192))) return;		     	
        // Skips when the bar is already in the requested state, that is false while VISIBLE or
        // true while INVISIBLE. A GONE bar passes this check and is handled as a change.
        if (!visible && View.VISIBLE == this.getVisibility()
        	|| visible && View.INVISIBLE == this.getVisibility()) {
        	return;
        }
        if (animated) {
        	float start, end;
        	if (visible) {
        		start = 0;
        		end = titleBarHeight;
        	} else {
        		start = titleBarHeight;
        		end = 0;
        	}
	        // Moves only vertically: from 0 down to titleBarHeight when hiding, and back from
	        // titleBarHeight to 0 when showing. The animation does not keep its end position, so
	        // the final state comes from the setVisibility call when the 200 ms run ends.
	        slideAnimation = new TranslateAnimation(0, 0, start, end);
	        slideAnimation.setDuration(200);
	        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	if (!visible)
	            		setVisibility(View.VISIBLE);
	            	else 
	            		setVisibility(View.INVISIBLE);
	                // A null field means no slide is running, which setOffset checks before
	                // cancelling one.
	                slideAnimation = null;
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {}
	            @Override
	            public void onAnimationStart(Animation animation) {}
	        });	        
	        this.startAnimation(slideAnimation);    
        } else {
        	// Without animation the visibility changes at once, still subject to the main-app
        	// check in setVisibility.
        	if (!visible)
        		setVisibility(View.VISIBLE);
        	else 
        		setVisibility(View.INVISIBLE);
        }
        
    }

    
    @Override
    public void refreshTheme(){
            // Re-applies the white background before each panel and the base class refresh their
            // own theme.
            this.initView();                        
            for(ReaderPopupPanel item : menuItems){
                    item.refreshTheme();                        
            }
            
            super.refreshTheme();
    }

    public String getFileExt() {
    	return fileExt;
    }
    
	public void removeButtons(int MACROFlag) {
		// Clears only the given bits, and existing panels stay until the next rebuildItems. For
		// example, flags 6 with removeButtons(4) leave 2.
		itemFlags &= ~MACROFlag;
	}
	
	void dispatchAction(int action) {
		// With no listener set, every action is dropped; codes not matched below, such as 16, are
		// also ignored.
		if(null == listener) return;
		if(action == 1) {
			listener.onPrimaryAction();
		} else if(action == 128) {
			listener.onFifthAction();
		} else if(action == 64) {
			listener.onSecondaryAction();
		} else if(action == 2) {
			listener.onThirdAction();
		} else if(action == 4) {
			listener.onFlaggedAction(4);
		} else if(action == 32) {
			listener.onFlaggedAction(32);
		} else if(action == 8) {
			listener.onFlaggedAction(8);
		} else if(action == 4096) {
			listener.onFlaggedAction(4096);
		} else if(action == 8192) {
			listener.onFlaggedAction(8192);
		} else if(action == 256) {
			listener.onFourthAction();
		} else if(action == ACTION_NINTH
				|| action == ACTION_TENTH_ALT
				|| action == ACTION_ELEVENTH_ALT) {
			listener.onItemAction(action);
		} else if(action == 512) {
			listener.onFlaggedAction(action);
		} else if(action == 1024) {
			listener.onFlaggedAction(action);
		
		} else if(action == 2048) {
			listener.onFlaggedAction(action);			
		} else if(action == 16384) {
			listener.onFlaggedAction(16384);
		}
		
	}


	/**
	 * Rebuilds with false as every panel's padding argument.
	 */
	public void refresh() {
		rebuildItems(false);
	}


	void reportStat(int action) {
		// Two reporting paths. When the installed version is supported, each handled action sends
		// a fixed pair of remapped events; otherwise the second event is picked by whether
		// StringResUtil reports a download. Actions other than 8, 4096, 8192, 2048, 16384 and 512
		// send nothing.
		if(MiniQbLauncher.isQbVersionSupported()) {
	    	  if(action == 8) {
	    		  StatReporter.getInstance().reportEvent(
	    						  com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
	    						  getInstance().remap("BMSY1142"));
	    		  StatReporter.getInstance().reportEvent(
	    						  com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
	    						  getInstance().remap("AHNG2073"));
	      	    } else if(action == 4096) {
	      	    	StatReporter.getInstance().reportEvent(
	      						  com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
	      						  getInstance().remap("BMSY1163"));
	    		    StatReporter.getInstance().reportEvent(
	  						  com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
	  						  remap("AHNG2061"));					    	
	      	    } else if(action == 8192) {
	      	    	StatReporter.getInstance().reportEvent(
	      						  com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
	      						  remap("BMSY1170"));
	      	    	StatReporter.getInstance().reportEvent(
	      						  com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
	      						  remap("AHNG2089"));
	      	    } else if(action == 2048) {
		 	    	  // Action 2048 reports per file type; any other extension, including an empty
		 	    	  // fileExt, sends nothing.
		 	    	  if("xlsx".equalsIgnoreCase(getFileExt())) {
		 	    		 StatReporter.getInstance().reportEvent(
  								com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
  								remap("BMSY1128"));
		 				StatReporter.getInstance().reportEvent(
  								com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
  								remap("AHNG2067"));		 				
		 				 } else if("pptx".equalsIgnoreCase(getFileExt())) {
	 				 		  StatReporter.getInstance().reportEvent("AHNG893");
	 		                  StatReporter.getInstance().reportEvent("AHNG894");
	 					 }  else if("docx".equalsIgnoreCase(getFileExt())) {
				    		 StatReporter.getInstance().reportEvent("AHNG886");
				    		 StatReporter.getInstance().reportEvent("AHNG887");
						 }		 	    	  
				    	} else if(action == 16384) {
							 StatReporter.getInstance().reportEvent(
									com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
									getInstance().remap("BMSY1149"));
					    	 StatReporter.getInstance().reportEvent(
										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
										getInstance().remap("AHNG2083"));
				    		  } else if(action == 512) {
								 StatReporter.getInstance().reportEvent(
												com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
												getInstance().remap("BMSY1135"));
				    	    	 StatReporter.getInstance().reportEvent(
											com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
											getInstance().remap("AHNG2095"));				    			
				    		  }	    	
	    		} else {
				    // Read once and reused by every branch below to choose between the two
				    // second-event keys.
				    boolean downloaded = StringResUtil.getInstance().isDownloaded();
			        if(action == 8) {
			        	 StatReporter.getInstance().reportEvent( 
									com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("BMSY1142"));
						 StatReporter.getInstance().reportEvent( downloaded ? 
										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2074") :
											com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2072"));
									    	
						    } else if(action == 4096) {
						    	 StatReporter.getInstance().reportEvent( 
										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("BMSY1163"));
							    	 StatReporter.getInstance().reportEvent(downloaded ? 
										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2062") : 
											com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2060"));						    	
						    } else if(action == 8192) {
						    	 StatReporter.getInstance().reportEvent(
									com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("BMSY1170"));									
					    	    StatReporter.getInstance().reportEvent(downloaded ?
										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2090") : 
										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2088"));
					    	} else if(action == 2048) {
						    	 if("xlsx".equalsIgnoreCase(getFileExt())) {
						    		 StatReporter.getInstance().reportEvent(
	  										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
	  										remap("BMSY1128"));
						 				StatReporter.getInstance().reportEvent(downloaded ? 
	   											com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2068") :
  										com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().
  										remap("AHNG2066"));
						 				 } else if("pptx".equalsIgnoreCase(getFileExt())) {
					 				 		  // In this path pptx and docx each send a single
					 				 		  // event, unlike the supported-version path, which
					 				 		  // sends two.
					 				 		  StatReporter.getInstance().reportEvent("AHNG893");
					 					 }  else if("docx".equalsIgnoreCase(getFileExt())) {
					 				 		  StatReporter.getInstance().reportEvent("AHNG886");
										 }
						    	} else if(action == 16384) {
									 StatReporter.getInstance().reportEvent(
											 com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
											 getInstance().remap("BMSY1149"));
							    	 StatReporter.getInstance().reportEvent(downloaded ?
   												com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
   												getInstance().remap("AHNG2084") : 
	   												com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
	   												getInstance().remap("AHNG2082"));
						    		  } else if(action == 512) {
										 StatReporter.getInstance().reportEvent(
												 com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.
												 getInstance().remap("BMSY1135"));
						    	    	 StatReporter.getInstance().reportEvent(downloaded ?
		   											com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2096") :
			   											com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().remap("AHNG2094"));				    			
						    		  }
	    		}
		
	}	


	@SuppressLint("NewApi")
	protected void initView() {	
		// The background is reset each time initView runs, including from refreshTheme.
		setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= 11) {
        }

	}
	
    /**
     * Clamps negative offsets to 0 and translates the bar by titleBarHeight minus offset. With a
     * 120 px bar, an offset of 0 shifts it down 120 px, 50 shifts it 70 px, and 120 or more puts
     * it at or above its layout position.
     */
    public void setOffset(int offset) {
    	if (offset < 0)
    		offset = 0;
    	this.offset = offset;
        setTranslationY(titleBarHeight - offset);
        if (slideAnimation != null && offset != this.offset) {
        	slideAnimation.cancel();
        	if (this.getVisibility() == View.INVISIBLE)
        		this.setVisibility(View.VISIBLE);
        }
    }	
    
    /**
     * Adds the panels in list order. A view can have only one parent, so this must follow
     * removeAllViews, as it does in rebuildItems.
     */
    public void addItemViews() {
        if(null == menuItems || 0 == menuItems.size()) return;
        for (int i = 0; i < menuItems.size(); i++) {
            this.addView(menuItems.get(i));
        }
    }
    
    /**
     * Gives every existing panel full alpha through applyMaxAlpha; with no panels it does nothing.
     */
    public void onPluginInstalled() {
    	if(null == menuItems || 0 == menuItems.size()) return;
    	for (ReaderPopupPanel v : menuItems) {
			v.applyMaxAlpha();
    	}
    }    
    
    /**
     * Drops the listener, panels, flags and context; views already added remain children of the
     * bar.
     */
    public void release() {
        listener = null;
        menuItems.clear();
        itemFlags = 0;
        context = null;
    }  
    
    /**
     * Clears panels and flags but keeps the listener and context; views already added stay until
     * the next rebuildItems.
     */
    public void clearButtons() {
    	menuItems.clear();
    	itemFlags = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Style.STROKE);

        canvas.drawLine(0, 0, getWidth(), 0, linePaint);
    }    
    
	/**
	 * Requests for VISIBLE are dropped when this is not the main app and bit 4096 or 8192 is set.
	 * This also applies to the calls made by setHidden and setOffset. INVISIBLE and GONE
	 * always pass.
	 */
	@Override
	public void setVisibility(int visibility) {
		if(!DownloadManagerProxy.getInstance().isMainApp()
				&& View.VISIBLE == visibility
				&& (0 != (itemFlags & 4096)
						|| 0 != (itemFlags & 8192))) {
			return;
		} 
		super.setVisibility(visibility);
	}

}
