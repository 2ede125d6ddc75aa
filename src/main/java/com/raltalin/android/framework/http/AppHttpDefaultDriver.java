/*
 * Runs each request on an AsyncTask. The background step builds an Apache HttpClient request from
 * the AppHttpRequest's method type, URL, params and body, executes it on the shared static client,
 * and wraps the status code and first line of the body in an AppHttpResponse. On the UI thread the
 * result is routed to the callback's onSuccess for status 200 and to onFailure for anything else.
 * Params become a query string for GET and DELETE and a form or multipart entity for POST and PUT;
 * an AppHttpFile value switches the whole entity to multipart.
 */
package com.raltalin.android.framework.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppHttpDefaultDriver implements AppHttpDriver {
	/**
	 * Both clients are static and shared by every driver instance, so the constructor's timeout
	 * settings apply to all of them.
	 */
	public static HttpClient client = new DefaultHttpClient();
	public static HttpClient imageClient = new DefaultHttpClient();
	public AppHttpDefaultDriver() {
		HttpParams httpParameters = client.getParams();
		// 15000 ms connection timeout; it is applied again whenever another driver is constructed.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);

		HttpParams imageHttpParameters = imageClient.getParams();
		HttpConnectionParams.setConnectionTimeout(imageHttpParameters, 15000);
	}

	
	@Override
	public void fetch(AppHttpRequest request, AppHttpCallback callback) {
		// A fresh task is created for each call, since an AsyncTask instance can be executed only
		// once.
		new HttpTask().execute(new Call(request, callback));
	}
	
	private String paramsUrl(String url, List<NameValuePair> nameValuePairs) {
		if(nameValuePairs == null || nameValuePairs.size() == 0) return url;
		if(!url.endsWith("?")){
			url += "?";
		}
		return url + URLEncodedUtils.format(nameValuePairs, "utf-8");
	}
	
	/**
	 * Each value is turned into text with toString, so a null value throws a NullPointerException;
	 * pair order follows the map's iteration order.
	 */
	private List<NameValuePair> newParams(Map<String, Object> mapParams){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<Map.Entry<String,Object>> setParams = mapParams.entrySet();
		for(Map.Entry<String, Object> entry : setParams){
			String key = entry.getKey();
			Object value = entry.getValue();
			params.add(new BasicNameValuePair(key, value.toString()));
		}
		
		return params;
	}
	
	/**
	 * Returns a multipart entity when any value is an AppHttpFile, otherwise a UTF-8 form-encoded
	 * entity of all params.
	 */
	private HttpEntity newEntity(Map<String, Object> mapParams, HttpTask task) throws UnsupportedEncodingException{
		HttpEntity entity;
		Set<Map.Entry<String,Object>> setParams = mapParams.entrySet();
		// MultipartEntity
		if(isMultiPart(mapParams) != null) {
			entity = new MultipartEntity();
			for(Map.Entry<String, Object> entry : setParams){
				String key = entry.getKey();
				Object value = entry.getValue();
				if(value instanceof AppHttpFile){
					AppHttpFile filePart = (AppHttpFile) value;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Each file part is the bitmap re-encoded as JPEG at quality 90, always
					// labelled image/jpeg with the name file.jpg.
					filePart.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					ContentBody contentPart = new ByteArrayBody(bos.toByteArray(), "image/jpeg", "file.jpg");
					((MultipartEntity) entity).addPart(key, contentPart);
				}else {
					// Non-file values become UTF-8 text parts built from their toString.
					ContentBody contentPart = new StringBody(value.toString(), Charset.forName("UTF-8"));
					((MultipartEntity) entity).addPart(key, contentPart);
				}
			}
		}else {
			entity = new UrlEncodedFormEntity(newParams(mapParams), "UTF-8");
		}
		return entity;
	}
	
	/**
	 * Only tests for presence. It returns the first AppHttpFile value found, or null when there is
	 * none, and its caller only compares the result with null.
	 */
	private AppHttpFile isMultiPart(Map<String, Object> mapParams) {
		Set<Map.Entry<String,Object>> setParams = mapParams.entrySet();
		for(Map.Entry<String, Object> entry : setParams){
			Object value = entry.getValue();
			if(value instanceof AppHttpFile){
				return (AppHttpFile) value;
			}
		}
		return null;
	}

	/**
	 * Pairs a request with its callback so both travel through AsyncTask.execute as one argument.
	 */
	class Call {
		public AppHttpRequest request;
		public AppHttpCallback callback;
		
		public Call(AppHttpRequest request, AppHttpCallback callback) {
			this.request = request;
			this.callback = callback;
		}
	}
	
	static class CoutingOutputStream extends FilterOutputStream {
		int size;
		int total;
		HttpTask task;
		CoutingOutputStream(OutputStream out, int size, HttpTask task) {
			super(out);
			this.task = task;
			this.size = size;
		}
		
		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			out.write(buffer, offset, length);
			total += length;
			task.doProgress((double)total/size);
		}
	}
	
	/**
	 * doInBackground runs off the UI thread and does not touch the callback. onProgressUpdate and
	 * onPostExecute run on the UI thread and read the call stored by doInBackground.
	 */
	class HttpTask extends AsyncTask<Call, Double, AppHttpResponse> {
		private Call call;
		
		public void doProgress(double value){
            publishProgress(value);
        }
		
		@Override
		protected AppHttpResponse doInBackground(Call... calls) {
			call = calls[0];
			AppHttpRequest req = call.request;
			
			// Decides whether POST and PUT get an entity and supplies the query strings for GET
			// and DELETE.
			List<NameValuePair> nameValuePairs = newParams(req.getParams());
			AppHttpResponse resp;
			HttpUriRequest httpRequest;
			try {
				HttpResponse httpResponse;
				// method type 1: POST, 3: PUT, 4: DELETE, otherwise GET
				if(req.getMethodType() == 1) {
					httpRequest = new HttpPost(req.getUrl());
					if (nameValuePairs != null && nameValuePairs.size() > 0) {
						((HttpPost) httpRequest).setEntity(newEntity(req.getParams(), this));
					}
					// A non-empty body replaces any params entity set just above and is sent as
					// JSON, so params and a body cannot both go in one POST.
					if(req.getBody() != null && req.getBody().length() > 0) {
						Util.log("request.getBody() == " + req.getBody());

						HttpEntity entity = new ByteArrayEntity(req.getBody().getBytes("UTF-8"));
						((HttpPost) httpRequest).setEntity(entity);
						((HttpPost) httpRequest).setHeader("Content-Type", "application/json");
					}					
				}else if (req.getMethodType() == 3) {
					httpRequest = new HttpPut(req.getUrl());
					if (nameValuePairs != null && nameValuePairs.size() > 0) {
						((HttpPut) httpRequest).setEntity(newEntity(req.getParams(), this));
					}
				}else if (req.getMethodType() == 4) {
					String url = paramsUrl(req.getUrl(),nameValuePairs);
					httpRequest = new HttpDelete(url);
				}else {
					String url = paramsUrl(req.getUrl(),nameValuePairs);
					httpRequest = new HttpGet(url);
				}
				
				httpResponse = client.execute(httpRequest);
				// Only the first line of the response body is kept as the message, so a
				// single-line JSON reply arrives whole.
				BufferedReader r = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(),"UTF-8"));
				String result = r.readLine();
				r.close();
				
				resp = new AppHttpResponse(req, httpResponse
						.getStatusLine().getStatusCode(), result);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building, sending or reading, including a timeout, is reported
				// as status 500 with a JSON message taken from the app's string resources, so it
				// reaches onFailure.
				resp = new AppHttpResponse(req, 500, "{\"message\":\"" + AppCache.ctx.getString(R.string.fail_connect_server) +"\"}");
			}
			return resp;
		}

		@Override
        protected void onProgressUpdate(Double... values) {
			call.callback.onProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(AppHttpResponse result) {
			// Only exactly 200 counts as success. A 201 or 204, for example, goes to onFailure,
			// where AppHttpClient may retry it.
			if (result.getStatus() == 200) {
				call.callback.onSuccess(result);
			} else {
				call.callback.onFailure(result);
			}
		}
	}
}
