package com.lorbeza.engine.application;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Wrapper class for an embedded web browser (i.e. WebView) */
public class WebBrowser {

	private final GameActivity m_owner;
	private volatile WebView m_view;
	private volatile String m_url;
	private volatile boolean m_open;
	private boolean m_transparent;
	private long m_nativePtr;

	/** setLayerType looked up by reflection; used to put transparent views on a software layer. */
	private static final Method s_setLayerTypeMethod;
	/**
	 * Holds LAYER_TYPE_SOFTWARE with a null Paint, or null when the method was not found.
	 */
	private static Object[] s_setLayerTypeParameters;
	static {
		Method m = null;
		try {
			// The reflective lookup lets the class load where WebView has no setLayerType. In that
			// case the field stays null and transparency only clears the background.
			m = WebView.class.getMethod("setLayerType", new Class[] {int.class, Paint.class});
		} catch (NoSuchMethodException e) {}
		s_setLayerTypeMethod = m;
		if(s_setLayerTypeMethod != null) {
			s_setLayerTypeParameters = new Object[] {WebView.LAYER_TYPE_SOFTWARE, null};
		} else {
			s_setLayerTypeParameters = null;
		}
	}

	/** Create the web browser state object, but don't open any browser window yet. */
	public WebBrowser(GameActivity owner) {
		Application.trace("WebBrowser.<ctor>()");
		if(owner == null) throw new NullPointerException();
		m_owner = owner;
	}

	/** Update hook; does nothing. */
	public final void update() {
	}

	/** Shows the web sub-window. */
	public final void open(final int x, final int y, final int width, final int height, final boolean transparent) {
		Application.trace("WebBrowser.open(%d, %d, %d, %d)", x, y, width, height);
		if(!m_open) {
			m_transparent = transparent;
			// The WebView is created on the UI thread, but m_open is set at once on the calling
			// thread. Later calls may run before m_view exists, so their runnables check m_view
			// for null.
			Application.runInUiThread(new Runnable() {
    			public void run() {
    				m_view = new WebView(m_owner);
    				m_view.setInitialScale(100);

    				m_owner.addView(m_view, x, y, width, height);
    				m_view.setWebViewClient(new WbEventHandler());
    		        m_view.getSettings().setJavaScriptEnabled(true);
    		        m_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    		        m_view.getSettings().setBuiltInZoomControls(true);
    		        m_view.setOnKeyListener(new View.OnKeyListener() {
    		        	public boolean onKey(View v, int keyCode, KeyEvent event) {
    		        		if(keyCode != KeyEvent.KEYCODE_BACK) return false;
    		        		if(event.getAction() == KeyEvent.ACTION_UP) {
    		        			close();
    		        			onClose();
    		        		}
    		        		return true;
    		        	}
    		        });
    			}
    		});
			m_open = true;
		}
	}

	/** Returns whether the web browser window is currently opened. */
	public final boolean isOpen() {
		Application.trace("WebBrowser.isOpen()");
		return m_open;
	}

	/** Closes the web sub-window, if open. */
	public final void close() {
		Application.trace("WebBrowser.close()");
		if(m_open) {
			// m_open is cleared at once, so an open() that follows queues its view behind this
			// removal.
			m_open = false;
			Application.runInUiThread(new Runnable() {
				public void run() {
					if(m_view != null) {
						m_owner.removeView(m_view);
						m_view.destroy();
						m_view = null;
					}
				}
			});
		}
	}

	/** Sets the position and size of the web sub-window, if open. */
	public final void setPlacement(final int x, final int y, final int width, final int height) {
		Application.trace("WebBrowser.setPlacement(%d, %d, %d, %d)", x, y, width, height);
		if(m_open) {
			Application.runInUiThread(new Runnable() {
				public void run() {
					if(m_view != null) {
						m_owner.moveView(m_view, x, y, width, height);
					}
				}
			});
		}
	}

	/** Refreshes the web sub-window, if open. */
	public final void refresh() {
		Application.trace("WebBrowser.refresh()");
		if(m_open) {
			Application.runInUiThread(new Runnable() {
				public void run() {
					if(m_view != null) {
						m_view.reload();
					}
				}
			});
		}
	}

	/** Direct the web sub-window to a new page, if open. */
	public final void navigate(final String url) {
		Application.trace("WebBrowser.navigate(\"%s\")", url);
		if(m_open) {
			Application.runInUiThread(new Runnable() {
				public void run() {
					if(m_view != null) {
						m_view.loadUrl(url);
						updateTransparency();
					}
				}
			});
			// m_url and the native callback are updated on the calling thread, before the page has
			// loaded.
			m_url = url;
			onNavigate(url);
		}
	}

	/** Returns the url of the page currently loaded in the web sub-window, if open. */
	public final String getUrl() {
		Application.trace("WebBrowser.getUrl()");
		return m_url;
	}

	/** Called when the web browser has been instructed to navigate to a new url. */
	public final native void onNavigate(String url);

	/** Called when the web browser has been closed by the user. */
	public final native void onClose();

	private final void updateTransparency() {
		if(m_transparent) {
			// Fully transparent, so whatever lies behind the view shows through.
			m_view.setBackgroundColor(0x00000000);
			if(s_setLayerTypeMethod != null) {
				try {s_setLayerTypeMethod.invoke(m_view, s_setLayerTypeParameters);}
				catch (IllegalArgumentException e) {}
				catch (IllegalAccessException e) {}
				catch (InvocationTargetException e) {}
			}
		}
	}

	/**
	 * Loads every link in this same view and always returns true, so no link opens another app.
	 * Once the browser is marked closed, the link is dropped and nothing loads.
	 */
	private class WbEventHandler extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			if(view != null && m_open) {
				Application.trace("WebBrowser.WbEventHandler.shouldOverrideUrlLoading(\"%s\")", url);
				view.loadUrl(url);
				updateTransparency();
				// The URL and native notification are posted to the UI thread after the load has
				// started.
				Application.runInUiThread(new Runnable() {
					public void run() {
						m_url = url;
						onNavigate(url);
					}
				});
			}
			return true;
		}
	}
}
