/*
 * Process-wide registry of shown BaseDialog instances. BaseDialog.show fills it, and cancel,
 * dismiss or dismissAll empty it. The singleton is created lazily without locking. dismissAll
 * discards both the list and the instance, so the next getInstance call starts with a new, empty
 * registry.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack;

import android.content.Context;

import java.util.Vector;

public class DialogManager
{
    private static DialogManager instance = null;
    
    public static DialogManager getInstance()
    {
        if (instance == null)
        {
            instance = new DialogManager();
        }
        return instance;
    }
    
    private Vector<BaseDialog> dialogs = new Vector<BaseDialog>();
    
    public void dismissAll(Context context)
    {
        Vector<BaseDialog> toRemovedDialogs = new Vector<BaseDialog>();
        for (BaseDialog dialog : dialogs)
        {
            if (dialog != null)
            {
                toRemovedDialogs.add(dialog);
                // Only dialogs whose application context matches the argument's are dismissed, yet
                // every non-null dialog is dropped from the list.
                if(context != null && dialog.getContext() != null && (context.getApplicationContext() == dialog.getContext().getApplicationContext()))
                {
                    dialog.dismissIfAttached();
                }
            }
        }
        dialogs.removeAll(toRemovedDialogs);
        dialogs.clear();
        dialogs = null;
        instance = null;
    }
    
    public void addDialog(BaseDialog dialog)
    {
        if(dialog != null)
        {
            dialogs.add(dialog);
        }
    }
    
    public void removeDialog(BaseDialog dialog)
    {
        if(dialog != null)
        {
            dialogs.remove(dialog);
        }
    }

}
