/*
 * Opens the store page named by the Market258497_sublink string. An Amazon build opens the Amazon
 * app or web page for the app id taken from the link, a custom-market build opens the link
 * BuildFlags maps it to, and any other build passes a market link together with a matching Play
 * Store web link.
 */
package com.mivorio.dev604137.app611144;

import android.content.Context;
import android.widget.Toast;

public class Market258497
{
  public void runIntent(Context context)
  {
    String link = context.getApplicationContext().getResources().getString(R.string.Market258497_sublink);
    if (BuildFlags.isAmazonBuild())
    {
      String appId = BuildFlags.getAmazonAppId(link);
      // An empty app id means the link could not be mapped, so an error toast is shown instead.
      if (appId.length() > 0)
      {
        BuildFlags.openLink(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
        return;
      }
      Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      return;
    }
    if (BuildFlags.hasCustomMarket())
    {
      String marketLink = BuildFlags.getCustomMarketLink(context, link);
      if ((marketLink != null) && (!marketLink.equals("")))
        BuildFlags.openLink(context, marketLink, marketLink);
      return;
    }
    String webLink;
    // details? and developer? links go under the store apps path over http, dev? links under the
    // same path over https, and anything else directly under the store path.
    if ((link.startsWith("details?")) || (link.startsWith("developer?")))
      webLink = "http://play.google.com/store/apps/" + link;
    else if (link.startsWith("dev?"))
      webLink = "https://play.google.com/store/apps/" + link;
    else
      webLink = "http://play.google.com/store/" + link;
    BuildFlags.openLink(context, "market://" + link, webLink);
  }
}
