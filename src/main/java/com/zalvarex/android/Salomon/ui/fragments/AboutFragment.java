/*
 * Shows the about screen and wires its two buttons: one opens a share chooser with a prefilled
 * recommendation, the other opens the app's store page for rating. The buttons are looked up in
 * onViewCreated, after onCreateView has inflated the layout, and a pageview is logged each time
 * the fragment starts.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;

public class AboutFragment extends BaseFragment
{
  /* Constructors
   ***************************************************************************/

  public AboutFragment()
  {
  }

  /* Begin Fragment Methods
   ***************************************************************************/

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_about, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.AboutTitle);
    _setupView();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.ABOUT_PAGEVIEW);
  }

  /* Private Methods
   ***************************************************************************/

  private void _setupView()
  {
    // getView() is non-null here only because this runs from onViewCreated, after onCreateView
    // returned the inflated layout.
    Button recommendButton = (Button) getView().findViewById(R.id.recommendButton);
    Button rateButton = (Button) getView().findViewById(R.id.rateButton);

    recommendButton.setOnClickListener(_onRecommendButtonClickHandler);
    rateButton.setOnClickListener(_onRateButtonClickHandler);
  }

  /* Listeners
  *****************************************************************************/

  private View.OnClickListener _onRecommendButtonClickHandler = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The chooser below makes the picker appear every time instead of using a remembered default
      // app.
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("text/html");
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.RecommendEmailSubject));
      // Html.fromHtml turns the two break tags into line breaks ahead of the link, giving styled
      // text rather than raw markup.
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<br /><br />http://www.skibrand.example"));
      startActivity(Intent.createChooser(emailIntent, getString(R.string.RecommendEmailChooserTitle)));
    }
  };

  private View.OnClickListener _onRateButtonClickHandler = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The market: scheme targets an installed store app; if no activity handles it,
      // startActivity throws and the catch opens the same listing through its web address.
      try
      {
        String rateUrl = "market://details?id=com.zalvarex.android.Salomon";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
        startActivity(intent);
      }
      catch (Exception ex)
      {
        String rateUrl = "https://play.google.com/store/apps/details?id=com.zalvarex.android.Salomon";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
        startActivity(intent);
      }
    }
  };
}
