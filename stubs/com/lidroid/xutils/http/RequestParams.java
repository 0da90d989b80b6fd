/*
 * Stands in for xUtils 2's RequestParams (com.lidroid.xutils, not served by any registry): query
 * parameters, form fields, files (sent as multipart/form-data) or a ready body entity.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final String CHARSET = "UTF-8";

    private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();
    private HttpEntity bodyEntity;

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String key, File file) {
        fileParams.add(new Object[] {key, file});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    String getQueryString() throws UnsupportedEncodingException {
        return encode(queryParams);
    }

    HttpEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        if (!fileParams.isEmpty()) {
            Charset charset = Charset.forName(CHARSET);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);
            for (NameValuePair pair : bodyParams) {
                entity.addPart(pair.getName(), new StringBody(pair.getValue(), charset));
            }
            for (Object[] file : fileParams) {
                entity.addPart((String) file[0], new FileBody((File) file[1]));
            }
            return entity;
        }
        if (!bodyParams.isEmpty()) {
            StringEntity entity = new StringEntity(encode(bodyParams), CHARSET);
            entity.setContentType("application/x-www-form-urlencoded; charset=" + CHARSET);
            return entity;
        }
        return null;
    }

    private static String encode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
                    .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), CHARSET));
        }
        return sb.toString();
    }
}
