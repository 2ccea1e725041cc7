/*
 * Provides two network helpers. One sends a form-encoded POST through Apache HttpClient and
 * returns the response body as a string. The other sends a GET and returns the raw response
 * stream, routed through the device's default proxy when one is set.
 */
package com.soltenex.utils;

import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GalInternet {
	/**
	 * Returns the body on status 200, null on any other status, and "" when an exception is
	 * thrown. Parameters follow Hashtable enumeration order, which is unspecified.
	 */
	public static String getStringFromInternetByPost(String url , Hashtable<String , String> pvs ){
		try{
			HttpPost httpPost = new HttpPost( url );
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if( pvs != null ){
				Enumeration<String> keys = pvs.keys();
				while( keys.hasMoreElements() )  {
					String k = keys.nextElement();
					String v = pvs.get( k );
					params.add( new BasicNameValuePair( k, v ) );
					LogUtil.i("k:" + k +",v:"+ v);
					
				}
			}
			
			// Encodes the parameters as application/x-www-form-urlencoded in UTF-8.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");   
			httpPost.setEntity(httpEntity);   
			HttpClient httpClient = new DefaultHttpClient();   
			//在POST方式中：应该首先生成一个HttpPost对象，然后为HttpPost对象添加所需参数，最后使用execute()方法执行这个HttpPost对象。 
			HttpResponse httpResponse = httpClient.execute(httpPost);  
			try {
			if ( httpResponse.getStatusLine().getStatusCode() == 200)   {   
			            String strResult = EntityUtils.toString(httpResponse.getEntity());   
			      
			            return strResult;
			} 
			return null;
			} finally {
				// Runs after the entity has been read into a string, so closing the client's
				// connections does not cut off the body.
				httpClient.getConnectionManager().shutdown();
			}
		}catch (Exception e) {
			LogUtil.e( e.getMessage() );
		}
		
		return "";
	}
	/**
	 * Returns the open response stream, which the caller must close; the connection itself is left
	 * open. It returns null on any failure, including status codes that make getInputStream throw.
	 */
	public static InputStream getInputStreamFromInternet( String path ){
		try{
			URL url = new URL(path);
			 HttpURLConnection conn = null;
			// Uses the system proxy host and port only when a default host is set; otherwise it
			// connects directly.
			if( Proxy.getDefaultHost()!=null){
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
				conn = (HttpURLConnection) url.openConnection(proxy);
				LogUtil.i("connect to network by proxy");
			}
			else {
			    conn = (HttpURLConnection) url.openConnection();
			    LogUtil.i("connect to network");
			}
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			
			return is;
		}
        catch (IOException e) {
        	LogUtil.e("网络连接失败,请检查网络接入点是否正确  " + e.getMessage());
        }
        catch (Exception e) {
        	LogUtil.e(e.getMessage());
		}
		return null;
	}
}
