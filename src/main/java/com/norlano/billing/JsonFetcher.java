/*
 * Fetches a URL with GET and parses the response body as one JSON object, making up to five
 * attempts. Each attempt opens a new connection, and its connect and read timeouts grow with the
 * counts of earlier connect and read failures. Most failed attempts sleep for a random delay that
 * doubles after each sleep. A body that is not valid JSON gives an object holding result -1 and
 * stops the retries. Null is returned when no attempt produced an object.
 */
package com.norlano.billing;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonFetcher {
	
	/**
	 * Reads the stream to its end in 2048-byte chunks and decodes the bytes with the platform
	 * default charset.
	 */
	private static String readStream(InputStream is) throws IOException  {
	    byte[] buf = new byte[2048];
	    int r = 0;
	    ByteArrayOutputStream bo = new ByteArrayOutputStream(4096);
	    while (true) {
	        r = is.read(buf);
	        if (r==-1) break;
	        bo.write(buf, 0, r);
	    }
	    return bo.toString();
	}

	public static JSONObject fetchJson(String url_) {
        
        URL url = null;

        try {
			// Keep-alive is switched off process-wide for SDK levels below 8.
			if(Integer.parseInt(Build.VERSION.SDK) < 8)
				System.setProperty("http.keepAlive", "false");
			
			url = new URL(url_);
        	
        } catch (MalformedURLException e) {
        	throw new IllegalArgumentException("invalid url: " + url_);
        }
        
        Random rn = new Random();
        // The first back-off delay is between 2000 and 2999 ms, and it is doubled after each
        // sleep.
        long i = rn.nextInt(1000) + 2000;

        boolean wait = false; 
        int a = 0;
        int c = 0;
        int r = 0;
        
        JSONObject j = null;
        
		do {
			HttpURLConnection c_ = null;
			InputStream is_ = null;
			
			try {
				
				c_ = (HttpURLConnection) url.openConnection();
	        	
	        	c_.setRequestProperty("Accept-Encoding", "identity");
	        	c_.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	        	c_.setRequestProperty("X-Requested-With", "XMLHttpRequest");

	        	// Timeouts for connect failures (c) and read failures (r): c=0 gives 1500 ms, c=1
	        	// gives 2500 ms and c=2 gives 1500+2*2000=5500 ms; r=0 gives 15000 ms, r=1 gives
	        	// 18000 ms and r=2 gives 25000 ms.
	        	c_.setConnectTimeout(1500 + (c > 1 ? 2000 : 1000) * c );
	        	c_.setReadTimeout(15000 + (r > 1 ? 5000 : 3000) * r );
	        	
	        	c_.setDoOutput(true);
	        	c_.setDoInput(true);
	        	c_.setUseCaches(false);
	        	c_.setRequestMethod("GET");
	        	c_.connect();
	        	
	            String host = url.getHost();
	            host.equals(c_.getURL().getHost());
				
				// A non-200 status throws nothing, so j stays null and the loop tries again at
				// once with no sleep and no change to the counters.
				if(c_.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is_ = c_.getInputStream();
					
	                JSONTokener tokener = new JSONTokener( readStream(is_) );
	                j = new JSONObject(tokener);
				}
			
			} catch (SSLException localIOException) {
				wait = true;
				c++;
			} catch (SocketTimeoutException localIOException) {
				wait = true;
				r++;
				c++;
			} catch (EOFException localIOException) {
				// An EOF on the first attempt is retried at once; on later attempts it waits
				// first.
				wait = (a > 0);
			} catch (JSONException jse) {
				// A result of -1 is returned in place of a parse failure, and because j is no
				// longer null the loop ends.
				j = new JSONObject();
				
				try {
					j.put("result", -1);
				} catch (Exception pe) {}
				
			} catch (Exception localException) {
				wait = true;
				r++;
				c++;
			} finally {
				try {
					if(is_ != null)
						is_.close();
				} catch (Exception logOrIgnore) {}
	                    
				if(c_ != null) {		
					c_.disconnect();
				}
			}
			
			if(wait) {
				try {
					Thread.sleep(i);
				} catch (InterruptedException logOrIgnore) {}	
				
				i = i * 2;
				wait = false;
			}
			
			a++;
		
		} while(j == null && a < 5);
        
        return j;
	}
	
}
