/*
 * Turns a SearchBar into a click listener: every click on the view it is attached to goes to the
 * bar's onCancelClicked, along with that view.
 */
package com.dorsario.component.views;

final class SearchBarClickListener implements android.view.View.OnClickListener{
  private final SearchBar searchBar;

  private SearchBarClickListener(SearchBar searchBar) {
      this.searchBar = searchBar;
  }

  public static android.view.View.OnClickListener create(SearchBar searchBar) {
      return new SearchBarClickListener(searchBar);
  }

  @Override
  public void onClick(android.view.View view) {
    searchBar.onCancelClicked( view);
  }
}
