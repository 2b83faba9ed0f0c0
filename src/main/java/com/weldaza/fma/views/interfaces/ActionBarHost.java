/*
 * Host contract for setting an action bar title and custom view.
 */
package com.weldaza.fma.views.interfaces;

import android.view.View;

public interface ActionBarHost {
	
	public void setActionBarTitleResId(int resId);
	public View getActionBarCustomView();
	public void setActionBarCustomView(View view);

}
