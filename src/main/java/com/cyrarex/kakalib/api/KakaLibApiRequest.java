/*
 * Turns a request into a POST body: it builds the full URL, keeps the text after the first '?',
 * and returns it as UTF-8 bytes.
 */
package com.cyrarex.kakalib.api;

import android.taobao.apirequest.TaoApiRequest;

import java.io.UnsupportedEncodingException;

public class KakaLibApiRequest extends TaoApiRequest{

    /**
     * 由生成的正常url ,转换出post的body数据
     * @param url
     * @return
     */
   public byte[] generatePostByte(String url){
       String generatUrl= super.generalRequestUrl(url);
       // With no '?', indexOf gives -1 and substring(0) returns the whole URL.
       int index= generatUrl.indexOf("?");

       String params= generatUrl.substring(index+1);
       try {
           return params.getBytes("UTF-8");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }

       // Reached only when getBytes throws.
       return null;
    }
}
