// Stand-in for Google Cast: sets up the cast menu button. There is no cast UI here, so the item
// stays a plain menu item; it is returned as found.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
  private CastButtonFactory() {}

  public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
    return menu.findItem(menuResourceId);
  }
}
