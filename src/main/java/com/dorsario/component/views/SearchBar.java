/*
 * A search bar whose edit field acts as both input and state flag: while the field is disabled, a
 * touch-down anywhere on the bar expands it. Expanding stretches the field to full width, enables
 * and focuses it, shows the cancel button and raises the soft keyboard. The cancel button
 * collapses it again, clearing the text and hiding the keyboard. Text edits, open, close and the
 * keyboard search key all pass through one internal forwarding listener, which hands each event on
 * to the optional listener set by the caller.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dorsario.component.AppResources;

public class SearchBar extends LinearLayout {
	private ClearableEditText editText;
	private Button cancelButton;
	private InputMethodManager inputMethodManager;

	SearchBarStateListener stateListener;
	/**
	 * Forwards each callback to stateListener only when one is set, so the edit text and the
	 * methods below can call it unconditionally; it is registered once in the constructor, so a
	 * listener set later takes effect without re-registering.
	 */
	SearchBarStateListener searchListener = new SearchBarStateListener() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (stateListener != null) {
				stateListener.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (stateListener != null) {
				stateListener.onTextChanged(s, start, before, count);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (stateListener != null) {
				stateListener.afterTextChanged(s);
			}
		}

		@Override
		public void onSearchOpened(EditText editText) {
			if (stateListener != null) {
				stateListener.onSearchOpened(editText);
			}
		}

		@Override
		public void onSearchClosed(EditText editText) {
			if (stateListener != null) {
				stateListener.onSearchClosed(editText);
			}
		}

		@Override
		public boolean onSearchSubmitted(EditText editText) {
			if (stateListener != null) {
				// With no outside listener a submit reports false, so the editor action counts as
				// unhandled.
				return stateListener.onSearchSubmitted(editText);
			} else {
				return false;
			}
		}
	};

	public SearchBar(Context context) {
		this(context, null);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Context appContext = context.getApplicationContext();
		inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Inflates searchbar_layout into this view; search_edit must be a ClearableEditText whose
		// layout params are FrameLayout params, because expandSearch and collapseSearch cast them.
		inflate(context, AppResources.Layout.searchbar_layout, this);
		editText = (ClearableEditText) findViewById(AppResources.Id.search_edit);
		editText.setShowPressedDrawable(false);
		cancelButton = (Button) findViewById(AppResources.Id.btn_cancel);
		cancelButton.setOnClickListener(SearchBarClickListener.create(this));
		editText.addTextChangedListener(searchListener);
		// Makes the keyboard's submit key report IME_ACTION_SEARCH, which onEditorAction turns
		// into onSearchSubmitted.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(SearchBarEditorActionListener.create(this));
	}

	// search bar click listener
	final void onCancelClicked(View view) {
		collapseSearch();
	}

	// keboard action listener
	final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is passed on; other actions return false so their default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			return searchListener.onSearchSubmitted(editText);
		} else {
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatched = false;
		// A disabled field means collapsed; this down event is consumed here and never reaches the
		// children, so the first touch only expands the bar and neither places the cursor nor
		// presses cancel.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !editText.isEnabled()) {
			// expand search if it is in collapsed mode
			expandSearch();
			dispatched = true;
		} else {
			dispatched = super.dispatchTouchEvent(ev);
		}
		return dispatched;
	}

	/**
	 * The listener hears onSearchOpened first, while the field is still disabled and narrow.
	 */
	private void expandSearch() {
		// handle listener
		searchListener.onSearchOpened(editText);
		// switch to search mode, adjust view
		cancelButton.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
		// Left gravity with match_parent width stretches the field across the frame;
		// collapseSearch restores centered wrap_content.
		frameLayoutParams.gravity = Gravity.LEFT;
		frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		editText.setLayoutParams(frameLayoutParams);
		// Enabling comes before requestFocus because a disabled view cannot take focus; it also
		// stops dispatchTouchEvent from intercepting touches.
		editText.setEnabled(true);
		editText.requestFocus();
		// show soft keyboard
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void collapseSearch() {
		// adjust view
		cancelButton.setVisibility(View.GONE);
		// Clearing fires the text watcher, so the listener sees the text change to empty before it
		// gets onSearchClosed.
		editText.setText(null);// clear text
		FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
		frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		frameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		editText.setLayoutParams(frameLayoutParams);
		// Once disabled, the next touch-down expands the bar again through dispatchTouchEvent.
		editText.setEnabled(false);
		// hide soft keyboard
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// handle listener
		searchListener.onSearchClosed(editText);
	}

	/**
	 * Replaces any earlier listener; passing null silences all forwarded events.
	 */
	public void setOnSearchBarStateChnagedListener(SearchBarStateListener listener) {
		stateListener = listener;
	}

	public EditText getEditText() {
		return editText;
	}

	public interface SearchBarStateListener extends TextWatcher {

		void onSearchOpened(EditText editText);

		void onSearchClosed(EditText editText);

		boolean onSearchSubmitted(EditText editText);

	}

}
