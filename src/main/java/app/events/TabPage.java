package app.events;

import android.view.View;

/**
 * A page shown in a tab: the host checks isReady, calls refresh to load it and places getView
 * into the layout.
 */
public interface TabPage {
	public boolean isReady();
	public void refresh();
	public View getView();
}
