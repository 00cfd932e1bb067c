package org.altavo.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;

import java.lang.reflect.Method;

/**
 * This class re-implements the part of android.app.Activity decoration for building and managing of Dialogs.
 * 
 */
public abstract class AppManagedDialog {
	/**
     * Keep track of the managed dialogs.
     */
    SparseArray<ManagedDialogState> dialogStates;

    /**
     * State for tracking managed dialogs.
     */
    static final class ManagedDialogState {
        Dialog dialog;
        Bundle args;
    }
	
    /**
     * dispatchOnCreate is called by reflection so the dialog's onCreate runs before
     * onPrepareDialog can touch its views. Any failure in this lookup or call is ignored, and the
     * dialog is still returned.
     */
    private Dialog createDialog(Integer dialogId, Bundle args) {
        Dialog dialog = onCreateDialog(dialogId, args);
        if(dialog != null) {
        	try {
	        	Method dispatchOnCreate = Dialog.class.getDeclaredMethod("dispatchOnCreate", Bundle.class);
	        	if(!dispatchOnCreate.isAccessible())
	        		dispatchOnCreate.setAccessible(true);
	        	dispatchOnCreate.invoke(dialog, (Bundle) null);
        	}catch(Exception e) {}
        }
        
        return dialog;
    }
    
    private static IllegalArgumentException noDialogException(int dialogid) {
    	return new IllegalArgumentException("no dialog with id " + dialogid +
                " was ever shown via Activity#showDialog");
    }
    
    
    /**
     * Same as calling {@link #showDialog(int, Bundle)} with null.
     * 
     * @param id Id of the Dialog to show.
     */
    public final void showDialog(int id) {
    	showDialog(id, null);
    }
    
    /**
     * Shows the managed dialog with the given id, creating it first if it
     * is not managed yet.
     * 
     * @return false if the dialog could not be created or the host activity
     *            is missing or finishing, true otherwise.
     */
    public final boolean showDialog(int id, Bundle args) {
    	// Dialogs are created once per id and cached in dialogStates until removeDialog drops
    	// them.
    	ManagedDialogState ds;
        Dialog d;

        if(dialogStates == null)
        	dialogStates = new SparseArray<ManagedDialogState>();
        
        ds = dialogStates.get(id);
        if(ds == null) {
            ds = new ManagedDialogState();
            ds.dialog = createDialog(id, args);
            // When onCreateDialog returns null, nothing is cached, so the next showDialog for that
            // id tries to create it again.
            if(ds.dialog == null)
                return false;
            
            dialogStates.put(id, ds);
        }

        // The args are replaced on every call, including with null, and onPrepareDialog runs on
        // every show, not only the first.
        ds.args = args;
        onPrepareDialog(id, ds.dialog, ds.args);
        
        d = ds.dialog;
        
        // The host is checked only after creation and preparation. A missing or finishing activity
        // still ends up with a cached dialog; only show() is skipped.
        Activity hostedActivity = getHostActivity();
		if(hostedActivity == null || hostedActivity.isFinishing())
			return false;
        
		d.show();
        
        return true;
    }
    
    protected Dialog onCreateDialog(int id) {
    	return null;
    }
    
    /**
     * By default the args are ignored. Subclasses may override either overload.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
    	return onCreateDialog(id);
    }
    
    /**
     * Called after {@link #onCreateDialog(int)} to set the owner activity and
     * do anything else you may want before the dialog is displayed.  Note
     * that {@link #onPrepareDialog(int, Dialog, Bundle)} is preferred.
     * 
     * <p>This method will be called every time a dialog is about to be shown by
     * a call to {@link #showDialog(int)}.
     * 
     * @param id The ID of the dialog that is going to be shown.
     * @param dialog The dialog that is going to be shown.
     *            
     * @see #onPrepareDialog(int, Dialog, Bundle)
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Without a host activity the dialog keeps whatever owner it already had.
    	Activity hostActivity = getHostActivity();
        if(hostActivity != null)
        	dialog.setOwnerActivity(hostActivity);
    }
    
    /**
     * Provides an opportunity to prepare a managed dialog before it is being
     * shown.  The default implementation calls {@link #onPrepareDialog(int, Dialog)};
     * 
     * <p>Override this if you need to update a managed dialog based
     * on the state of the application each time it is shown. For example,
     * a time picker dialog might want to be updated with the current time.  You
     * can also re-use a dialog shown by {@link #showDialog(int)} for different
     * purposes.  For example, a single dialog in your Activity
     * could be used for showing different messages to the user, one at a time.
     * Here you could pass in a different message as an argument to
     * {@link #showDialog(int)} and then in this method set that message into
     * the dialog.
     * 
     * <p>If a dialog was never shown before, then {@link #onCreateDialog(int, Bundle)}
     * will be called before this callback.
     * 
     * @param id The ID of the managed dialog.
     * @param dialog The dialog to prepare.
     * @param args The Bundle originally passed into {@link #showDialog(int)}.
     *            
     * @see #onPrepareDialog(int, Dialog)
     */
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    	onPrepareDialog(id, dialog);
    }
    
    /**
     * Dismiss the managed dialog specified by id.
     * 
     * Close the dialog specified by id. If the dialog is not managed, IllegalArgumentException is thrown.
     * 
     * @param id The managed dialog's id.
     */
    public final void dismissDialog(int id) {
    	// Dismissing keeps the dialog cached, so the next showDialog reuses the same instance. An
    	// id never created here throws instead.
    	if(dialogStates == null)
    		throw noDialogException(id);
    	ManagedDialogState ds = dialogStates.get(id);
        if(ds == null)
            throw noDialogException(id);
        
        ds.dialog.dismiss();
    }
    
    /**
     * Removes the Dialog with the given id from the list of dialogs managed by this activity.
     * Close the dialog and remove it from the set of dialogs managed. If the dialog specified
     * by id is not managed, calling this will not cause any exception.
     * 
     * @param id The id of the dialog that should be removed from the list.
     */
    public final void removeDialog(int id) {
    	// After removal the next showDialog for this id goes through onCreateDialog again. An
    	// unknown id is silently ignored.
    	if(dialogStates != null) {
    		ManagedDialogState ds = dialogStates.get(id);
    		if(ds != null) {
    			ds.dialog.dismiss();
    			dialogStates.remove(id);
    		}
    	}
    }
    
    public abstract Activity getHostActivity();
}
