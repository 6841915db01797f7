/*
 * Callback for a tap on a theme or ad entry, passing the tapped view and its item.
 */
package app.wd.launcher.theme.ui;

import android.view.View;

import app.wd.launcher.theme.bean.IThemeAdInfo;

public interface ThemeItemOnClickListener {
  void onItemClick(View view, IThemeAdInfo item);
}
