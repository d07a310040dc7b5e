// A plain stand-in for the ad service's request, which this project does not rebuild.
package com.google.ads;

public class AdRequest
{
	public AdRequest()
	{
	}
}
