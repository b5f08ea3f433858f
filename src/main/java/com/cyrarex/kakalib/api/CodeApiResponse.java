/*
 * Lookup result: the queried code string plus the server's integer resultCode.
 */
package com.cyrarex.kakalib.api;

/**
 * 基本api 解析对象
 */
public class CodeApiResponse extends KakaLibApiResponse {
    public String strCode;
    public int resultCode;

}
