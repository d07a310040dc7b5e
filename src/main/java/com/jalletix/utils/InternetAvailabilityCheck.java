/*
 * Tells the listener before the check starts and, once the background connect ends, whether a TCP
 * connection to the first host could be made; both calls run on the UI thread.
 */
package com.jalletix.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks in the background that the host given to execute() answers on port 80.
 */
public class InternetAvailabilityCheck extends AsyncTask<String, Void, Boolean>
{
	private OnInternetStatusChangeListener listener;

	public InternetAvailabilityCheck(OnInternetStatusChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onPreExecute()
	{
		listener.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... hosts)
	{
		Socket socket = new Socket();
		try
		{
			// Gives up after 3000 ms; a timeout, an unknown host or a refused port all end in
			// false.
			socket.connect(new InetSocketAddress(hosts[0], 80), 3000);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// The socket is closed after both success and failure.
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		listener.onInternetStatusChange(result);
	}
}
