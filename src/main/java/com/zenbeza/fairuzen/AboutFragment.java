/*
 * Inflates the about layout and wires its two image buttons so each opens a store web page through
 * an ACTION_VIEW intent, leaving it to the system to pick the app that handles the link.
 */
package com.zenbeza.fairuzen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AboutFragment extends Fragment {
	private ImageView reviewImagebutton,otherAppImagebutton;
	  private View fragView = null;
	   

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		   

	    // The root is inflated with attachToRoot false because the fragment manager adds the
	    // returned view to the container itself.
	    fragView = inflater.inflate(R.layout.about, container, false);
	  
	    reviewImagebutton = (ImageView) fragView
				.findViewById(R.id.reviewimagebutton);
		otherAppImagebutton = (ImageView) fragView
				.findViewById(R.id.otherappimagebutton);
		
		reviewImagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the app's own store listing; the second button below opens the developer's
				// list of apps the same way.
				String myUrl = "https://play.google.com/store/apps/details?id=com.zenbeza.fairuzen";
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse(myUrl)));
			}
		});
		otherAppImagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String myUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse(myUrl)));
			}
		});
	    return fragView;
	  }

	 
}
