/*
 * Fetches a URL with GET and hands the response body to an HTTPCallback chunk by chunk, or returns
 * it as one byte array. httpGet picks the https path or the plain path by the URL prefix. Both
 * paths open an HttpURLConnection and end in doInputStream, which streams the body into the
 * callback. The byte-array variants pair that streaming with a GetByteArrayCallback and read its
 * buffer afterwards.
 */
package com.mellerex.uas.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpUtils {
	public static void main(String[] args) throws Exception {
		String url1="https://www.baidu.com";
		String url2="http://www.163.com";
		String url3="https://203.0.113.76:13126/sso/login";
		System.out.println(isSSL(url1));
		System.out.println(isSSL(url2));
		System.out.println(isSSL(url3));
		System.out.println(new String(httpGet(url1),"utf-8"));
	}
	
	public static boolean isSSL(String url){
		if(url.trim().toLowerCase().startsWith("https")){
			return true;
		}
		return false;
	}
	
	public static byte[] httpGet(String url) throws Exception{
		if(isSSL(url)){
			return doHttpsGet(url);
		}else{
			return doHttpGet(url);
		}
	}
	
	private static byte[] doHttpsGet(String url) throws Exception {
		GetByteArrayCallback gc=new GetByteArrayCallback();
		doHttpsCallback(url,gc);
		return gc.getBytes();
	}
	
	private static byte[] doHttpGet(String url) throws IOException{
		GetByteArrayCallback gc=new GetByteArrayCallback();
		doHttpCallback(url,gc);
		return gc.getBytes();
	}
	
	public static void doHttpsCallback(String urlString,HTTPCallback cb) throws IOException, Exception{
		URL url=new URL(urlString);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		conn.setRequestMethod("GET");
		// Both timeouts are in milliseconds, so 130*1000 allows 130 seconds to connect and 130
		// seconds for each read.
		conn.setConnectTimeout(130*1000);
		conn.setReadTimeout(130*1000);
		doInputStream(conn,cb);
	}
	public static void doHttpCallback(String url,HTTPCallback cb) throws IOException{
		URL myURL=new URL(url);
		HttpURLConnection conn=(HttpURLConnection)myURL.openConnection();
        conn.setDoInput(true);
        conn.connect();
        doInputStream(conn,cb);
	}
	public static void doInputStream(HttpURLConnection conn,HTTPCallback cb) throws IOException{
		// try-with-resources closes the response stream even when the callback throws.
		try(InputStream in=conn.getInputStream()){
			// The 1024-byte buffer is reused across reads, so a callback must copy any bytes it
			// keeps after returning, as GetByteArrayCallback does by writing them to its stream.
			byte[] b=new byte[1024];
			int len=0;
			// read returns -1 at end of stream, which ends the loop, and on each pass only the
			// first len bytes of the buffer are valid.
			while((len=in.read(b))>0){
				cb.doCallback(b, 0, len);
			}
		}
	}
	 static TrustManager[] trustAllCerts = new TrustManager[]{
         new X509TrustManager() {
             @Override
			public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s)
                     throws java.security.cert.CertificateException {
             }

             @Override
			public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s)
                     throws java.security.cert.CertificateException {
             }

             @Override
			public X509Certificate[] getAcceptedIssuers() {
                 return null;
             }
         }
	 };
	 public class NullHostNameVerifier implements HostnameVerifier {
         @SuppressWarnings("unused")
         @Override
		public boolean verify(String arg0, SSLSession arg1) {
             return true;
         }
    }
}
