package com.zenlelor.android.jolly_card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import tools.NetworkUtils;

public class AboutActivity extends Activity {
 
	/**
	 * Set in onCreate and read by clickListener as the fallback URL, for example when the author
	 * text is tapped.
	 */
	private String orgLink;

	protected String getDonationText()
	{
        return "If you would like to support and accelerate the further development of the project<br>" +
               "\"<b>" + NetworkUtils.getAppName(this) + "</b>\"" +
               "<br>You can do that <b>FREE OF CHARGE</b>, " +
               "with an unlimited number of clicks on the advertising panel." +
       		   "<br><br>Thank you for your trust!";
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		
		orgLink = getResources().getString(R.string.keyops_org_link);
		
		findViewById(R.id.img_facebook).setOnClickListener(this.clickListener);
		findViewById(R.id.img_twetter).setOnClickListener(this.clickListener);
		findViewById(R.id.img_email).setOnClickListener(this.clickListener);
		
		TextView tv = findViewById (R.id.app_author);
        tv.setText (Html.fromHtml("Copyright &copy; <b>Example Studio</b><br>www.studio.example"), TextView.BufferType.SPANNABLE);
        tv.setOnClickListener(this.clickListener);
        
        tv = findViewById (R.id.app_donate);
        tv.setText (Html.fromHtml(this.getDonationText()), TextView.BufferType.SPANNABLE);
        // Lets any links inside the HTML spans respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			String url;
			
			// Picks the URL by view id, and any id not matched here falls through to orgLink.
			if (view.getId() == R.id.img_facebook)
				url = getResources().getString(R.string.facebook_link);
			else
			if (view.getId() == R.id.img_twetter)
				url = getResources().getString(R.string.tweeter_link);
			else
			if (view.getId() == R.id.img_email)
			{
                Intent i = new Intent(android.content.Intent.ACTION_SEND);

                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL,
                           new String[]{getResources().getString(R.string.keyops_org_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, 
                		   NetworkUtils.getAppName(AboutActivity.this));
                i.putExtra(Intent.EXTRA_TEXT, "");

                // With no mail app the chooser cannot start, so the exception is swallowed and the
                // tap does nothing.
                try { 
                    startActivity(Intent.createChooser(i, "E-Mail..."));
                } 
                catch (ActivityNotFoundException ex) {  
                    // no mail client available; nothing to do
                } 
				// Returns early so the send intent is not followed by a browser launch.
				return;
			}
			else
				url = orgLink;
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	};
}
