/*
 * Draws a small badge drawable, optionally with a short text label centred on it, onto a parent
 * view's canvas at one of four places relative to that parent. The constructor picks the
 * background drawable and offsets. For text badges it also measures the label and widens the badge
 * through initTextLayout and updateIconSize, and refresh repeats the drawable lookup after a theme
 * change. setIcons and selectIcon swap the current drawable between selected and unselected
 * variants. draw reads the shared fields icon, iconWidth, iconHeight, textMetrics and the offsets
 * to lay everything out, so it must be called from the parent's drawing pass with that parent.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.StringHelper;
import com.evlabex.tencent.common.utils.ScreenUtil;
import com.evlabex.tencent.common.utils.TextBounds;

public class BadgeView
{
    /**
     * Anchor used by draw: 0 centre, 1 top-right (the default), 2 left, 3 right; any other value
     * draws nothing.
     */
    private int position = 1;
    private Paint textPaint = new Paint();
    private static final byte STYLE_STROKE_INDEX = 0;
    private static final byte STYLE_FILL_INDEX = 1;
    
    /**
     * Set from the style argument only when no text is given; refresh uses it to reload the stroke
     * or fill background.
     */
    private byte iconStyle = STYLE_FILL_INDEX;
    
    /** 当前绘制的图标 */
    private Drawable icon;
    /** 未选中状态下的图标 */
    private Drawable unselectedIcon;
    private Drawable selectedIcon;
    private boolean tinted;
    /**
     * Measures the label at textSize; created only for text badges or by setIcons, so it and
     * textMetrics stay null otherwise.
     */
    private ScreenUtil textLayout;
    
    /** 图标背景的宽和高 */
    private int iconWidth;
    private int iconHeight;
    /** 图标文字 */
    private String text;
    
    /** 文字大小 */
    private int textSize;
    /** 文字颜色 */
    private int textColor;
    /**
     * Passed to measure; its width and height centre the label and decide whether the background
     * is stretched.
     */
    private TextBounds textMetrics;
    
    /** 图标的位置偏移 */
    private int offsetX, offsetY;
    
    /** iconName */
    private String iconName;
    /** altIconName */
    private String altIconName;
    
    /**
     * 构造函数
     * @param text Icon图标设置文字
     * @param offsetY Icon图标相对父控件的纵向偏移量
     * @param offsetX Icon图标相对父控件的横向偏移量
     * @param style Icon图标样式(默认为实心)
     */
    public BadgeView(String text, int offsetY, int offsetX, byte style, boolean tint)
    {
        tinted = tint;
    	// A non-empty text gives a labelled badge with the text background and colour; null or
    	// empty text gives a plain icon at its intrinsic size.
    	if (!TextUtils.isEmpty(text))
        {
        	textSize = DimenRes.defaultTextSize;
        	// 文字颜色
        	textColor = ResourceUtil.getColor("new_icon_text_color");
        	// 图标偏移量
        	if(offsetX == Integer.MAX_VALUE)
        	{
        		this.offsetX = DimenRes.defaultOffsetX;
        	}else
        	{
        		this.offsetX = offsetX;
        	}
        	if(offsetY == Integer.MAX_VALUE)
        	{
        		this.offsetY = DimenRes.defaultOffsetY;
        	}else
        	{
        		this.offsetY = offsetY;
        	}
        	// 图标背景色
    		if(style == STYLE_STROKE_INDEX)
			{
				icon = ResourceUtil.getDrawable("uifw_theme_icon_new_bkg_normal_stroke");
			}else // 默认是实心
			{
				icon = ResourceUtil.getDrawable("theme_icon_new_bkg_normal");
			}
        	
    		this.text = text;
            
            // Measuring must come first because updateIconSize reads textMetrics.width.
            initTextLayout();
            updateIconSize();
        }
        else
        {
        	// 图标偏移量
        	if(offsetX == Integer.MAX_VALUE)
        	{
        		this.offsetX = DimenRes.defaultOffsetX;
        	}else
        	{
        		this.offsetX = offsetX;
        	}
        	if(offsetY == Integer.MAX_VALUE)
        	{
        		this.offsetY = DimenRes.defaultOffsetY;
        	}else
        	{
        		this.offsetY = offsetY;
        	}
        	
        	// A style other than 0 or 1 leaves icon null, so draw then paints nothing.
        	iconStyle = style;
			switch(style)
			{
				case STYLE_STROKE_INDEX:
					// 空心图标
					icon = ResourceUtil.getDrawable("uifw_menu_intercalate_right_prompt_stroke");
					break;
				case STYLE_FILL_INDEX:
					// 实心图标
					icon = ResourceUtil.getDrawable("uifw_menu_intercalate_right_prompt");
					break;
				default:
					break;
			}
    		// icon stays null for an unknown style, and the sizes then stay zero.
    		if(icon != null)
    		{
    			iconWidth = icon.getIntrinsicWidth();
                iconHeight = icon.getIntrinsicHeight();
    		}
        }
        
    }
    
    private void initTextLayout() 
    {
        textLayout = new ScreenUtil();
        textMetrics = new TextBounds();
        textLayout.setTextSize(textSize);
        textLayout.measure(text, textMetrics);
    }
    
    /**
     * Keeps the intrinsic width while the label is narrower than half of it, otherwise grows to
     * half the intrinsic width plus the label width; e.g. intrinsic 40: a 15 px label gives 40, a
     * 30 px label gives 20 + 30 = 50. Height is always intrinsic.
     */
    private void updateIconSize() 
    {
        if(icon != null)
		{
	    	if (textMetrics.width < (icon.getIntrinsicWidth() / 2)) // 文字长度够短
	        {
	            iconWidth = icon.getIntrinsicWidth();
	        }
	    	else    // 需要对背景进行拉伸显示
	        {
	            iconWidth = (icon.getIntrinsicWidth() / 2) + textMetrics.width;
	        }
	        
	        iconHeight = icon.getIntrinsicHeight();
		}
    }
    
    /** 日夜模式或换肤 */
    public void refresh()
    {
    	// Reloads drawables after a day/night or skin change, preferring names given to setIcons
    	// over the built-in style resources.
    	if (!TextUtils.isEmpty(text))
        {
    		if(!TextUtils.isEmpty(iconName))
    		{
    			setIcons(iconName, altIconName);
    		}
    		else
    		{
    			if(iconStyle == STYLE_STROKE_INDEX)
    			{
    				icon = ResourceUtil.getDrawable("uifw_theme_icon_new_bkg_normal_stroke");
    			}else // 默认是实心
    			{
    				icon = ResourceUtil.getDrawable("theme_icon_new_bkg_normal");
    			}
                // Re-derives the stretched width because the new drawable's intrinsic size may
                // differ.
                updateIconSize();
    		}
        	
        	textColor = ResourceUtil.getColor("new_icon_text_color");
        }
    	else
        {
    		if(!TextUtils.isEmpty(iconName))
    		{
    			setIcons(iconName, altIconName);
    		}
    		else
    		{
    			switch(iconStyle)
    			{
    				case STYLE_STROKE_INDEX:
    					// 空心图标
    					icon = ResourceUtil.getDrawable("uifw_menu_intercalate_right_prompt_stroke");
    					break;
    				case STYLE_FILL_INDEX:
    					// 实心图标
    					icon = ResourceUtil.getDrawable("uifw_menu_intercalate_right_prompt");
    					break;
    				default:
    					break;
    			}
    		}
        }
    	
    	// Plain icons take the new drawable's intrinsic size; text badges got theirs from
    	// updateIconSize above.
    	if(TextUtils.isEmpty(text) && icon != null)
    	{
    		iconWidth = icon.getIntrinsicWidth();
            iconHeight = icon.getIntrinsicHeight();
    	}
    }
    
    /** 设置图标位置 */
    public void setPosition(int position)
    {
        this.position = position;
    }
    
    /**
     * Places the text so that y is its top edge: subtracting the negative ascent moves the
     * baseline down by the font's ascent, then defaultBaseline lifts it back. A shadowColor of
     * Integer.MAX_VALUE sets no shadow layer.
     */
    public void drawText(Canvas canvas, Paint paint, float x, float y, String text, int shadowColor)
    {
    	Paint.FontMetricsInt fmi = new Paint.FontMetricsInt();
    	int baseLine = DimenRes.defaultBaseline;
    	
		if (shadowColor != Integer.MAX_VALUE)
		{
		    paint.setShadowLayer(1, 1, 1, shadowColor);
		}
		
	    // Anti-aliasing is on only for this call and is turned off again afterwards on the
	    // caller's paint.
	    paint.setAntiAlias(true);
	    
	    paint.setTextAlign(Paint.Align.LEFT);
	    paint.setStyle(Paint.Style.FILL);
	    
	    paint.getFontMetricsInt(fmi);
	  
	    canvas.drawText(text, x, y -  paint.ascent() -  baseLine , paint);
	    paint.setAntiAlias(false);
    }
    /** 绘制图标 */
    public void draw(View parentView, Canvas canvas)
    {
    	// save and restore bracket the drawing so the caller's canvas state comes back unchanged.
    	canvas.save();
    	
    	int left, top;
    	int textWidth;
    	int width = parentView.getWidth();
	    int height = parentView.getHeight();
	    
	    if(icon != null)
	    {
	    	// The clamp overwrites the fields, so negative offsets stay zero for later draws too.
	    	if(offsetX < 0)
	    	{
	    		offsetX = 0;
	    	}
	    	if(offsetY < 0)
	    	{
	    		offsetY = 0;
	    	}
			if(TextUtils.isEmpty(text)) // 图标
			{
				switch(position)
				{
					// The icon's bottom-left corner sits offsetX right of and offsetY above the
					// parent's centre.
					case 0: // 父控件中心
						icon.setBounds(width/2 + offsetX, (height/2 - offsetY) - icon.getIntrinsicHeight(),
								width/2 + offsetX + icon.getIntrinsicWidth(), height/2 - offsetY);	
						icon.draw(canvas);
						break;
					case 1: // 父控件右上角
						// The left edge is offsetX in from the parent's right edge; unlike the
						// text case, nothing pulls it back inside.
						left = width - this.offsetX;
						top = this.offsetY;
						icon.setBounds(left, top, left + iconWidth, top + iconHeight);
						icon.draw(canvas);
						break;
					case 2: // 父控件左侧
						left = this.offsetX;
						// Vertically centred on the parent's middle, then shifted down by offsetY.
						top = height/2 + this.offsetY - iconHeight/2;
						icon.setBounds(left, top, left + iconWidth, top + iconHeight);
						icon.draw(canvas);
						break;
					case 3: // 父控件右侧
						// The right edge sits offsetX in from the parent's right edge.
						left = width - this.offsetX - iconWidth;
						top = height/2 + this.offsetY - iconHeight/2;
						icon.setBounds(left, top, left + iconWidth, top + iconHeight);
						icon.draw(canvas);
						break;
					default:
						break;
				}
			}else // 带文字的图标
			{
				switch(position)
				{
					case 0: // 父控件中心
						// Same short/long rule as updateIconSize, but the stretched badge also
						// moves left; e.g. intrinsic 40, label 30: left = width/2 + offsetX + 10 -
						// 15, badge width 20 + 30 = 50, and the label starts (50 - 30)/2 = 10 px
						// in.
						if (textMetrics.width < (icon.getIntrinsicWidth() / 2)) // 文字长度够短
				        {
							left = width/2 + this.offsetX;
				    	    icon.setBounds(left, (height/2 - this.offsetY) - icon.getIntrinsicHeight(),
				    			left + icon.getIntrinsicWidth(), height/2 - this.offsetY);	
				    	    
				    	    textWidth = icon.getIntrinsicWidth();
				        }
				    	else    // 需要对背景进行拉伸显示
				        {
				    		left = width/2 + this.offsetX + (icon.getIntrinsicWidth() / 4) - (textMetrics.width / 2);
					    	icon.setBounds(left, (height/2 - this.offsetY) - icon.getIntrinsicHeight(),
				    			left + (icon.getIntrinsicWidth() * 2 / 4) + textMetrics.width, height/2 - this.offsetY);
					    	
					    	textWidth = ((icon.getIntrinsicWidth() * 2) / 4) + textMetrics.width;
				        }
						// 绘制
						icon.draw(canvas);
						
						// 绘制文字
						textPaint.setColor(textColor);// 颜色
					    textPaint.setTextSize(textSize);// 字体大小
					    // Both axes centre the label in the badge box; drawText then turns this
					    // top edge into a baseline.
					    left = left + (textWidth - textMetrics.width)/2; // 文字刚好在图标中间
					    top = height/2 - this.offsetY - icon.getIntrinsicHeight() + (icon.getIntrinsicHeight() - textMetrics.height)/2;// 文字刚好在图标中间
					    drawText(canvas, textPaint, left, top, text, Integer.MAX_VALUE);
						break;
					case 1: // 父控件右上角
						// Starts offsetX in from the right edge and is pulled back so the badge
						// never crosses it; e.g. width 200, offsetX 20, iconWidth 50 gives left
						// 180, then 150.
						left = width - this.offsetX;
						top = this.offsetY;
					    textWidth = iconWidth;
					    if(left + textWidth > width)// 控件右上角可能会在屏幕外面
					    {
					    	left = width - textWidth;
					    }
					    if(top < 0)
					    {
					    	top = 0;
					    }
						icon.setBounds(left, top, left + iconWidth, top + iconHeight);
						icon.draw(canvas);
						
						// 绘制文字
						textPaint.setColor(textColor);// 颜色
					    textPaint.setTextSize(textSize);// 字体大小
					    // 文字刚好在图标中间
					    left = left + (textWidth - textMetrics.width)/2; 
					    top = top + (iconHeight - textMetrics.height)/2;
					    drawText(canvas, textPaint, left, top, text, Integer.MAX_VALUE);
						break;
					// Left and right text badges reuse the plain-icon positions and centre the
					// label in the measured badge box.
					case 2: // 父控件左侧
						left = this.offsetX;
						top = height/2 + this.offsetY - iconHeight/2;
						icon.setBounds(left, top, left + iconWidth, top + iconHeight);
						icon.draw(canvas);
						
						// 绘制文字
						textPaint.setColor(textColor);// 颜色
					    textPaint.setTextSize(textSize);// 字体大小
					    // 文字刚好在图标中间
					    textWidth = iconWidth;
					    left = left + (textWidth - textMetrics.width)/2; 
					    top = (iconHeight - textMetrics.height)/2 + top;
					    drawText(canvas, textPaint, left, top, text, Integer.MAX_VALUE);
						break;
					case 3: // 父控件右侧
						left = width - this.offsetX - iconWidth;
						top = height/2 + this.offsetY - iconHeight/2;
						icon.setBounds(left, top, left + iconWidth, top + iconHeight);
						icon.draw(canvas);
						
						// 绘制文字
						textPaint.setColor(textColor);// 颜色
					    textPaint.setTextSize(textSize);// 字体大小
					    // 文字刚好在图标中间
					    textWidth = iconWidth;
					    left = left + (textWidth - textMetrics.width)/2; 
					    top = (iconHeight - textMetrics.height)/2 + top;
					    drawText(canvas, textPaint, left, top, text, Integer.MAX_VALUE);
						break;
					default:
						break;
				}
			}
		}		
	    canvas.restore();
    }
  
    /** 
	 * 设置选中与未选中状态下的图标
	 * @param iconName 选中状态下图标名字
	 * @param altIconName 未选中状态下图标名字
	 */
	public void setIcons(String iconName, String altIconName)
	{
		// 选中状态下图标
		if(!TextUtils.isEmpty(iconName))
		{
			// Records the name so refresh can reload it; the new drawable becomes both the current
			// and the selected icon, and the label is re-measured against it.
			this.iconName = iconName;
			selectedIcon = icon = ResourceUtil.getDrawable(iconName);
            initTextLayout();
            updateIconSize();
		}
		// 未选中状态下图标
		if(!TextUtils.isEmpty(altIconName))
		{
			this.altIconName = altIconName;
			// Kept only as unselectedIcon; the current icon changes to it only through
			// selectIcon(false).
			unselectedIcon = ResourceUtil.getDrawable(this.altIconName);
		}
	}
	
	/** 正在被选中时改变图标图片 */
	public void selectIcon(boolean isSelected)
	{
		// A null variant leaves the current icon unchanged, so calling this before setIcons has no
		// effect.
		if(isSelected)// 在被选中状态
		{
			if(selectedIcon != null)
			{
				icon = selectedIcon;
			}
		}else// 未被选中状态
		{
			if(unselectedIcon != null)
			{
				icon = unselectedIcon;
			}
		}
	}
}
