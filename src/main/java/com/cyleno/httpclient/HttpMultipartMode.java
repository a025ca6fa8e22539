package com.cyleno.httpclient;

/**
 * Represents available multipart mode options.   Following behaviors should by
 * observed for each of these modes:
 * 
 * <ul>
 * <li/>STRICT behavior will always encode non US-ASCII characters (names) but won't set the charset parameter
 * of a multipart field. 
 * 
 * <li/>BROWSER_COMPATIBLE behavior will:
 * <ul>
 * <li/>Set the charset parameter of a multipart field to 'UTF-8'
 * <li/>Won't accept a custom charset
 * <li/>Encode non US-ASCII characters using the 'UTF-8' charset if the name and body is unicoded
 * <li/>Encode non US-ASCII characters using the charset specified in the constructor if needed
 * <li/>Won't encode non US-ASCII characters if no name non US-ASCII characters
 * <li/>Optimize performances as it can now use binary transfer encoding which doesn't modify the original
 *    source stream
 * </ul>
 * </ul>
*/
public enum HttpMultipartMode {

    /**
     * Strict RFC 822/2045 mode conformant of a multipart entity. 
     */
    STRICT,
    /**
     * Browser compatible mode creating the multipart request the same way a browser would do.  
     */
    BROWSER_COMPATIBLE
    
}
