/*
 * Dialog base that registers itself with the shared DialogManager when shown and unregisters on
 * cancel or dismiss. It also tracks whether its window is attached. show swallows a
 * BadTokenException, and in that case the dialog is never registered. dismissIfAttached reads the
 * attached flag so it does not dismiss a dialog whose window was never added.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class BaseDialog extends Dialog
{
    public BaseDialog(Context context)
    {
        super(context);
    }
    
    public BaseDialog(Context context, int theme)
    {
        super(context, theme);
    }
    
    @Override
    public void cancel()
    {
        super.cancel();
        // Runs after super.cancel(); removing a dialog that is not in the list leaves the list
        // unchanged.
        DialogManager.getInstance().removeDialog(BaseDialog.this);
    } 

    @Override    
    public void dismiss() 
    {
        // super.dismiss() is only tried while shown, and its exceptions are
        // swallowed. The manager entry is removed either way.
        if(this.isShowing())
        {     
            try
            {
                super.dismiss();
            }
            catch (Exception e)
            {
            }
        }
        DialogManager.getInstance().removeDialog(BaseDialog.this);
    }

    
    /**
     * onAttachedToWindow sets this and onDetachedFromWindow clears it; DialogManager.dismissAll
     * reads it through dismissIfAttached.
     */
    protected boolean attached = false;
    
    public boolean isAttached()
    {
        return this.attached;
    }

    @Override    
    public void onAttachedToWindow() 
    {   
        super.onAttachedToWindow();
        attached = true;
    }  

    @Override    
    public void onDetachedFromWindow() 
    {   
        super.onDetachedFromWindow();
        attached = false;
    }  
    
    // 添加相应的判断，防止因为界面未加载到界面上而报错
    public void dismissIfAttached() 
    {
        if(this.isAttached())
        {     
            // Calls Dialog.dismiss directly, so the manager entry stays; dismissAll removes
            // entries itself.
            super.dismiss();
        }
    } 

    @Override
    public void show() 
    {
        try
        {
            super.show();
            DialogManager.getInstance().addDialog(BaseDialog.this);
        }
        catch (WindowManager.BadTokenException e)
        {
        }
    }
}
