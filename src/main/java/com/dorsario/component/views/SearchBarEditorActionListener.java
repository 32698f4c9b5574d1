/*
 * Turns a SearchBar into an editor-action listener: each IME action from the text view goes, with
 * its arguments unchanged, to the bar's onEditorAction.
 */
package com.dorsario.component.views;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchBarEditorActionListener implements TextView.OnEditorActionListener {
  private final SearchBar searchBar;

  private SearchBarEditorActionListener(SearchBar searchBar) {
      this.searchBar = searchBar;
  }

  public static TextView.OnEditorActionListener create(SearchBar searchBar) {
      return new SearchBarEditorActionListener(searchBar);
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    // The bar's return value is passed back as is, so the bar decides whether the action counts as
    // handled.
    return searchBar.onEditorAction( textView,  i,  keyEvent);
      }
      }
